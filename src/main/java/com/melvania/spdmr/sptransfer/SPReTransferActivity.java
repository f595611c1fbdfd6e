/*
 * Shows a failed transfer's id and amount and, when the button is pressed, asks for the transfer
 * to be re-initiated. onCreate reads both values from the intent and fills the two labels. onClick
 * posts the id with the session's customer. onResult refreshes the balance and reports success on
 * RETRANS, or shows the error otherwise.
 */
package com.melvania.spdmr.sptransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.network.handler.BalanceRefresher;
import com.melvania.R;

import app.listener.ResponseListener;
import app.payment.remote.RetransmitHandler;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;
import crash.report.ErrorLogger;
import dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Re-initiates a failed SPaisa transfer (extras agent = its transaction id, amt) from the history;
 * the amount is taken from the wallet again.
 */
public class SPReTransferActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = SPReTransferActivity.class.getSimpleName();

    public Context context;
    public ProgressDialog progressDialog;
    public SessionStore userSession;
    public ResponseListener responseListener;
    /**
     * Both come from the extras; amount is only displayed, and the request carries only agent, as
     * the transaction reference.
     */
    public String agent, amount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spretransfer);
        context = this;
        responseListener = this;
        userSession = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.label_reinitiate));
        setSupportActionBar(toolbar);
        agent = getIntent().getStringExtra(AppConfig.agentKey);
        amount = getIntent().getStringExtra(AppConfig.amtKey2);
        ((TextView) findViewById(R.id.agent)).setText(getString(R.string.sp_retransfer_txn, agent));
        ((TextView) findViewById(R.id.amount)).setText(getString(R.string.sp_retransfer_amt, amount));
        findViewById(R.id.btn_reinitiate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                if (!progressDialog.isShowing()) progressDialog.show();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                // A fresh value per request: "d" plus the current milliseconds, e.g. 1234 gives
                // "d1234".
                params.put(AppConfig.sessionKey, "d" + System.currentTimeMillis());
                // The customer comes from the session, not from the intent.
                params.put(AppConfig.numberKey, userSession.getCustomer());
                params.put(AppConfig.transRefIdKey, agent);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                RetransmitHandler.getInstance(context).sendRequest(responseListener, AppConfig.spaisaReInitializeUrl, params);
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
            if (status.equals("RETRANS")) {
                // The wallet was charged again: read its balance anew.
                BalanceRefresher.getInstance(context).refresh();
                dialog = new MessageDialog(context, 2);
                dialog.setTitleText(getString(R.string.success));
                // The reply's message is formatted into the success text; only the confirm button
                // closes the screen.
                dialog.setContentText(getString(R.string.sp_retransfer_done, message));
                dialog.setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onClick(MessageDialog messageDialog) {
                        // Dismissing and then finishing returns to the screen that opened this
                        // one.
                        messageDialog.dismiss();
                        finish();
                    }
                });
            } else {
                // Any other status shows the reply's message and keeps the screen, so the button
                // can be pressed again.
                dialog = new MessageDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
    }
}
