/*
 * Lets the user move money to one beneficiary, whose bank details arrive as intent extras, while
 * the sender's name and monthly limits come from the stored session. Typing in the amount field
 * validates it live, and the transfer button validates again before a confirmation dialog is
 * shown. Confirming sends the transfer request, and its reply comes back through onResult, which
 * this activity also receives for the remitter-details and re-login requests. After most replies,
 * onResult starts those two follow-up requests, updates a shared counter in AppConfig and notifies
 * three callbacks held in AppConfig.
 */
package com.melvania.ipaydmr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.melvania.R;

import app.api.LoginHandler;
import config.AppConfig;
import config.NetworkUtils;
import app.listener.ActionCallback;
import app.listener.ResponseListener;
import app.session.SessionStore;
import app.beneficiary.data.BankHolder;
import app.beneficiary.network.PaymentRequester;
import app.beneficiary.network.RemitterDetailsRequest;

import java.util.HashMap;
import java.util.Map;

public class IPayTransferActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    static {
        // Lets AppCompat inflate vector drawables from resources on older platform versions; it
        // runs once, when the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static final String TAG = IPayTransferActivity.class.getSimpleName();

    public Context context;
    /**
     * Always this activity, so every network reply from this screen, whatever request it answers,
     * arrives in onResult.
     */
    public ResponseListener responseListener;
    /**
     * Copied from AppConfig static fields once in onCreate, so later changes to those fields are
     * not seen here; any of them may be null, and onResult checks each one.
     */
    public ActionCallback firstListener, secondListener, thirdListener;

    public ProgressDialog progressDialog;

    public SessionStore userSession;

    public TextView senderNameView, limitView;

    public EditText amountInput;
    public TextView amountErrorView;
    public RadioGroup paymentModeGroup;
    /**
     * Starts as IMPS and only changes when the radio group reports a new selection, so an
     * untouched group sends IMPS.
     */
    public String paymentMode = "IMPS";

    public TextView bankNameView, accountNameView, accountNumberView, ifscView, backView;

    /**
     * Only lastBeneficiaryId gets an initial value; the other fields stay null when the intent has
     * no extras, and the transfer button then does nothing.
     */
    public String beneficiaryId, bankName, accountName, accountNumber, ifscCode, lastBeneficiaryId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the keyboard to be shown as soon as the screen opens, so the amount can be
        // typed right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_ipaytransfer);
        context = this;
        responseListener = this;
        // The three callbacks are invoked in onResult after a SUCCESS or TXN reply.
        firstListener = AppConfig.progressDialogDmr;
        secondListener = AppConfig.progressDialogExtra;
        thirdListener = AppConfig.cachedLoader4;
        userSession = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator);
        backView = findViewById(R.id.back);
        // The on-screen back control and the system back key both open the tabs screen and finish
        // this one, so this activity is not left on the back stack.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    startActivity(new Intent(context, IPayTabsActivity.class));
                    ((Activity) context).finish();
            }
        });
        senderNameView = findViewById(R.id.sendername);
        limitView = findViewById(R.id.limit);
        amountInput = findViewById(R.id.input_amt);
        amountErrorView = findViewById(R.id.errorinputAmt);
        bankNameView = findViewById(R.id.bankname);
        accountNameView = findViewById(R.id.acname);
        accountNumberView = findViewById(R.id.acno);
        ifscView = findViewById(R.id.ifsc);
        // One try covers both the extras and the sender labels, so a bad extra type or a
        // non-numeric limit skips the remaining label updates but still lets the radio group and
        // listeners below be wired.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Each extra is cast to String; a value of another type throws ClassCastException,
                // which the catch below absorbs.
                beneficiaryId = (String) extras.get(AppConfig.beneCodeKey4);
                bankName = (String) extras.get(AppConfig.bankKey3);
                accountName = (String) extras.get(AppConfig.accountNameKey3);
                accountNumber = (String) extras.get(AppConfig.accountNoKey3);
                ifscCode = (String) extras.get(AppConfig.ifscKey3);
                bankNameView.setText(bankName);
                accountNameView.setText(accountName);
                accountNumberView.setText(accountNumber);
                ifscView.setText(ifscCode);
            }
            // Shows the sender name followed by the consumed limit in parentheses, for example
            // "Name ( ₹1200 )" when the rupee prefix is the rupee sign.
            senderNameView.setText(userSession.getIpayName() + " ( " + AppConfig.rupeePrefix + userSession.getIpayConsumedLimit() + " )");
            // Parsing through Double and printing it again always adds a decimal part, so a stored
            // "5000" is displayed as "5000.0".
            limitView.setText("Available Monthly Limit ₹ " + Double.valueOf(userSession.getIpayRemainingLimit()).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        paymentModeGroup = findViewById(R.id.radiogroup);
        paymentModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.imps:
                        paymentMode = "IMPS";
                        break;
                    case R.id.neft:
                        paymentMode = "NEFT";
                        break;
                }


            }
        });
        // The watcher checks every keystroke, while the click handler runs the same validator once
        // more before the confirmation dialog.
        amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));
        findViewById(R.id.btn_transfer).setOnClickListener(this);
    }

    /**
     * Watches the amount field and re-runs the validator for the sender's KYC status each time the
     * text changes.
     */
    public class AmountTextWatcher implements TextWatcher {

        public View inputView;

        public AmountTextWatcher(View view) {
            inputView = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only reacts when attached to the amount field; attached to another view it does
            // nothing.
            if (inputView.getId() == R.id.input_amt) {
                try {
                    if (!amountInput.getText().toString().trim().isEmpty()) {
                        // A lone "0" is cleared at once; setting the text fires this method again
                        // with an empty field, which hides the error. Input such as "05" is not
                        // caught here and is validated as 5.
                        if (amountInput.getText().toString().trim().equals("0")) {
                            amountInput.setText("");
                        } else {
                            // A KYC status of exactly "1" selects the check with the fixed 49999
                            // cap, and any other status uses the configured maximum; the selected
                            // radio button plays no part in this choice.
                            if (userSession.getIpayKycStatus().equals("1")) {
                                validateImpsAmount();
                            } else {
                                validateNeftAmount();
                            }
                        }
                    } else {
                        amountErrorView.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.log(TAG);
                    Crashlytics.logException(ex);
                }
            }
        }

        public void afterTextChanged(Editable editable) {
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_transfer:
                    SweetAlertDialog messageDialog;
                    try {
                        // Picks the validator the same way as the text watcher; both branches then
                        // build the same dialog and differ only in that check.
                        if (userSession.getIpayKycStatus().equals("1")) {
                            // The dialog opens only if the amount passes and a beneficiary id is
                            // present; with no id nothing happens and no message is shown.
                            if (validateImpsAmount() && beneficiaryId != null && beneficiaryId.length() > 0) {
                                messageDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                                messageDialog.setTitleText(accountNumber);
                                messageDialog.setContentText(accountName + " ( " + accountNumber + " ) " + AppConfig.htmlLineBreak + " Amount " + AppConfig.rupeePrefix + amountInput.getText().toString().trim());
                                messageDialog.setCancelText(context.getString(R.string.cancel));
                                messageDialog.setConfirmText(context.getString(R.string.confirm));
                                messageDialog.showCancelButton(true);
                                messageDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog messageDialog) {
                                        // Cancelling clears the typed amount, so the user has to
                                        // enter it again.
                                        messageDialog.dismiss();
                                        amountInput.setText("");
                                    }
                                });
                                messageDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog messageDialog) {
                                        messageDialog.dismiss();
                                        // The id is recorded before the request goes out, and the
                                        // amount is read again from the field at confirm time
                                        // rather than taken from when the dialog opened.
                                        lastBeneficiaryId = beneficiaryId;
                                        startTransfer(amountInput.getText().toString().trim(), lastBeneficiaryId, paymentMode);
                                        View view = amountInput;
                                        if (view != null) {
                                            // The keyboard is hidden after the request starts, so
                                            // the progress dialog is not covered.
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                        }
                                    }
                                });
                                messageDialog.show();
                            }
                        } else {
                            if (validateNeftAmount() && beneficiaryId != null && beneficiaryId.length() > 0) {
                                messageDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                                messageDialog.setTitleText(accountNumber);
                                messageDialog.setContentText(accountName + " ( " + accountNumber + " ) " + AppConfig.htmlLineBreak + " Amount " + AppConfig.rupeePrefix + amountInput.getText().toString().trim());
                                messageDialog.setCancelText(context.getString(R.string.cancel));
                                messageDialog.setConfirmText(context.getString(R.string.confirm));
                                messageDialog.showCancelButton(true);
                                messageDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog messageDialog) {
                                        messageDialog.dismiss();
                                        amountInput.setText("");
                                    }
                                });
                                messageDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog messageDialog) {
                                        messageDialog.dismiss();
                                        lastBeneficiaryId = beneficiaryId;
                                        startTransfer(amountInput.getText().toString().trim(), lastBeneficiaryId, paymentMode);
                                        View view = amountInput;
                                        if (view != null) {
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                        }
                                    }
                                });
                                messageDialog.show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Sets the keyboard mode only when the view actually takes focus; otherwise it leaves the
     * window alone.
     */
    public final void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Checks run in this order: empty, below the configured minimum, above 49999, above the
     * sender's remaining monthly limit; the first that fails sets its message, shows it and
     * focuses the field. For example, with minimum 100 and remaining limit "20000", "30000" passes
     * the first three checks and fails the fourth, showing the remaining limit.
     */
    public final boolean validateImpsAmount() {
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                amountErrorView.setText(getString(R.string.err_msg_rbl_amt));
                amountErrorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(BankHolder.limitConfig.getMinAmt())) {
                amountErrorView.setText(BankHolder.limitConfig.getValidationMessage());
                amountErrorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble("49999")) {
                amountErrorView.setText(BankHolder.limitConfig.getValidationMessage());
                amountErrorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(userSession.getIpayRemainingLimit())) {
                amountErrorView.setText("Available Monthly Limit ₹ " + userSession.getIpayRemainingLimit());
                amountErrorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(amountInput);
                return false;
            } else {
                amountErrorView.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
        return false;
    }

    /**
     * Same order and behaviour as validateImpsAmount, except the upper bound comes from the
     * configured maximum instead of the fixed 49999.
     */
    public final boolean validateNeftAmount() {
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                amountErrorView.setText(getString(R.string.err_msg_rbl_amt));
                amountErrorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(BankHolder.limitConfig.getMinAmt())) {
                amountErrorView.setText(BankHolder.limitConfig.getValidationMessage());
                amountErrorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(BankHolder.limitConfig.getMaxAmt())) {
                amountErrorView.setText(BankHolder.limitConfig.getValidationMessage());
                amountErrorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(userSession.getIpayRemainingLimit())) {
                amountErrorView.setText("Available Monthly Limit ₹ " + userSession.getIpayRemainingLimit());
                amountErrorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(amountInput);
                return false;
            } else {
                amountErrorView.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(context, IPayTabsActivity.class));
        ((Activity) context).finish();
    }

    /**
     * Shows the progress dialog only when a connection is available, so the offline branch never
     * leaves it open; onResult hides it when the reply arrives.
     */
    public final void startTransfer(String amount, String id, String mode) {
        try {
            if (NetworkUtils.instance.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                params.put(AppConfig.mnKey, userSession.getIpayCustomer());
                // A fixed operation code sent with every transfer, alongside the amount,
                // beneficiary id and payment mode.
                params.put(AppConfig.opKey, "503");
                params.put(AppConfig.amtKey, amount);
                params.put(AppConfig.field1Key, id);
                params.put(AppConfig.field2Key, mode);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // The reply is delivered to onResult through responseListener.
                PaymentRequester.getInstance(context).send(responseListener, AppConfig.ipayRechargeIpayUrl, params);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onResult(String responseCode, String responseMessage) {
        try {
            // Hidden first, so the progress dialog closes whatever code comes back, including on
            // the paths that only notify callbacks.
            hideProgress();
            // SUCCESS only notifies the callbacks; it neither changes the labels nor clears the
            // amount.
            if (responseCode.equals("SUCCESS")) {
                // Callbacks are invoked in the order third, first, second, each with the session
                // and the same two fixed arguments.
                if (thirdListener != null)
                    thirdListener.onAction(userSession, null, "1", "2");
                if (firstListener != null)
                    firstListener.onAction(userSession, null, "1", "2");
                if (secondListener != null)
                    secondListener.onAction(userSession, null, "1", "2");
            } else if (responseCode.equals("TXN")) {
                // TXN re-reads the sender name and limits from the session before notifying the
                // same callbacks, so the labels show whatever the session holds at that moment.
                senderNameView.setText(userSession.getIpayName() + " ( " + AppConfig.rupeePrefix + userSession.getIpayConsumedLimit() + " )");
                limitView.setText("Available Monthly Limit ₹ " + Double.valueOf(userSession.getIpayRemainingLimit()).toString());
                if (thirdListener != null)
                    thirdListener.onAction(userSession, null, "1", "2");
                if (firstListener != null)
                    firstListener.onAction(userSession, null, "1", "2");
                if (secondListener != null)
                    secondListener.onAction(userSession, null, "1", "2");
            } else {
                // The remaining codes start the remitter-details and re-login requests, set
                // AppConfig.zeroCount to 1 and show a dialog; their replies come back through this
                // same method.
                if (responseCode.equals("SIPAY")) {
                    requestSenderStatus();
                    requestTransactionStatus();
                    AppConfig.zeroCount = 1;
                    SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                    dialog.setTitleText("SUCCESS");
                    dialog.setContentText(responseMessage);
                    dialog.show();
                    // The amount is cleared after SIPAY and PIPAY but kept for any other code, so
                    // the field still holds the last attempt.
                    amountInput.setText("");
                } else if (responseCode.equals("PIPAY")) {
                    requestSenderStatus();
                    requestTransactionStatus();
                    AppConfig.zeroCount = 1;
                    SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                    dialog.setTitleText("PENDING");
                    dialog.setContentText(responseMessage);
                    dialog.show();
                    amountInput.setText("");
                } else {
                    requestSenderStatus();
                    requestTransactionStatus();
                    AppConfig.zeroCount = 1;
                    SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    // The raw response code becomes the dialog title, and the server message is
                    // shown as the body.
                    dialog.setTitleText(responseCode);
                    dialog.setContentText(responseMessage);
                    dialog.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Asks for the remitter's details, keyed by the stored customer mobile number; its reply also
     * lands in onResult.
     */
    public final void requestSenderStatus() {
        try {
            if (NetworkUtils.instance.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                params.put("mobile", userSession.getIpayCustomer());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                RemitterDetailsRequest.getInstance(context).sendRequest(responseListener, AppConfig.ipayRemitterDetailsUrl, params);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Despite its name, sends a login request with the stored user name, password and device id,
     * sharing the same listener as the transfer.
     */
    public final void requestTransactionStatus() {
        try {
            if (NetworkUtils.instance.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.uidKey, userSession.getUserName());
                params.put(AppConfig.pwdKey, userSession.getUserPassword());
                params.put(AppConfig.ipKey, userSession.getDeviceId());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // The credentials are passed both as arguments and inside params, and the reply
                // arrives in onResult like the others.
                LoginHandler.getInstance(context).login(responseListener, userSession.getUserName(), userSession.getUserPassword(), true, AppConfig.loginUrl, params);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Guarding on isShowing keeps repeated calls from showing the dialog again while it is already
     * visible.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    /**
     * Safe to call when no dialog is visible, which happens for replies that arrive without a
     * matching showProgress, such as the follow-up requests.
     */
    public final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }
}
