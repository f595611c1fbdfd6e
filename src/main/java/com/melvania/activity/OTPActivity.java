/*
 * Collects a one-time password after login and sends it for verification. onCreate starts a
 * one-second timer that polls the shared AppData.otpHolder; when a code is present, the timer
 * types it into the field and stops itself. The timer is also cancelled on back, on the toolbar
 * arrow and before submitting. Submitting validates the field and sends the stored credentials,
 * device id and code through OtpApi, and the reply comes back to onResult. On SUCCESS it opens
 * either ProfileActivity, when both GST flags are on and the Aadhaar or PAN value is empty, or
 * CustomActivity, and then closes this screen.
 */
package com.melvania.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.melvania.R;
import com.google.android.material.textfield.TextInputLayout;

import app.session.SessionStore;
import app.api.OtpApi;
import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import com.crashlytics.android.Crashlytics;
import app.listener.ResponseListener;
import app.core.data.AppData;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OTPActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = OTPActivity.class.getSimpleName();
    public Toolbar toolbar;
    public ProgressDialog progressDialog;
    public SessionStore session;
    public ResponseListener responseListener;
    public TextInputLayout otpLayout;
    public EditText otpField;
    public Context context;
    /**
     * One Timer per activity instance. A java.util.Timer cannot be scheduled again after cancel,
     * so polling can start only once and every stop is final for this screen.
     */
    public Timer timer = new Timer();

    public final void focusAndShowKeyboard(View v) {
        /**
         * Requests focus for the given view and shows the soft keyboard.
         * **/

        if (v.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    @Override
    public void onResult(String TAGS, String msg) {

        try {

            // Hides the verification dialog before acting on the tag, so neither the next screen
            // nor the error dialog is covered.
            hideProgress();
            SweetAlertDialog messageDialog;


            if (TAGS.equals("SUCCESS")) {

                // Both GST values must equal the exact string "true". If either getter returns
                // null, the exception is logged and no navigation happens.
                if (session.getCheckGst().equals("true") && session.getForceGst().equals("true")) {

                    // Runs when either the Aadhaar or the PAN value is empty. ProfileActivity then
                    // opens with panCardKey set to true, this screen finishes and the slide
                    // animation is applied. The return skips the finish call below.
                    if (session.getAadhaarNumber().equals("") || session.getAadhaarNumber().length() < 1 || session.getPanCard().length() < 1 || session.getPanCard().equals("")) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra(AppConfig.panCardKey, true);
                        ((Activity) context).startActivity(intent);
                        finish();
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        return;
                    } else {
                        startActivity(new Intent(this, CustomActivity.class));
                    }
                } else {

                    startActivity(new Intent(this, CustomActivity.class));

                }

                // Every other SUCCESS path opens CustomActivity and closes this screen, so
                // pressing back does not return to code entry.
                finish();

            } else if (TAGS.equals("FAILED")) {

                messageDialog = new SweetAlertDialog(context, 1);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(msg);
                messageDialog.show();

            } else if (TAGS.equals("ERROR")) {

                messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(msg);
                messageDialog.show();


            } else {

                // Unknown tags ignore msg and show the generic server error string.
                messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.server));
                messageDialog.show();

            }


        } catch (Exception e) {

            Crashlytics.log(TAG);
            Crashlytics.logException(e);

            e.printStackTrace();

        }


    }


    public final void hideProgress() {
        if (progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
    }

    /**
     * Sends the username, password and device id from the session along with the trimmed code.
     * When offline it only shows a warning, and the progress dialog never opens.
     */
    public final void verifyOtp() {

        try {

            if (NetworkUtils.ConnectivityChecker.isConnected(getApplicationContext())) {

                progressDialog.setMessage("Otp verification...");
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.uidKey, session.getUserName());
                params.put(AppConfig.pwdKey, session.getUserPassword());
                params.put(AppConfig.ipKey, session.getDeviceId());
                params.put(AppConfig.otpKey, otpField.getText().toString().trim());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                OtpApi.getInstance(getApplicationContext()).requestOtp(responseListener, AppConfig.loginOtpUrl, params);

            } else {

                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();

            }

        } catch (Exception e) {

            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();

        }

    }

    public void startOtpPolling() {

        try {

            // Created on the main thread in onCreate, so the Handler is bound to the main looper.
            // The runnable it receives can therefore update otpField, even though the TimerTask
            // runs on the Timer's own thread.
            final Handler handler = new Handler();

            TimerTask timertask = new TimerTask() {  // creating timer task

                @Override
                public void run() {

                    // post a runnable to the handler
                    handler.post(new Runnable() {

                        public void run() {

                            try {

                                // fill in the received OTP once it is available
                                if (AppData.otpHolder.getOtp() != null && !AppData.otpHolder.getOtp().equals("1")) {

                                    // Reached only when getOtp is non-null and not "1". The cursor
                                    // moves to the end of the filled code, and cancelling the
                                    // timer stops later polls from overwriting anything the user
                                    // edits.
                                    otpField.setText(AppData.otpHolder.getOtp());

                                    otpField.setSelection(otpField.getText().length());

                                    timer.cancel();

                                }
                            } catch (Exception e) {

                                // Any failure while filling the field also stops polling, so the
                                // same failure is not repeated every second.
                                timer.cancel();
                                Crashlytics.log(TAG);
                                Crashlytics.logException(e);

                                e.printStackTrace();
                            }
                        }
                    });
                }
            };

            // The first run is immediate, then one every 1000 ms until the timer is cancelled.
            timer.schedule(timertask, 0, 1000);  // starting timer

        } catch (Exception e) {
            timer.cancel();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();

        }

    }


    @Override
    public void onBackPressed() {

        // Stops polling before leaving; otherwise the timer thread would keep posting to a
        // finished activity.
        timer.cancel();
        finish();

    }

    @Override
    public void onClick(View v) {

        try {

            // Only btn_otp has a case. Clicks on the toolbar, which is also registered in
            // onCreate, match nothing.
            switch (v.getId()) {

                case R.id.btn_otp:
                    if (!validateOtp()) {

                    } else {
                        // Polling stops before the request so an arriving code cannot replace the
                        // one being verified. The timer cannot restart, so after a failed attempt
                        // any later code must be typed by hand.
                        timer.cancel();

                        verifyOtp();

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
        // Set before super.onCreate so the keyboard starts hidden. focusAndShowKeyboard turns it
        // on only when validation fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        context = this;
        responseListener = this;
        session = new SessionStore(getApplicationContext());

        AppInitializer inputValidator = new AppInitializer(getApplicationContext());

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Polling starts before the views are looked up. This works because the first check is
        // posted to the main thread and runs only after onCreate returns, by which time otpField
        // has been found.
        startOtpPolling();

        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.otp));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow cancels the timer, and onBackPressed cancels it again. A second cancel
                // has no effect.
                timer.cancel();
                onBackPressed();
            }
        });

        otpLayout = (TextInputLayout) findViewById(R.id.input_layout_otp);
        otpField = (EditText) findViewById(R.id.input_otp);

        findViewById(R.id.btn_otp).setOnClickListener(this);
        findViewById(R.id.toolbar).setOnClickListener(this);


    }


    public final void showProgress() {
        if (!progressDialog.isShowing()) {

            progressDialog.show();
        }
    }

    /**
     * Only checks that the trimmed code is non-empty, with no length or digit rule. Any exception
     * returns false, so no request is sent.
     */
    public final boolean validateOtp() {

        try {

            if (otpField.getText().toString().trim().length() < 1) {
                otpLayout.setError(getString(R.string.err_msg_otp));
                focusAndShowKeyboard(otpField);
                return false;
            } else {
                otpLayout.setErrorEnabled(false);
            }

        } catch (Exception e) {

            Crashlytics.log(TAG);
            Crashlytics.logException(e);

            e.printStackTrace();

            return false;

        }


        return true;
    }


}
