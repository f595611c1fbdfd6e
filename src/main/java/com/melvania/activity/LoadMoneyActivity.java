/*
 * Loads an amount through a UPI payment SDK. The user types an amount and, when enabled in the
 * session, picks "main" or "dmr" through a radio group. The load button checks the amount against
 * the session's minimum and maximum and starts the SDK payment with this activity as the
 * UpiPaymentListener. The SDK reports back through onOrderCreated, onOrderFailed and
 * onTransactionResponse; the first two hide the progress dialog shown on the click. A SUCCESS
 * result re-sends the stored login through LoginHandler. Confirming any known outcome dialog
 * finishes the activity.
 */
package com.melvania.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bhimapp.upisdk.UpiSdk;
import com.bhimapp.upisdk.listener.UpiPaymentListener;
import com.bhimapp.upisdk.model.OrderUpiRequest;
import com.bhimapp.upisdk.model.OrderUpiResponse;
import com.bhimapp.upisdk.model.TransactionRes;
import com.melvania.R;

import app.api.LoginHandler;
import config.AppConfig;
import config.NetworkUtils;
import app.listener.ResponseListener;
import app.session.SessionStore;
import com.crashlytics.android.Crashlytics;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class LoadMoneyActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, UpiPaymentListener {

    Context context;
    /**
     * valid is the label for limit messages; validateLK has a local boolean of the same name and
     * reaches this field as this.valid.
     */
    TextView amount, tpay, valid;
    private static final String TAG = LoadMoneyActivity.class.getSimpleName();
    SessionStore sessionStore;
    ProgressDialog pDialog;
    private Toolbar toolbar;
    ResponseListener requestResponse;
    RadioGroup radioReqType;
    /**
     * Sent as the order type; starts as "main" and changes only through the radio group.
     */
    String requestType = "main";

    private void VibrateAndAlert(View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_loadmoney);
        context = this;
        requestResponse = this;
        sessionStore = new SessionStore(getApplicationContext());
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        CoordinatorLayout coordinator = findViewById(R.id.coordinator);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_nav_money));
        // toolbar becomes the action bar, with up navigation shown
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amount = (TextView) findViewById(R.id.load_amount);
        amount.addTextChangedListener(new AmountWatcher(amount));

        valid = (TextView) findViewById(R.id.valid);

        tpay = (TextView) findViewById(R.id.load_user);
        // Builds a label such as "to First Last( user )" from the session's names and user name.
        tpay.setText("to " + sessionStore.getFirstName() + " " + sessionStore.getLastName() + "( " + sessionStore.getUserName() + " )");

        radioReqType = (RadioGroup) findViewById(R.id.radiogroup);
        // Only the main and dmr ids change requestType; any other checked id leaves the previous
        // value.
        radioReqType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main:
                        requestType = "main";
                        break;
                    case R.id.dmr:
                        requestType = "dmr";
                        break;
                }
            }
        });

        // The session flag is compared with the literal "true". In every other case the choice row
        // is hidden and the type is forced back to "main".
        if (sessionStore.getDmrEnabled().equals("true")) {
            findViewById(R.id.dmr_view).setVisibility(View.VISIBLE);
        } else {
            requestType = "main";
            findViewById(R.id.dmr_view).setVisibility(View.GONE);
        }

        // Focuses the amount field and asks for the keyboard, overriding the hidden mode set
        // before setContentView.
        VibrateAndAlert(amount);
        findViewById(R.id.btn_load).setOnClickListener(LoadMoneyActivity.this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_load:
                    try {
                        // Payment starts only when validateLK passes. The trimmed input is sent as
                        // typed, not the limit value named in the warning label.
                        if (validateLK()) {
                            final String amountToPayNow = amount.getText().toString().trim();
                            pDialog.setMessage(AppConfig.pleaseWaitText);
                            showDialog();
                            OrderUpiRequest orderUpiRequest = new OrderUpiRequest();
                            orderUpiRequest.setFormat(AppConfig.jsonKey);
                            orderUpiRequest.setAmt(amountToPayNow);
                            orderUpiRequest.setApiToken(sessionStore.getUserApiToken());
                            orderUpiRequest.setType(requestType);
                            orderUpiRequest.setDomainName(AppConfig.siteUrl);
                            // The activity serves as both the host and the listener. The progress
                            // dialog shown above is dismissed in onOrderCreated or onOrderFailed.
                            UpiSdk.startPayment(this, this, orderUpiRequest, getSupportFragmentManager());
                        }
                    } catch (Exception ex) {
                        // Failures starting the payment are only printed here, not sent to
                        // Crashlytics; the outer catch does send them.
                        ex.printStackTrace();
                    }
                    break;
            }
        } catch (Exception ex) {
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    private class AmountWatcher implements TextWatcher {
        private View view;

        private AmountWatcher(View view) {
            this.view = view;
        }

        /**
         * Runs on every edit: a lone "0" is cleared, then the amount is compared with the limits.
         * With a minimum of 10 and a maximum of 5000, "5" shows the minimum message, "50" hides
         * the label and "50000" shows the maximum message.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.load_amount:

                    try {
                        if (amount.getText().toString().trim().equals("0")) {
                            amount.setText("");
                        }
                        // Empty or non-numeric text makes parseDouble throw, which is logged and
                        // leaves the label as it was; clearing "0" hits this through the nested
                        // call and again here.
                        if (Double.parseDouble(amount.getText().toString().trim()) < Double.parseDouble(sessionStore.getPgMinAmount())) {
                            valid.setVisibility(View.VISIBLE);
                            valid.setText("Paying Default Amount ₹ " + sessionStore.getPgMinAmount());
                        } else if (Double.parseDouble(amount.getText().toString().trim()) > Double.parseDouble(sessionStore.getPgMaxAmount())) {
                            valid.setVisibility(View.VISIBLE);
                            valid.setText("Paying Max Amount ₹ " + sessionStore.getPgMaxAmount());
                        } else {
                            valid.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        Crashlytics.log(TAG);
                        Crashlytics.logException(ex);
                        ex.printStackTrace();
                    }
                    break;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Bounds are inclusive: an amount equal to the minimum or maximum passes. Outside the bounds,
     * or when the input or a limit cannot be parsed, it returns false, and out-of-range cases also
     * show the matching label.
     */
    private boolean validateLK() {
        boolean valid = true;
        try {
            if (Double.parseDouble(amount.getText().toString().trim()) < Double.parseDouble(sessionStore.getPgMinAmount())) {
                valid = false;
                this.valid.setVisibility(View.VISIBLE);
                this.valid.setText("Paying Default Amount ₹ " + sessionStore.getPgMinAmount());
            } else if (Double.parseDouble(amount.getText().toString().trim()) > Double.parseDouble(sessionStore.getPgMaxAmount())) {
                valid = false;
                this.valid.setVisibility(View.VISIBLE);
                this.valid.setText("Paying Max Amount ₹ " + sessionStore.getPgMaxAmount());
            }

        } catch (Exception ex) {
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
            valid = false;
        }
        return valid;
    }

    @Override
    public void onResult(String message, String orderId) {

    }

    /**
     * Only dismisses the progress dialog; the transaction outcome arrives separately in
     * onTransactionResponse.
     */
    @Override
    public void onOrderCreated(OrderUpiResponse orderUpiResponse) {
        try {
            hideDialog();
        } catch (Exception ex) {
            if (AppConfig.offlineMode) {
                Log.e(TAG, ex.toString());
            }
            Crashlytics.logException(ex);
        }
    }

    /**
     * Re-sends the session's stored user name, password, device id and registration id to the
     * login URL, with the reply going to requestResponse. When offline, it shows a connection
     * warning instead.
     */
    private void getLoginTask() {
        try {
            if (NetworkUtils.ConnectivityChecker.isConnected(context)) {
                Map<String, String> mRequestParams = new HashMap<>();
                mRequestParams.put(AppConfig.uidKey, sessionStore.getUserName());
                mRequestParams.put(AppConfig.pwdKey, sessionStore.getUserPassword());
                mRequestParams.put(AppConfig.ipKey, sessionStore.getDeviceId());
                mRequestParams.put(AppConfig.regIdKey, sessionStore.getRegId());
                mRequestParams.put(AppConfig.formatKey, AppConfig.jsonKey);
                LoginHandler lHandler = LoginHandler.getInstance(context);
                lHandler.login(requestResponse, sessionStore.getUserName(), sessionStore.getUserPassword(), true, AppConfig.loginUrl, mRequestParams);
            } else {
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(context.getString(R.string.oops));
                messageDialog.setContentText(context.getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (Exception ex) {
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * The raw response is logged only in offline mode. A null status code throws and lands in the
     * catch, so no dialog is shown for it.
     */
    @Override
    public void onTransactionResponse(TransactionRes transactionRes) {
        if (AppConfig.offlineMode) {
            Log.e("TransactionDetails", transactionRes.toString());
        }
        try {
            SweetAlertDialog messageDialog;
            if (transactionRes.getStatuscode().equals("SUCCESS")) {
                // Only a SUCCESS result re-sends the login, and it is fired before the dialog is
                // built.
                getLoginTask();
                messageDialog = new SweetAlertDialog(context, 2);
                // The title shows the status code and the body shows the status text.
                messageDialog.setTitleText(transactionRes.getStatuscode());
                messageDialog.setContentText(transactionRes.getStatus());
                messageDialog.setConfirmText(context.getResources().getString(R.string.ok));
                messageDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        ((Activity) context).finish();
                    }
                });
            } else if (transactionRes.getStatuscode().equals("PENDING")) {
                messageDialog = new SweetAlertDialog(context, 2);
                messageDialog.setTitleText(transactionRes.getStatuscode());
                messageDialog.setContentText(transactionRes.getStatus());
                messageDialog.setConfirmText(context.getResources().getString(R.string.ok));
                messageDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        ((Activity) context).finish();
                    }
                });
            } else if (transactionRes.getStatuscode().equals("FAILED")) {
                messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(transactionRes.getStatuscode());
                messageDialog.setContentText(transactionRes.getStatus());
                messageDialog.setConfirmText(context.getResources().getString(R.string.ok));
                // SUCCESS, PENDING and FAILED each get an OK button that dismisses the dialog and
                // finishes the activity.
                messageDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        ((Activity) context).finish();
                    }
                });
            } else {
                // An unrecognised status code shows the whole response text under a generic title,
                // with no confirm listener, so the activity stays open.
                messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText("" + transactionRes.toString());
            }
            messageDialog.show();
        } catch (Exception ex) {
            if (AppConfig.offlineMode) {
                Log.e(TAG, ex.toString());
            }
            // A new exception carrying the response text is logged instead of the caught one.
            Crashlytics.logException(new Exception("" + transactionRes.toString()));
        }
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    @Override
    public void onOrderFailed(String message) {
        try {
            hideDialog();
            if (AppConfig.offlineMode) {
                Log.e("onOrderFailed", message);
            }
            SweetAlertDialog messageDialog = new SweetAlertDialog(context, 1);
            messageDialog.setTitleText(context.getResources().getString(R.string.failed));
            messageDialog.setContentText(message);
            messageDialog.setConfirmText(context.getResources().getString(R.string.ok));
            messageDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog dialog) {
                    dialog.dismissWithAnimation();
                    ((Activity) context).finish();
                }
            });
            messageDialog.show();
        } catch (Exception ex) {
            if (AppConfig.offlineMode) {
                Log.e(TAG, ex.toString());
            }
            Crashlytics.logException(new Exception("" + message));
        }
    }
}
