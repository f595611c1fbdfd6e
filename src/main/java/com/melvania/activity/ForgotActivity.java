/*
 * Lets a user ask for a forgotten password to be sent for the username they type. onCreate must
 * run first, because it builds the session, the non-cancelable progress dialog and the view fields
 * the other methods use. A click on the forgot button runs validateUsername, whose length rule
 * depends on a flag read from SessionStore. requestPassword then checks connectivity, shows the
 * progress dialog and sends the trimmed username through StatusCheckHandler, with this activity as
 * the listener. The reply arrives in onResult, which dismisses the dialog and shows an alert
 * chosen by the response status.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melvania.R;
import com.google.android.material.textfield.TextInputLayout;
import com.crashlytics.android.Crashlytics;

import app.api.StatusCheckHandler;
import config.AppConfig;
import config.NetworkUtils;
import app.listener.ResponseListener;
import app.session.SessionStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Screen that sends a forgotten password request for the entered username.
 */
public class ForgotActivity extends AppCompatActivity implements View.OnClickListener,ResponseListener {
    /**
     * Written to Crashlytics as the log message in each catch block.
     */
    public static final String TAG = OTPActivity.class.getSimpleName();
    /**
     * Created in onCreate as non-cancelable, so the user cannot dismiss it and stays blocked until
     * onResult hides it.
     */
    public ProgressDialog progressDialog;
    public Context context;
    public Toolbar toolbar;
    public SessionStore session;
    public TextInputLayout usernameLayout;
    public EditText usernameField;
    /**
     * Set to this in onCreate and passed with each request, so the reply comes back to onResult.
     */
    public ResponseListener responseListener;

    public ForgotActivity() {
        new Timer();
    }

    /**
     * The keyboard mode changes to always-visible only when the focus request succeeds; onCreate
     * starts the window with the keyboard hidden.
     */
    public final void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Only "SUCCESS" ignores data and shows fixed localized text, with alert type 2. "FAILED" uses
     * type 1, and every other status uses type 3; all of these show data as the body. For example,
     * ("FAILED", "No such user") shows type 1 with the oops title and that text. A null response
     * throws on equals; the catch logs it and no alert appears.
     */
    @Override
    public void onResult(String response, String data) {
        SweetAlertDialog alert;
        try {
            // Runs before any branch, so the progress dialog is gone even when building the alert
            // throws.
            hideProgress();
            if (response.equals("SUCCESS")) {
                alert = new SweetAlertDialog(context,2);
                alert.setTitleText(getString(R.string.success));
                alert.setContentText(getString(R.string.password_send));

            } else if (response.equals("FAILED")) {
                alert = new SweetAlertDialog(context,1);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(data);

            } else if (response.equals("ERROR")) {
                alert = new SweetAlertDialog(context,3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(data);

            } else {
                alert = new SweetAlertDialog(context,3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(data);
            }
            // Each branch assigns alert, so this single show covers all statuses.
            alert.show();

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public final void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * When the device is offline, no request is sent and no progress dialog is shown; only the
     * network alert appears.
     */
    public final void requestPassword() {
        try {
            // Check for network connectivity
            if (NetworkUtils.ConnectivityChecker.isConnected(getApplicationContext())) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                // Shown before sending; only onResult dismisses it, so a reply that never arrives
                // leaves the screen blocked.
                showProgress();
                Map<String, String> params = new HashMap<>();
                // Trimmed, so "  abc " is sent as "abc", the same value validateUsername checked.
                params.put(AppConfig.uidKey, usernameField.getText().toString().trim());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                StatusCheckHandler.getInstance(getApplicationContext()).sendStatusCheck(responseListener,AppConfig.forgotPasswordUrl,params);
            } else {
                SweetAlertDialog alert = new SweetAlertDialog(context,3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(getString(R.string.network_conn));
                alert.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public final void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Clicks on the toolbar are also routed here by onCreate, but they match no case and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_forgot:
                    // Submit form
                    if (validateUsername()) {
                      requestPassword();
                    }
                    break;
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_forgot);
        // context and responseListener both point at this activity; the alerts and the request
        // callback use them.
        context = this;
        responseListener = this;
        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.forgot));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Text InputLayout
        usernameLayout = findViewById(R.id.input_layout_username);
        // EditTexts
        usernameField = findViewById(R.id.input_username);

        // Forgot button
        findViewById(R.id.btn_forgot).setOnClickListener(this);
        findViewById(R.id.toolbar).setOnClickListener(this);
    }

    /**
     * An empty trimmed username always fails, with err_msg_name. When the session flag is "true",
     * the username must be at least 10 characters: "123456789" (9) fails with err_v_msg_name,
     * while "1234567890" passes. When the flag is "false", null or any other value, every
     * non-empty username passes. A pass clears the error with setErrorEnabled(false); a failure
     * focuses the field and shows the keyboard.
     */
    public final boolean validateUsername() {
        try {
            if (usernameField.getText().toString().trim().length() < 1) {
                usernameLayout.setError(getString(R.string.err_msg_name));
                focusAndShowKeyboard(usernameField);
                return false;
            }
            // With the "true" flag the username must be longer than 9 characters
            if (session.getIsUserName() != null && session.getIsUserName().equals("true")) {
                if (usernameField.getText().toString().trim().length() <= 9) {
                    usernameLayout.setError(getString(R.string.err_v_msg_name));
                    focusAndShowKeyboard(usernameField);
                    return false;
                } else {
                    usernameLayout.setErrorEnabled(false);
                    return true;
                }
            } else if (session.getIsUserName() != null && session.getIsUserName().equals("false")) {
                if (usernameField.getText().toString().trim().length() < 1) {
                    usernameLayout.setError(getString(R.string.err_v_msg_name));
                    focusAndShowKeyboard(usernameField);
                    return false;
                } else {
                    usernameLayout.setErrorEnabled(false);
                    return true;
                }
            } else {
                usernameLayout.setErrorEnabled(false);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
        // Reached only after an exception, so the request is not sent.
        return false;
    }
}
