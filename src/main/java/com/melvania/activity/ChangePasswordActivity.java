/*
 * Lets a signed-in user change their password. The form checks that the old password is filled in
 * and that the new and confirmation entries match. It then posts the old password, the new one and
 * the session's API token to the change-password endpoint through StatusFetcher. The activity is
 * its own ResponseListener, so the reply arrives in onResult, which first hides the progress
 * dialog opened before the request. A successful change resets the stored login state, opens the
 * login screen and closes both this screen and the activity held in AppConfig.appContext; every
 * other outcome shows an alert.
 */
package com.melvania.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.melvania.R;
import com.google.android.material.textfield.TextInputLayout;

import app.session.SessionStore;
import app.listener.ResponseListener;
import app.api.StatusFetcher;
import config.AppConfig;
import config.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = ChangePasswordActivity.class.getSimpleName();
    public Context context;
    public Toolbar toolbar;
    public ProgressDialog progressDialog;
    public SessionStore userSession;
    public EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    public TextInputLayout oldPasswordLayout, newPasswordLayout, confirmPasswordLayout;
    public TextView marqueeText;
    /**
     * Set to this activity in onCreate and passed to StatusFetcher, so replies land in onResult.
     */
    public ResponseListener responseListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen starts with the keyboard hidden; focusField switches the window to
        // always-visible when validation moves focus to a field with an error.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_changepassword);
        context = this;
        responseListener = this;
        userSession = new SessionStore(context);
        progressDialog = new ProgressDialog(context);
        // The wait dialog is not cancelable, so the user cannot dismiss it while a request is
        // pending; only hideProgress closes it.
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.changePasswordTitle);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorchange);
        oldPasswordLayout = (TextInputLayout) findViewById(R.id.input_layout_old);
        oldPasswordInput = (EditText) findViewById(R.id.input_old);
        newPasswordLayout = (TextInputLayout) findViewById(R.id.input_layout_new);
        newPasswordInput = (EditText) findViewById(R.id.input_new);
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.input_layout_conf);
        confirmPasswordInput = (EditText) findViewById(R.id.input_conf);
        marqueeText = (TextView) findViewById(R.id.marqueetext);
        marqueeText.setText(Html.fromHtml(userSession.buildAppNotice()));
        // Selecting the view is what makes a marquee TextView start scrolling; the notice itself
        // is parsed as HTML.
        marqueeText.setSelected(true);
        // The button with id recharge submits the form; cancel only clears the three fields.
        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.recharge:
                    // Validation stops at the first failing check, so only one field at a time
                    // gets an error and focus.
                    if (!validateOldPassword()) {
                        return;
                    }
                    if (!validateNewPassword()) {
                        return;
                    }
                    // The confirmation text is sent as the new password. validateNewPassword has
                    // just shown it equals the new entry after trimming, so both give the same
                    // value, and surrounding spaces never reach the server.
                    changePassword(oldPasswordInput.getText().toString().trim(), confirmPasswordInput.getText().toString().trim());
                    // Clearing the fields does not change the request, since the values were
                    // already read into strings; the form is empty whatever the server answers.
                    oldPasswordInput.setText("");
                    newPasswordInput.setText("");
                    confirmPasswordInput.setText("");
                    break;
                case R.id.cancel:
                    oldPasswordInput.setText("");
                    newPasswordInput.setText("");
                    confirmPasswordInput.setText("");
                    break;
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public final void changePassword(String oldPassword, String newPassword) {
        try {
            // Without a connection no request is made and no progress dialog appears; the user
            // sees only the network alert.
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                parameters.put(AppConfig.oldPasswordKey, oldPassword);
                parameters.put(AppConfig.newPasswordKey, newPassword);
                parameters.put(AppConfig.formatKey, AppConfig.jsonKey);
                StatusFetcher.getInstance(context).sendRequest(responseListener, AppConfig.changePasswordUrl, parameters);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String task, String connectionResponse) {
        try {
            hideProgress();
            // The task string picks the branch: "SUCCESS" logs the user out, "FAILED" and "ERROR"
            // show the server's own text, and anything else shows the generic server string
            // instead.
            if (task.equals("SUCCESS")) {
                // Overwrites the saved login state with the logout action and zero codes before
                // the login screen opens.
                userSession.saveLoginOtpSession(AppConfig.logoutAction, AppConfig.zeroCode, AppConfig.zeroCode);
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                ((Activity) AppConfig.appContext).finish();
                finish();
            } else if (task.equals("FAILED")) {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(connectionResponse);
                dialog.show();
            } else if (task.equals("ERROR")) {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(connectionResponse);
                dialog.show();
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.server));
                dialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Both progress helpers check isShowing first, so repeated calls never show the dialog twice
     * or dismiss one that is not visible.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public final boolean validateOldPassword() {
        try {
            // Only emptiness is checked after trimming, so "   " fails while any other text passes
            // with no length or format rule.
            if (oldPasswordInput.getText().toString().trim().length() < 1) {
                oldPasswordLayout.setError(getString(R.string.err_msg_old));
                focusField(oldPasswordInput);
                return false;
            } else {
                oldPasswordLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
            // An exception returns false, so submission is blocked rather than sending an
            // unchecked form.
            return false;
        }
    }

    public final boolean validateNewPassword() {
        try {
            if (newPasswordInput.getText().toString().trim().length() < 1) {
                newPasswordLayout.setError(getString(R.string.err_msg_new));
                focusField(newPasswordInput);
                return false;
            } else if (!newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
                confirmPasswordLayout.setError(getString(R.string.err_msg_conf));
                focusField(confirmPasswordInput);
                return false;
            } else {
                // Both layouts clear their errors only once every check passes; an empty new
                // password leaves an older confirmation error in place.
                newPasswordLayout.setErrorEnabled(false);
                confirmPasswordLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
            return false;
        }
    }

    public final void focusField(View view) {
        // requestFocus returns true only when the view took focus, and only then does the keyboard
        // mode switch to always visible so the user can type the correction.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

}
