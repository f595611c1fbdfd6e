/*
 * Registers a user by collecting a name, a mobile number and an email, and posting all three to
 * the register endpoint through StatusCheckHandler, with this activity as the listener. A click on
 * the register button runs validateName, then validateMobile, then requestRegistration. The
 * handler's answer comes back to onResult, which closes the progress dialog and shows one alert
 * for the outcome. onCreate sets the progress dialog, the context and the listener, and they must
 * exist before any click or result arrives.
 */
package com.melvania.activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvania.R;
import com.google.android.material.textfield.TextInputLayout;

import app.api.StatusCheckHandler;
import config.AppConfig;
import config.NetworkUtils;
import app.listener.ResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen that registers a new user with name, mobile number and email; the server sends the password to the mobile.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    public static final String TAG = RegisterActivity.class.getSimpleName();
    public ProgressDialog progressDialog;
    public Context context;
    public Toolbar toolbar;
    public TextInputLayout nameLayout, mobileLayout;
    public EditText nameField, mobileField, emailField;
    /**
     * Set to this activity in onCreate and handed to StatusCheckHandler, so the server's answer is
     * delivered to onResult.
     */
    public ResponseListener responseListener;

    @Override
    public void onResult(String response, String data) {
        SweetAlertDialog alert;
        try {
            // The progress dialog is not cancelable, so this step is what removes it once any
            // answer arrives, whatever its status.
            hideProgress();
            if (response.equals("SUCCESS")) {
                alert = new SweetAlertDialog(context, 2);
                alert.setTitleText(getString(R.string.success));
                alert.setContentText(data);
            } else if (response.equals("FAILED") || response.equals("ERROR")) {
                alert = new SweetAlertDialog(context, 1);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(data);
            } else {
                // A status other than the three above ignores data and shows the generic server
                // string instead.
                alert = new SweetAlertDialog(context, 3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(getString(R.string.server));
            }
            alert.show();
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.log(TAG);
            com.crashlytics.android.Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public final void requestRegistration() {
        try {
            // Without a connection no request is made and the progress dialog is never shown; only
            // the alert appears.
            if (NetworkUtils.ConnectivityChecker.isConnected(getApplicationContext())) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                Map<String, String> params = new HashMap<>();
                // Each field is trimmed before sending. The email goes out even when empty,
                // because nothing validates it.
                params.put(AppConfig.nameKey, nameField.getText().toString().trim());
                params.put(AppConfig.mobileKey, mobileField.getText().toString().trim());
                params.put(AppConfig.emailKey, emailField.getText().toString().trim());
                // The format entry asks the server for a JSON answer.
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                StatusCheckHandler.getInstance(getApplicationContext()).sendStatusCheck(responseListener, AppConfig.registerUrl, params);
            } else {
                SweetAlertDialog alert = new SweetAlertDialog(context, 3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(getString(R.string.network_conn));
                alert.show();
            }
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.log(TAG);
            com.crashlytics.android.Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public final void hideProgress() {
        // The isShowing checks here and in showProgress make a repeated call do nothing.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public final void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The toolbar's up arrow also calls this, so both close the screen the same way, without a
        // confirmation.
        finish();
    }

    @Override
    public void onClick(View v) {
        // The && chain short-circuits: while the name is empty the mobile is not checked, so an
        // older mobile error message stays until the name passes.
        if (v.getId() == R.id.btn_register && validateName() && validateMobile()) {
            requestRegistration();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_register);
        context = this;
        responseListener = this;
        progressDialog = new ProgressDialog(this);
        // The dialog is not cancelable, so the user cannot dismiss it with back; only hideProgress
        // closes it.
        progressDialog.setCancelable(false);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.label_register));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        nameLayout = findViewById(R.id.input_layout_reg_name);
        mobileLayout = findViewById(R.id.input_layout_reg_mobile);
        nameField = findViewById(R.id.input_reg_name);
        mobileField = findViewById(R.id.input_reg_mobile);
        emailField = findViewById(R.id.input_reg_email);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    public final boolean validateName() {
        if (nameField.getText().toString().trim().length() < 1) {
            nameLayout.setError(getString(R.string.err_msg_name));
            nameField.requestFocus();
            return false;
        }
        // Clears the message left by an earlier failed attempt.
        nameLayout.setErrorEnabled(false);
        return true;
    }

    public final boolean validateMobile() {
        if (mobileField.getText().toString().trim().length() < 1) {
            mobileLayout.setError(getString(R.string.err_msg_mobile));
            mobileField.requestFocus();
            return false;
        } else if (mobileField.getText().toString().trim().length() != 10) {
            mobileLayout.setError(getString(R.string.err_v_msg_mobilep));
            mobileField.requestFocus();
            return false;
        }
        // Clears the message left by an earlier failed attempt.
        mobileLayout.setErrorEnabled(false);
        return true;
    }
}
