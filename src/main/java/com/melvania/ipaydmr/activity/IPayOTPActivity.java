/*
 * Submits a one-time password for a beneficiary's registration or removal, or asks for it to be
 * sent again, and reports the outcome. onCreate keeps the beneficiary id and the removal flag from
 * the intent. onClick builds one parameter map for both buttons and hands it to a request class,
 * with this activity as listener. Each reply comes back through onResult, which hides the progress
 * dialog and picks a dialog by status. Back, the toolbar arrow and a confirmed success all go
 * through onBackPressed, which reopens IPayTabsActivity.
 */
package com.melvania.ipaydmr.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvania.R;

import config.AppConfig;
import config.NetworkUtils;
import app.listener.ResponseListener;
import app.beneficiary.network.PlainStatusRequest;
import app.beneficiary.network.SendStatusRequest;
import app.session.SessionStore;
import crash.report.ErrorLogger;
import dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirms a beneficiary's registration (extra "false" = "false") or removal ("true") with the
 * OTP texted to the sender, and can resend it. Returns to the iPay home.
 */
public class IPayOTPActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = IPayOTPActivity.class.getSimpleName();

    public EditText otpInput;
    public TextView otpErrorView;
    public ProgressDialog progressDialog;
    public SessionStore preferences;
    public Context context;
    public ResponseListener responseListener;
    /**
     * Both are copied from intent extras in onCreate; removal is null when its extra is absent,
     * and onClick then treats the request as a registration.
     */
    public String beneficiaryId, removal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the window gets focus, so it does not cover the form
        // on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ipay_otp);

        context = this;
        // The request classes call back through this reference, so every reply lands in onResult.
        responseListener = this;
        progressDialog = new ProgressDialog(context);
        // Not cancelable: the dialog closes only through hideProgress in onResult.
        progressDialog.setCancelable(false);
        preferences = new SessionStore(getApplicationContext());
        beneficiaryId = getIntent().getStringExtra("beneficiary_id");
        // The flag comes from the extra keyed "false"; only the value "true" means removal.
        removal = getIntent().getStringExtra("false");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.phonePrefix + preferences.getIpayCustomer());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        otpInput = (EditText) findViewById(R.id.input_otp);
        otpErrorView = (TextView) findViewById(R.id.errorinputotp);
        findViewById(R.id.btn_otp).setOnClickListener(this);
        findViewById(R.id.btn_resend).setOnClickListener(this);
    }

    /**
     * Blank or whitespace-only input, e.g. "  " trimmed to length 0, shows the error label and
     * returns false; any non-blank text passes and hides the label, with no length or digit check.
     */
    public final boolean validateOtp() {
        if (otpInput.getText().toString().trim().length() < 1) {
            otpErrorView.setText(getString(R.string.err_msg_otp));
            otpErrorView.setVisibility(View.VISIBLE);
            return false;
        }
        otpErrorView.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            // When offline, nothing is built or sent and no progress is shown.
            if (!NetworkUtils.ConnectivityChecker.isConnected(context)) {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
                return;
            }
            // Shared by both buttons: the resend request carries exactly these four entries, and
            // the verify request adds otp.
            Map<String, String> params = new HashMap<String, String>();
            params.put(AppConfig.apiTokenKey, preferences.getUserApiToken());
            params.put("remitter_id", preferences.getIpayId());
            params.put("beneficiary_id", beneficiaryId);
            params.put(AppConfig.formatKey, AppConfig.jsonKey);
            // If validation fails, the else-if does not match either, because the id is btn_otp,
            // so nothing is sent and only the error label changes.
            if (v.getId() == R.id.btn_otp && validateOtp()) {
                progressDialog.setMessage(AppConfig.otpVerifyingText);
                showProgress();
                params.put("otp", otpInput.getText().toString().trim());
                // "true".equals(removal) tolerates a null flag: null or "false" picks the
                // registration URL, and "true" picks the removal URL.
                PlainStatusRequest.getInstance(context).sendRequest(responseListener, "true".equals(removal)
                        ? AppConfig.ipayBeneficiaryRemoveValidateUrl : AppConfig.ipayBeneficiaryRegisterValidateUrl, params);
            } else if (v.getId() == R.id.btn_resend) {
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                showProgress();
                SendStatusRequest.getInstance(context).sendRequest(responseListener, AppConfig.ipayBeneficiaryResendOtpUrl, params);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String statusId, String message) {
        try {
            hideProgress();
            MessageDialog dialog;
            if (statusId.equals("TXN")) {
                // TXN: the code field is cleared, and the confirm button is the only way on, back
                // to the iPay home through onBackPressed.
                otpInput.setText("");
                dialog = new MessageDialog(context, 2);
                dialog.setTitleText(getString(R.string.success));
                dialog.setContentText(message);
                dialog.setConfirmText(getString(R.string.ok));
                dialog.setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onClick(MessageDialog dialog) {
                        dialog.closeDialog();
                        onBackPressed();
                    }
                });
            } else if (statusId.equals("SEND")) {
                dialog = new MessageDialog(context, 2);
                dialog.setTitleText(getString(R.string.success));
                dialog.setContentText(message);
            } else {
                dialog = new MessageDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(context, IPayTabsActivity.class));
        finish();
    }

    /**
     * The guards here and in hideProgress make repeated show or hide calls harmless.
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
