/*
 * Collects the sender's mobile number and decides, through one or two requests, which screen comes
 * next. onClick validates the number and saves it in SessionStore, where send reads it back. send
 * records in otpRequested which request is in flight, and onResult routes by that flag and the
 * status. A first TXN for a verified sender opens IPayTabsActivity. TXN for an unverified sender,
 * or RNF, leads to send(true), and its TXN opens IPayCreateSenderIsVerifiedActivity.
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
import app.beneficiary.network.RemitterDetailsRequest;
import app.beneficiary.network.RemitterRequester;
import app.session.SessionStore;
import crash.report.ErrorLogger;
import dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * iPay entry: takes the sender's mobile and loads the sender. A verified sender goes to the
 * iPay home; an unverified or unknown one gets an OTP and goes to the sender verification.
 */
public class MoneyIPayActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = MoneyIPayActivity.class.getSimpleName();

    public Toolbar toolbar;
    public EditText mobileInput;
    public TextView mobileError;
    public ProgressDialog progressDialog;
    public SessionStore preferences;
    public Context context;
    public ResponseListener responseListener;
    /**
     * True while the OTP request is the one in flight; it is set in send just before the call and
     * read in onResult.
     */
    public boolean otpRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_money_ipay);

        context = this;
        responseListener = this;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        preferences = new SessionStore(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.MONEY_TRANSFER_HOME));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mobileInput = (EditText) findViewById(R.id.input_username);
        mobileError = (TextView) findViewById(R.id.errorinputUserName);
        findViewById(R.id.btn_continue).setOnClickListener(this);
    }

    /**
     * A trimmed length of 0 gives one message and 1 to 9 another; e.g. "98765" is rejected, and
     * any 10 or more characters pass, with no digit or upper-length check.
     */
    public final boolean validateMobile() {
        if (mobileInput.getText().toString().trim().length() < 1) {
            mobileError.setText(getString(R.string.err_msg_usernamep));
            mobileError.setVisibility(View.VISIBLE);
            return false;
        } else if (mobileInput.getText().toString().trim().length() <= 9) {
            mobileError.setText(getString(R.string.err_v_msg_usernamep));
            mobileError.setVisibility(View.VISIBLE);
            return false;
        }
        mobileError.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue && validateMobile()) {
            // Saved before send, because send reads the number back from the session, not from the
            // field.
            preferences.setIpayCustomer(mobileInput.getText().toString().trim());
            send(false);
        }
    }

    /** Loads the sender (remitter_details), or asks for its OTP (remitter_resendotp). */
    public final void send(boolean otp) {
        try {
            if (NetworkUtils.ConnectivityChecker.isConnected(context)) {
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.apiTokenKey, preferences.getUserApiToken());
                params.put("mobile", preferences.getIpayCustomer());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // Set only on the online path, so an offline attempt leaves the previous value in
                // place.
                otpRequested = otp;
                if (otp) {
                    RemitterRequester.getInstance(context).send(responseListener, AppConfig.ipayRemitterResendOtpUrl, params);
                } else {
                    RemitterDetailsRequest.getInstance(context).sendRequest(responseListener, AppConfig.ipayRemitterDetailsUrl, params);
                }
            } else {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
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
            // Hidden on every reply; send(true) below shows it again.
            hideProgress();
            // Checked first, so a TXN for the OTP request never falls through to the verified
            // test.
            if (statusId.equals("TXN") && otpRequested) {
                startActivity(new Intent(context, IPayCreateSenderIsVerifiedActivity.class));
                finish();
            } else if (statusId.equals("TXN") && preferences.getIpayIsVerified().equals("1")) {
                startActivity(new Intent(context, IPayTabsActivity.class));
                finish();
            } else if (statusId.equals("TXN") || statusId.equals("RNF")) {
                send(true);
            } else {
                // Any other status shows the reply's message, and the user stays on this screen.
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }
    }

    public final void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public final void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
