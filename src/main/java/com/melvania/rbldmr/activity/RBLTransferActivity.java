/*
 * Lets the user send an amount to the beneficiary whose details arrive as intent extras. onCreate
 * fills the labels, shows the sender's name and limit from the session and asks the server for
 * fresh sender data. The transfer button checks the amount against the stored minimum, maximum and
 * sender limit, and a confirm dialog then posts the transfer with the chosen mode. Answers come
 * back through the two onResult callbacks: the two-argument one redraws the sender on QR0. The
 * three-argument one hides the progress dialog and, on SUCCESS or PENDING, clears the amount and
 * refreshes the sender and the wallet balance.
 */
package com.melvania.rbldmr.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvania.R;

import com.app.network.handler.BalanceRefresher;
import com.crashlytics.android.Crashlytics;
import app.api.responses.CustomerInquiryHandler;
import app.api.responses.FundTransferHandler;
import app.core.listener.ApiResponseListener;
import app.core.model.ApiResponse;
import app.listener.ResponseListener;
import app.registry.AppRegistry;
import app.session.SessionStore;
import cn.pedant.SweetAlert.SweetAlertDialog;
import config.AppConfig;
import config.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends money from the RBL sender to one of its active beneficiaries, within the RBL settings'
 * amounts and the sender's available limit.
 */
public class RBLTransferActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, ApiResponseListener {

    /**
     * Used as the label logged with each exception caught in validateAmount.
     */
    public static final String TAG = RBLTransferActivity.class.getSimpleName();

    public Context context;
    public ProgressDialog progressDialog;
    public SessionStore sessionManager;
    public TextView senderNameView, limitView, amountError;
    public EditText amountInput;
    /**
     * Sent as the bank type with each transfer; it follows the radio group, and any checked id
     * other than the NEFT button gives IMPS.
     */
    public String transferType = "IMPS";
    /**
     * Copied from the intent extras in onCreate and left null when the intent has none; the
     * beneficiary code and ack number go into every transfer request.
     */
    public String beneficiaryCode, orgAckNo, accountName, accountNumber, bankName, ifscCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_rbl_transfer);
        context = this;
        sessionManager = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        // The user cannot dismiss it, so it stays up until the transfer answer calls hideProgress.
        progressDialog.setCancelable(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            beneficiaryCode = extras.getString(AppConfig.beneCodeKey2);
            orgAckNo = extras.getString(AppConfig.orgAckNoKey);
            accountName = extras.getString(AppConfig.accountNameKey);
            accountNumber = extras.getString(AppConfig.accountNoKey);
            bankName = extras.getString(AppConfig.bankKey);
            ifscCode = extras.getString(AppConfig.ifscKey);
        }
        ((TextView) findViewById(R.id.bankname)).setText(bankName);
        ((TextView) findViewById(R.id.acname)).setText(accountName);
        ((TextView) findViewById(R.id.acno)).setText(accountNumber);
        ((TextView) findViewById(R.id.ifsc)).setText(ifscCode);
        senderNameView = findViewById(R.id.sendername);
        limitView = findViewById(R.id.limit);
        amountInput = findViewById(R.id.input_amt);
        amountError = findViewById(R.id.errorinputAmt);
        // Shows the values already in the session at once, before requestSender's answer arrives.
        showSender();

        ((RadioGroup) findViewById(R.id.radiogroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                transferType = checkedId == R.id.neft ? "NEFT" : "IMPS";
            }
        });
        findViewById(R.id.btn_transfer).setOnClickListener(this);
        // Does nothing when offline, so the screen keeps the session's values.
        requestSender();
    }

    public final void showSender() {
        senderNameView.setText(sessionManager.getSenderName());
        limitView.setText("Available Limit " + AppConfig.rupeePrefix + sessionManager.getSenderLimit());
    }

    /**
     * Checks run in order and stop at the first failure: empty input, then outside the min–max
     * range, then above the sender limit. Example with min 100, max 5000 and limit 2000: "50"
     * fails the range, "3000" passes it but exceeds the limit, and "1500" returns true. Input that
     * is not a number, or non-numeric stored amounts, throw inside the try; the exception is
     * logged and false is returned without changing the error label.
     */
    public final boolean validateAmount() {
        try {
            String amount = amountInput.getText().toString().trim();
            if (amount.length() < 1) {
                amountError.setText(getString(R.string.err_msg_rbl_amt));
            } else if (Double.parseDouble(amount) < Double.parseDouble(AppRegistry.userStore.getMinAmt())
                    || Double.parseDouble(amount) > Double.parseDouble(AppRegistry.userStore.getMaxAmt())) {
                amountError.setText(AppRegistry.userStore.getValidationMessage());
            } else if (Double.parseDouble(amount) > Double.parseDouble(sessionManager.getSenderLimit())) {
                amountError.setText("Available Limit " + AppConfig.rupeePrefix + sessionManager.getSenderLimit());
            } else {
                amountError.setVisibility(View.GONE);
                return true;
            }
            // Shared by all three failures: shows the message just set and puts the cursor back in
            // the amount field.
            amountError.setVisibility(View.VISIBLE);
            amountInput.requestFocus();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Other views are ignored, and no dialog opens unless the amount passes validation.
        if (v.getId() == R.id.btn_transfer && validateAmount()) {
            // Captured as final for the confirm callback, so the value sent is the one that was
            // validated and shown in the dialog.
            final String amount = amountInput.getText().toString().trim();
            SweetAlertDialog dialog = new SweetAlertDialog(context, 0);
            dialog.setTitleText(accountNumber);
            // The line break puts the account line and the amount line on separate rows of the
            // dialog.
            dialog.setContentText(accountName + " ( " + accountNumber + " ) " + AppConfig.htmlLineBreak + " Amount " + AppConfig.rupeePrefix + amount);
            dialog.setCancelText(getString(R.string.cancel));
            dialog.setConfirmText(getString(R.string.confirm));
            dialog.showCancelButton(true);
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog dialog) {
                    dialog.dismiss();
                    // Runs only on confirm; cancel just closes the dialog and sends nothing.
                    transfer(amount);
                }
            });
            dialog.show();
        }
    }

    public final void transfer(String amount) {
        if (!NetworkUtils.ConnectivityChecker.isConnected(context)) {
            // Offline, the user gets an alert and no progress dialog is shown.
            showMessage(3, getString(R.string.oops), getString(R.string.network_conn));
            return;
        }
        progressDialog.setMessage(AppConfig.pleaseWaitText);
        showProgress();
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put(AppConfig.apiTokenKey, sessionManager.getUserApiToken());
        requestBody.put("SessionID", sessionManager.getSessionId());
        // Sends the same session value that requestSender sends as "Mobile".
        requestBody.put("RemitterCode", sessionManager.getRblCustomer());
        requestBody.put(AppConfig.beneCodeKey2, beneficiaryCode);
        requestBody.put(AppConfig.orgAckNoKey, orgAckNo);
        requestBody.put(AppConfig.bankTypeKey, transferType);
        requestBody.put(AppConfig.transAmountKey, amount);
        requestBody.put(AppConfig.formatKey, AppConfig.jsonKey);
        // The activity is passed as the listener that receives the answer.
        FundTransferHandler.getInstance(context).sendRequest(this, AppConfig.rblRechargeRblUrl, requestBody);
    }

    /** QueryRegistration: refreshes the sender's name and available limit. */
    public final void requestSender() {
        if (NetworkUtils.ConnectivityChecker.isConnected(context)) {
            Map<String, String> requestBody = new HashMap<>();
            requestBody.put(AppConfig.apiTokenKey, sessionManager.getUserApiToken());
            requestBody.put("SessionID", sessionManager.getSessionId());
            requestBody.put("Mobile", sessionManager.getRblCustomer());
            requestBody.put(AppConfig.formatKey, AppConfig.jsonKey);
            CustomerInquiryHandler.getInstance(context).sendRequest(this, AppConfig.rblQueryRegistrationUrl, requestBody);
        }
    }

    @Override
    public void onResult(String status, String message) {
        // Any status other than QR0 shows the message as an alert and leaves the sender labels
        // unchanged.
        if (status.equals("QR0")) {
            showSender();
        } else {
            showMessage(3, getString(R.string.oops), message);
        }
    }

    @Override
    public void onResult(String status, String message, ApiResponse response) {
        // Runs before any branch, so the progress dialog closes on success and on failure alike.
        hideProgress();
        // PENDING is treated like SUCCESS, and the alert takes the response status as its title.
        if (status.equals("TRANSFER") && (response.getStatus().equals("SUCCESS") || response.getStatus().equals("PENDING"))) {
            amountInput.setText("");
            showMessage(2, response.getStatus(), message);
            // Money has left the sender, so its limit and the wallet balance are fetched again.
            requestSender();
            BalanceRefresher.getInstance(context).refresh();
        } else {
            showMessage(3, getString(R.string.oops), message);
        }
    }

    /**
     * The type is passed straight to SweetAlertDialog; this class uses 2 after a successful
     * transfer and 3 for failures.
     */
    public final void showMessage(int type, String title, String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, type);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.show();
    }

    public final void showProgress() {
        // Guards against showing the same dialog twice if a transfer starts while it is still
        // visible.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public final void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
