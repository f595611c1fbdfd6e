/*
 * Collects an amount for a payee passed in through intent extras, confirms it in a dialog, posts a
 * remittance request, and then reacts to the status the server returns. onCreate reads the payee
 * id, name, account number and IFSC code from the extras and wires the IMPS/NEFT radio group into
 * transferMode. onClick validates the amount and, on confirmation, calls submitTransfer through
 * the static accessors. The response arrives in onResult, which hides the progress dialog and then
 * either starts a fresh login through requestTransactionStatus or notifies the two ActionCallback
 * listeners taken from AppConfig. transferMode, progressDialog and sessionManager are shared
 * instance state across these steps.
 */
package com.melvania.spdmr.sptransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melvania.R;
import com.google.android.material.textfield.TextInputLayout;

import com.crashlytics.android.Crashlytics;
import app.listener.ActionCallback;
import app.listener.ResponseListener;
import app.api.LoginHandler;
import app.payment.remote.TransactionHandler;

import cn.pedant.SweetAlert.SweetAlertDialog;

import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class SPTransferActivity extends AppCompatActivity implements View.OnClickListener,ResponseListener{

    public static final String LOG_TAG = SPTransferActivity.class.getSimpleName();
    public Toolbar toolbar;
    public TextInputLayout amountLayout;
    public EditText amountInput;
    public String payeeId,payeeName,ifscCode,accountNumber;
    public TextView payeeNameView,accountNameView,accountNumberView,ifscView;
    public SessionStore sessionManager;
    public ProgressDialog progressDialog;
    public RadioGroup transferModeGroup;
    /**
     * Defaults to IMPS, so a request still carries a mode when the user never touches the radio
     * group; the listener only overwrites it for the imps and neft ids.
     */
    public String transferMode="IMPS";
    /**
     * Holds this activity, and both submitTransfer and requestTransactionStatus pass it, so
     * transfer and login responses are handed to the same onResult.
     */
    public ResponseListener responseListener;
    /**
     * Both listeners are read once in onCreate from static fields of AppConfig and may be null,
     * which onResult checks before every call.
     */
    public ActionCallback primaryListener;
    public ActionCallback fallbackListener;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard open on entry so the amount can be typed straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_transfer);

        context=this;
        responseListener=this;
        primaryListener = AppConfig.progressDialogDmr;
        fallbackListener = AppConfig.progressDialogMain;
        sessionManager=new SessionStore(getApplicationContext());
        progressDialog=new ProgressDialog(this);
        // Not cancelable, so the user cannot close it while a request is running; dismissProgress
        // in onResult closes it.
        progressDialog.setCancelable(false);

        final CoordinatorLayout coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorprofile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountLayout=(TextInputLayout)findViewById(R.id.input_layout_amount);
        amountInput=(EditText)findViewById(R.id.input_amt);

        payeeNameView=(TextView)findViewById(R.id.name);
        accountNameView=(TextView)findViewById(R.id.acname);
        accountNumberView=(TextView)findViewById(R.id.acno);
        ifscView=(TextView)findViewById(R.id.ifsc);

        // A failure while reading extras is only printed; payeeId then stays null, and onClick
        // shows no dialog while payeeId is null.
        try{
            Bundle bd=getIntent().getExtras();
            if(bd!=null)
            {
                // Each value is cast directly to String, so an extra of another type throws
                // ClassCastException, which the catch below swallows.
                payeeId=(String)bd.get(AppConfig.beneCodeKey3);
                payeeName=(String)bd.get(AppConfig.accountNameKey2);
                accountNumber = (String)bd.get(AppConfig.accountNoKey2);
                ifscCode = (String)bd.get(AppConfig.ifscKey2);
                payeeNameView.setText("Paying to \n"+payeeName);
                accountNameView.setText("A/C Name : " + payeeName);
                accountNumberView.setText("A/C Number : " + accountNumber);
                ifscView.setText("IFSC Code : " + ifscCode);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        transferModeGroup=(RadioGroup)findViewById(R.id.radiogroup);
        transferModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any other checked id leaves transferMode unchanged.
                switch(i){
                    case R.id.imps:
                        transferMode="IMPS";
                        break;
                    case R.id.neft:
                        transferMode="NEFT";
                        break;
                }
            }
        });
        findViewById(R.id.btn_transfer).setOnClickListener(this);
    }


    /**
     * The keyboard mode is changed only when the view actually gained focus.
     */
    public final void focusAndShowKeyboard(View v){
        if(v.requestFocus()){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        try{
            int viewId=view.getId();
            if(viewId==R.id.btn_transfer){
                try {
                    // Checks run in order: a non-empty amount first, then a payee id; with a null
                    // payeeId the click is ignored without any message.
                    if (validateAmount()) {
                        if(payeeId!=null) {

                            SweetAlertDialog messageDialog = new SweetAlertDialog(context, 0);
                            messageDialog.setTitleText(accountNumber);
                            // The amount shown here is read when the dialog is built, and the
                            // confirm handler reads the field again when pressed.
                            messageDialog.setContentText(payeeName + "( " + accountNumber + " ) <br/>  Amount " + amountInput.getText().toString().trim());
                            messageDialog.setCancelText(context.getString(R.string.cancel));
                            messageDialog.setConfirmText(context.getString(R.string.confirm));
                            messageDialog.showCancelButton(true);

                            messageDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.dismiss();
                                    // Clears the amount so a cancelled entry is not reused on the
                                    // next attempt.
                                    getAmountInput(SPTransferActivity.this).setText("");
                                }
                            });
                            messageDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.dismiss();
                                    // The anonymous listener reaches this activity's fields
                                    // through the static accessors; the amount text is read here
                                    // before the next line clears the field, so the clear must
                                    // stay second.
                                    submitTransferFor(SPTransferActivity.this,getSessionManager(SPTransferActivity.this).getCustomer(), getPayeeId(SPTransferActivity.this), getAmountInput(SPTransferActivity.this).getText().toString().trim(), getIfscCode(SPTransferActivity.this));
                                    getAmountInput(SPTransferActivity.this).setText("");
                                }
                            });
                            messageDialog.show();
                        }
                    }
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Sends the request only when connected; otherwise it shows a no-network dialog, and because
     * the progress dialog is shown only on the connected path, none is left open.
     */
    public final void submitTransfer(final String customerNumber,String bnfid,String amount,String ifscCode)
    {
        try {
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, sessionManager.getUserApiToken());
                // The session value is "d" followed by the current epoch milliseconds, so a clock
                // reading of 12345 gives "d12345", a new value on each call.
                params.put(AppConfig.sessionKey,"d"+System.currentTimeMillis());
                params.put(AppConfig.numberKey, customerNumber);
                params.put(AppConfig.beneCodeKey, bnfid);
                params.put(AppConfig.amountKey, amount);
                params.put(AppConfig.beneIfscKey, ifscCode);
                // Sends whichever mode the radio group last set, or IMPS if it was never changed.
                params.put(AppConfig.impsTypeKey, transferMode);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // The result is delivered later through responseListener, which is this activity's
                // onResult.
                TransactionHandler.getInstance(context).sendRequest(responseListener, AppConfig.spaisaRemitUrl, params);
            } else {
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(context.getString(R.string.oops));
                messageDialog.setContentText(context.getString(R.string.network_conn));
                messageDialog.show();
            }
        }catch (Exception ex)
        {
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }


    @Override
    public void onResult(String status, String message) {
        try {
            dismissProgress();
            // SUCCESS shows no dialog here and only notifies the listeners, each one only when
            // non-null.
            if (status.equals("SUCCESS")) {

                if (primaryListener != null) {
                    primaryListener.onAction(sessionManager, null, "1", "2");
                }
                if (fallbackListener != null) {
                    fallbackListener.onAction(sessionManager, null, "1", "2");
                }

            } else if (status.equals("TRANS")) {
                // TRANS and PENDING both start a fresh login with the stored credentials before
                // showing the message, and the login response is handed to this same method.
                requestTransactionStatus();
                final SweetAlertDialog messageDialog = new SweetAlertDialog(context, 2);
                messageDialog.setTitleText(context.getResources().getString(R.string.success));
                messageDialog.setContentText(message);
                messageDialog.setConfirmText("Ok");
                messageDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                    }
                });

                messageDialog.show();
            } else if (status.equals("PENDING")) {
                requestTransactionStatus();
                final SweetAlertDialog messageDialog = new SweetAlertDialog(context, 2);
                messageDialog.setTitleText(context.getResources().getString(R.string.pending));
                messageDialog.setContentText(message);
                messageDialog.setConfirmText("Ok");
                messageDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                    }
                });
                messageDialog.show();
            } else if (status.equals("ERROR")) {
                // ERROR and any status not listed above behave alike: the message is shown in a
                // dialog and then both non-null listeners are notified.
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(context.getString(R.string.oops));
                messageDialog.setContentText(message);
                messageDialog.show();
                if(primaryListener!=null) {
                    primaryListener.onAction(sessionManager, null, "1", "2");
                }
                if(fallbackListener!=null) {
                    fallbackListener.onAction(sessionManager, null, "1", "2");
                }
            } else {
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(context.getString(R.string.oops));
                messageDialog.setContentText(message);
                messageDialog.show();

                if(primaryListener!=null) {
                    primaryListener.onAction(sessionManager, null, "1", "2");
                }
                if(fallbackListener!=null) {
                    fallbackListener.onAction(sessionManager, null, "1", "2");
                }

            }
        } catch (Exception e) {
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Guarded so it does nothing when the dialog is not showing, for example when onResult handles
     * a login response.
     */
    public final void dismissProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Guarded so a second request does not try to show an already visible dialog.
     */
    public final void showProgress()
    {
        if(!progressDialog.isShowing())
            progressDialog.show();
    }

    // Logs in again with the stored credentials to refresh the account details
    public final void requestTransactionStatus()
    {
        try {
            // Unlike submitTransfer, no progress dialog is shown for this request.
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.uidKey, sessionManager.getUserName());
                params.put(AppConfig.pwdKey, sessionManager.getUserPassword());
                params.put(AppConfig.ipKey, sessionManager.getDeviceId());
                params.put(AppConfig.regIdKey, sessionManager.getRegId());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                LoginHandler.getInstance(context).login(responseListener, sessionManager.getUserName(), sessionManager.getUserPassword(), true, AppConfig.loginUrl, params);
            } else {
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(context.getString(R.string.oops));
                messageDialog.setContentText(context.getString(R.string.network_conn));
                messageDialog.show();
            }
        }catch (Exception ex)
        {
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    public final boolean validateAmount() {
        // Only checks that the trimmed text is non-empty: "  " fails, while any non-blank text
        // passes.
        if (amountInput.getText().toString().trim().length() < 1) {
            amountLayout.setError(getString(R.string.err_amt));
            focusAndShowKeyboard(amountInput);
            return false;
        } else {
            // Hides an error left on the layout by an earlier failed attempt.
            amountLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The static accessors below read this activity's fields for the anonymous listeners created
     * in onClick.
     */
    public static SessionStore getSessionManager(SPTransferActivity transferActivity) {
        return transferActivity.sessionManager;
    }

    public static String getPayeeId(SPTransferActivity transferActivity) {
        return transferActivity.payeeId;
    }

    public static EditText getAmountInput(SPTransferActivity transferActivity) {
        return transferActivity.amountInput;
    }

    public static String getIfscCode(SPTransferActivity transferActivity) {
        return transferActivity.ifscCode;
    }

    /**
     * Forwards to submitTransfer on the given instance, which reads that instance's transferMode
     * and session.
     */
    public static void submitTransferFor(SPTransferActivity transferActivity, String customer, String payeeId, String amountString, String ifscCode) {
        transferActivity.submitTransfer(customer,payeeId,amountString,ifscCode);
    }

    /**
     * Sets the mode and returns the stored value; the next submitTransfer sends it.
     */
    public static String setTransferMode(SPTransferActivity transferActivity, String impsType) {
        transferActivity.transferMode=impsType;
        return transferActivity.transferMode;
    }
}
