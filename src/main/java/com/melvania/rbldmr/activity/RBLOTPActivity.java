/*
 * Collects the OTP for a beneficiary change and submits it, or asks the server to resend it.
 * onClick builds one request body from the session token, session ID, sender and beneficiary code.
 * The verify button adds the OTP and posts it to the deactivation or registration validation URL.
 * The resend button adds the reference and posts it to the resend URL. Every reply lands in
 * onResult, which hides the progress and shows a dialog; only a confirmed verification closes the
 * screen.
 */
package com.melvania.rbldmr.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvania.R;
import com.crashlytics.android.Crashlytics;

import app.api.responses.BalanceRequestHandler;
import app.api.responses.VbrSessionRequest;
import app.api.responses.VdbSessionRequest;
import app.listener.ResponseListener;
import app.session.SessionStore;
import cn.pedant.SweetAlert.SweetAlertDialog;
import config.AppConfig;
import config.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirms a beneficiary's activation (TransactionRefNo of the registration) or removal
 * (TransactionRefNo "0") with the OTP texted to the sender, and can resend it.
 */
public class RBLOTPActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = RBLOTPActivity.class.getSimpleName();

    public Context context;
    public ResponseListener responseListener;
    public ProgressDialog progressDialog;
    public SessionStore sessionManager;
    public EditText otpInput;
    public TextView otpError;
    /**
     * Both values come from the launching intent. transactionRef must not be null: onClick calls
     * equals on it, and a null ends in the catch with nothing sent.
     */
    public String transactionRef, beneficiaryCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_rbl_otp);
        context = this;
        responseListener = this;
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user waits until onResult hides it.
        progressDialog.setCancelable(false);
        sessionManager = new SessionStore(getApplicationContext());
        transactionRef = getIntent().getStringExtra("TransactionRefNo");
        beneficiaryCode = getIntent().getStringExtra("BeneficiaryCode");

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar shows the sender's number from the session after the phone prefix.
        toolbar.setTitle(AppConfig.phonePrefix + sessionManager.getRblCustomer());
        setSupportActionBar(toolbar);

        otpInput = findViewById(R.id.input_otp);
        otpError = findViewById(R.id.errorinputotp);
        findViewById(R.id.btn_otp).setOnClickListener(this);
        findViewById(R.id.btn_resend).setOnClickListener(this);
    }

    public final boolean validateOtp() {
        // Only emptiness after trimming is checked; length and digits are left to the server.
        if (otpInput.getText().toString().trim().length() < 1) {
            otpError.setText(getString(R.string.err_msg_otp));
            otpError.setVisibility(View.VISIBLE);
            return false;
        }
        otpError.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            // When offline, a tap shows a warning dialog and sends nothing.
            if (!NetworkUtils.ConnectivityChecker.isConnected(context)) {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
                return;
            }
            Map<String, String> requestBody = new HashMap<>();
            requestBody.put(AppConfig.apiTokenKey, sessionManager.getUserApiToken());
            requestBody.put("SessionID", sessionManager.getSessionId());
            requestBody.put("RemitterCode", sessionManager.getRblCustomer());
            requestBody.put("BeneficiaryCode", beneficiaryCode);
            requestBody.put(AppConfig.formatKey, AppConfig.jsonKey);
            // Because of the &&, validateOtp runs only for the verify button; if it fails, the
            // error text stays visible and nothing is sent.
            if (v.getId() == R.id.btn_otp && validateOtp()) {
                progressDialog.setMessage(AppConfig.otpVerifyingText);
                showProgress();
                requestBody.put("OTP", otpInput.getText().toString().trim());
                // The deactivation request goes out without TransactionRefNo; only the
                // registration request adds it.
                if (transactionRef.equals("0")) {
                    VdbSessionRequest.getInstance(context).request(responseListener, AppConfig.rblValidateDeactivateBeneficiaryUrl, requestBody);
                } else {
                    requestBody.put("TransactionRefNo", transactionRef);
                    VbrSessionRequest.getInstance(context).request(responseListener, AppConfig.rblValidateBeneficiaryRegistrationUrl, requestBody);
                }
            } else if (v.getId() == R.id.btn_resend) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                requestBody.put("TransactionRefNo", transactionRef);
                BalanceRequestHandler.getInstance(context).sendRequest(responseListener, AppConfig.rblResendBeneficiaryOtpUrl, requestBody);
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String status, String message) {
        try {
            hideProgress();
            SweetAlertDialog dialog;
            // VBR0 and VDB0 are the success codes of the two verify requests. The field is
            // cleared, and confirming the dialog finishes the activity.
            if (status.equals("VBR0") || status.equals("VDB0")) {
                otpInput.setText("");
                dialog = new SweetAlertDialog(context, 2);
                dialog.setTitleText(getString(R.string.success));
                dialog.setContentText(message);
                dialog.setConfirmText(getString(R.string.ok));
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        finish();
                    }
                });
            } else if (status.equals("RSBR0")) {
                // RSBR0 marks a successful resend. This dialog has no confirm action, so the
                // screen stays open to take the new OTP.
                dialog = new SweetAlertDialog(context, 2);
                dialog.setTitleText(getString(R.string.success));
                dialog.setContentText(message);
            } else {
                // Any other status, including ERROR from the network layer, shows its message in
                // an error dialog.
                dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Both guards keep a repeated show or dismiss from acting on a dialog that is already in that
     * state.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public final void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
