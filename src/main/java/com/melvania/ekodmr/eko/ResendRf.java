/*
 * Refunds a failed transfer identified by the tid and txn extras. onCreate shows txn and
 * immediately asks for a refund OTP, the Send OTP button asks again, and the submit button sends
 * the typed OTP. sendRequest always posts the token, tid and format; without an OTP it goes
 * through OtpRequestHandler, and with one it adds the OTP and goes through BankResponseHandler.
 * onResult shows each answer in a dialog. On success it also clears the OTP, triggers reloads and
 * closes the screen once the dialog is confirmed.
 */
package com.melvania.ekodmr.eko;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.network.handler.BalanceRefresher;
import com.google.android.material.textfield.TextInputLayout;
import com.melvania.R;

import app.listener.ResponseListener;
import app.network.handler.BankResponseHandler;
import app.network.handler.OtpRequestHandler;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;
import crash.report.ErrorLogger;
import dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Refund of a failed Eko transfer (extras tid, txn from the history): texts the refund OTP to the
 * customer (again with Send OTP), then refunds with it; the amount goes back to the wallet.
 */
public class ResendRf extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = ResendRf.class.getSimpleName();

    public Context context;
    public ProgressDialog progressDialog;
    public SessionStore session;
    public ResponseListener responseListener;
    public EditText otpInput;
    public TextInputLayout otpLayout;
    /**
     * Read once from the launching intent; tid is sent with every request and txn is only
     * displayed.
     */
    public String tid, txn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ekorefund);
        context = this;
        responseListener = this;
        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.label_refund));
        setSupportActionBar(toolbar);
        otpLayout = (TextInputLayout) findViewById(R.id.input_layout_otp);
        otpInput = (EditText) findViewById(R.id.input_otp);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_sendotp).setOnClickListener(this);

        // Both extras are read before the sendRequest call at the end of onCreate, which puts tid
        // in the params.
        tid = getIntent().getStringExtra(AppConfig.tidKey);
        txn = getIntent().getStringExtra(AppConfig.txnKey);
        ((TextView) findViewById(R.id.optxn)).setText(getString(R.string.eko_refund_txn, txn));
        // The first OTP is requested on open, with no click needed.
        sendRequest(AppConfig.ekoResendRefundOtpUrl, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sendotp) {
            sendRequest(AppConfig.ekoResendRefundOtpUrl, null);
        } else if (otpInput.getText().toString().trim().length() < 1) {
            otpLayout.setError(getString(R.string.err_msg_otp));
        } else {
            // Clears the error from an earlier empty submit before sending.
            otpLayout.setErrorEnabled(false);
            sendRequest(AppConfig.ekoRefundUrl, otpInput.getText().toString().trim());
        }
    }

    /** Posts ResendRefundOtp (otp null) or Refund with the OTP. */
    public final void sendRequest(String url, String otp) {
        try {
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                if (!progressDialog.isShowing()) progressDialog.show();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.tIdKey, tid);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // A null otp selects the resend path; the OTP entry is added only for the refund.
                if (otp == null) {
                    OtpRequestHandler.getInstance(context).sendRequest(responseListener, url, params);
                } else {
                    params.put(AppConfig.otpKey, otp);
                    BankResponseHandler.getInstance(context).sendRequest(responseListener, url, params);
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
            MessageDialog dialog;
            // An OTP status reports the texted code; the screen stays open so it can be typed.
            if (status.equals("OTP")) {
                dialog = new MessageDialog(context, 0);
                dialog.setTitleText(getString(R.string.label_refund));
                dialog.setContentText(message);
            } else if (status.equals("0")) {
                // Refunded: the history reloads and the wallet balance is read again.
                otpInput.setText("");
                // cachedHelper is a shared static that may be unset, hence the null check; when
                // set, it is told to refresh with three zero strings.
                if (AppConfig.cachedHelper != null) {
                    AppConfig.cachedHelper.onRefresh("0", "0", "0");
                }
                // The wallet balance is reloaded alongside the success dialog.
                BalanceRefresher.getInstance(context).refresh();
                dialog = new MessageDialog(context, 2);
                dialog.setTitleText(getString(R.string.success));
                dialog.setContentText(message);
                // Only the success dialog closes the activity, and only when its button is
                // pressed; the OTP and error dialogs leave the screen open for another try.
                dialog.setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onClick(MessageDialog messageDialog) {
                        messageDialog.dismiss();
                        finish();
                    }
                });
            } else {
                dialog = new MessageDialog(context, 1);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
            }
            // The dialog built by whichever branch ran is shown once here.
            dialog.show();
        } catch (Exception e) {
            // A failure while building or showing the dialog is only printed and logged with the
            // class tag.
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
    }
}
