/*
 * Collects the one-time code and posts it, or a resend request, with the customer and reference
 * taken from the intent. onClick validates the input and picks the URL. sendRequest builds the
 * shared parameters and chooses the handler by whether a code was given, and every reply returns
 * through onResult. Only status OTC leaves the screen; RESEND and anything else show a dialog and
 * keep it open.
 */
package com.melvania.spdmr.sptransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.melvania.R;

import app.listener.ResponseListener;
import app.payment.remote.OtpRequestHandler;
import app.payment.remote.ResendOtpHandler;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;
import crash.report.ErrorLogger;
import dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirms a customer registration or a beneficiary's addition or deletion with the one-time code
 * (OTC) texted to the customer (extras OTC = its reference code, IFSC, CUST = the customer), or has
 * it sent again; once confirmed, the customer is kept and the SPaisa home opens.
 */
public class SPOTCActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = SPOTCActivity.class.getSimpleName();

    public Context context;
    public ProgressDialog progressDialog;
    public SessionStore userSession;
    public ResponseListener responseListener;
    public EditText otcInput;
    public TextInputLayout otcLayout;
    /**
     * Read from the extras in onCreate and sent unchanged with every request; ifsc is sent only
     * together with a code.
     */
    public String otcReference, ifsc, customer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spotc);
        context = this;
        responseListener = this;
        userSession = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.sp_otc_title));
        setSupportActionBar(toolbar);
        otcLayout = (TextInputLayout) findViewById(R.id.input_layout_otc);
        otcInput = (EditText) findViewById(R.id.input_otc);
        findViewById(R.id.btn_otc).setOnClickListener(this);
        findViewById(R.id.btn_resend).setOnClickListener(this);

        otcReference = getIntent().getStringExtra(AppConfig.otcLabel);
        ifsc = getIntent().getStringExtra(AppConfig.ifscLabel);
        customer = getIntent().getStringExtra(AppConfig.custLabel);
    }

    @Override
    public void onClick(View v) {
        // Resend skips validation; any other click, in practice btn_otc, is treated as a submit.
        if (v.getId() == R.id.btn_resend) {
            sendRequest(AppConfig.spaisaAddBeneficiaryOtcResendUrl, null);
        } else if (otcInput.getText().toString().trim().length() < 1) {
            // For a blank code the layout shows the error and nothing is sent; the error is
            // cleared only by the next non-blank submit.
            otcLayout.setError(getString(R.string.err_msg_otc));
        } else {
            otcLayout.setErrorEnabled(false);
            sendRequest(AppConfig.spaisaAddBeneficiaryOtcUrl, otcInput.getText().toString().trim());
        }
    }

    /** Posts addBeneficiaryOTCResend (otc null) or addBeneficiaryOTC with the code. */
    public final void sendRequest(String url, String otc) {
        try {
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                if (!progressDialog.isShowing()) progressDialog.show();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                // A fresh value per request: "d" plus the current milliseconds, e.g. 1234 gives
                // "d1234".
                params.put(AppConfig.sessionKey, "d" + System.currentTimeMillis());
                params.put(AppConfig.numberKey, customer);
                params.put(AppConfig.otcRefCodeKey, otcReference);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // A null code picks ResendOtpHandler and leaves out the code and IFSC; a real code
                // adds both and goes to OtpRequestHandler.
                if (otc == null) {
                    ResendOtpHandler.getInstance(context).sendRequest(responseListener, url, params);
                } else {
                    params.put(AppConfig.otcKey, otc);
                    params.put(AppConfig.beneIfscKey, ifsc);
                    OtpRequestHandler.getInstance(context).sendRequest(responseListener, url, params);
                }
            } else {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onResult(String status, String message) {
        try {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            if (status.equals("OTC")) {
                // The customer is saved before the SPaisa home opens; FLAG_ACTIVITY_CLEAR_TOP
                // removes the screens above an existing instance of it, and the transition is set
                // right after finish.
                userSession.setCustomerNumber(customer);
                Intent intent = new Intent(context, SPAddBeneAndBeneDataTabsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                return;
            }
            // RESEND gets dialog type 2 with the success title; any other status gets type 3 with
            // the error title, and the screen stays.
            MessageDialog dialog = new MessageDialog(context, status.equals("RESEND") ? 2 : 3);
            dialog.setTitleText(getString(status.equals("RESEND") ? R.string.success : R.string.oops));
            dialog.setContentText(message);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
    }
}
