/*
 * Lets the signed-in account credit or debit the balance of another account, named by username,
 * with an amount, a free-text note and a payment mode. onCreate builds the form from session
 * values. When AppConfig.showBalance is set it then asks the server for payment modes; otherwise
 * it fills the spinner from AppData.modes. The button path validates the name and amount, and
 * submitTransaction posts to the add or the reverse URL. Every network request passes this
 * activity as its listener, so replies come back to onResult, which branches on the code string.
 * The fields transactionType, walletType and paymentMode are written by the UI listeners and read
 * when the request is built.
 */
package com.melvania.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melvania.R;
import com.google.android.material.textfield.TextInputLayout;

import app.session.SessionStore;
import app.api.CreditTransferHandler;
import app.api.LoginHandler;
import app.api.PaymentModeApi;
import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import crash.report.ErrorLogger;
import app.listener.ActionCallback;
import app.listener.ResponseListener;
import app.core.data.AppData;
import dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance is both the button's click handler and the ResponseListener for every request it
 * sends, so onResult must handle replies from payment-mode, transfer and login requests alike.
 */
public class CreditandDebitActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    public Context context;
    public ResponseListener callback;
    public static final String TAG = CreditandDebitActivity.class.getSimpleName();

    public ProgressDialog progressDialog;
    public SessionStore session;
    public TextInputLayout nameLayout;
    public TextInputLayout amountLayout;
    public EditText nameInput;
    public EditText amountInput;
    public TextView mainBalanceView;
    public TextView dmrBalanceView;
    public EditText infoInput;
    public RadioGroup modeGroup;
    public RadioGroup dmrModeGroup;
    public Button actionButton;
    /**
     * Replaced in onCreate by a role label from AppConfig; onClick submits only when this is
     * non-null and not exactly "user".
     */
    public String userType = "Vendor";
    /**
     * 0 means credit and 1 means debit, set by the radio listener; submitTransaction picks the URL
     * from it and shows a generic error for any other value.
     */
    public int transactionType = 0;
    public Toolbar toolbar;
    public RadioButton debitRadio;
    public String intentName;
    public ActionCallback actionCallback;
    /**
     * Holds the spinner's current text; paymentModeCode is resolved from it through
     * AppInitializer.
     */
    public String paymentMode = null;
    public String paymentModeCode = null;
    public Spinner paymentModeSpinner;
    public ArrayList<String> paymentModes;
    /**
     * Always placed at index 0 of the spinner list, so position 0 never maps to a real mode.
     */
    public String defaultPaymentMode = "--Select PaymentMode--";
    public AppInitializer paymentHelper;
    public LinearLayout dmrLayout;
    /**
     * Sent as the transfer type. It stays "main" unless the DMR radio group is shown and "dmr" is
     * checked.
     */
    public String walletType = "main";


    @Override
    public void onClick(View view) {

        try {
            switch (view.getId()) {
                case R.id.btn_credit_debit:
                    try {
                        // Resolve the payment code for the chosen mode
                        paymentModeCode = AppInitializer.getPaymentModeCode(context, paymentMode);
                        // The code is re-resolved just above from the current spinner text, so the
                        // value sent does not depend on the item listener having run.
                        if (userType != null && !userType.equals("user")) {
                            if (!validateName()) {
                                return;
                            }

                            if (!validateAmount()) {
                                return;
                            }
                            // Values are trimmed before sending; the payment mode is not
                            // validated, so the placeholder text may be resolved and sent.
                            submitTransaction(transactionType, nameInput.getText().
                                            toString().trim(), amountInput.getText().toString().trim(), infoInput.getText().toString().trim(),
                                    paymentModeCode);
                        }
                    } catch (Exception e) {
                        // This inner catch only prints the trace, so errors during validation or
                        // submission never reach ErrorLogger or the outer catch.
                        e.printStackTrace();
                    }

                    break;
            }

        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; showKeyboardFor switches the mode to always visible when
        // validation fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_credit_debit);
        context = this;
        callback = this;
        // Taken from a shared AppConfig field and may be null, which onResult checks before
        // calling it.
        actionCallback = AppConfig.progressDialogDmr;
        session = new SessionStore(getApplicationContext());
        paymentHelper = new AppInitializer(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        // Maps the session role to a label: "Vendor" and any unknown role map to userLabel, and
        // "Dealer", "MDealer" and "SDealer" map to their own labels; for example "SDealer" becomes
        // AppConfig.sDealerLabel.
        String role = session.getRole();
        if (!role.equals("Vendor")) {
            if (session.getRole().equals("Dealer"))
                role = AppConfig.dealerLabel;
            else if (session.getRole().equals("MDealer"))
                role = AppConfig.mDealerLabel;
            else if (session.getRole().equals("SDealer"))
                role = AppConfig.sDealerLabel;
            else
                role = AppConfig.userLabel;
        } else
            role = AppConfig.userLabel;

        userType = role;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.credit_debit));
        setSupportActionBar(toolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        nameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
        nameInput = (EditText) findViewById(R.id.input_username);
        amountLayout = (TextInputLayout) findViewById(R.id.input_layout_amount);
        amountInput = findViewById(R.id.input_amount);
        TextInputLayout infoLayout = (TextInputLayout) findViewById(R.id.input_layout_info);
        infoInput = (EditText) findViewById(R.id.input_info);
        actionButton = (Button) findViewById(R.id.btn_credit_debit);
        mainBalanceView = (TextView) findViewById(R.id.bal_current);
        // Passing the value through Double adds a decimal, so a balance of 150 displays as "Main "
        // plus the prefix and 150.0.
        mainBalanceView.setText("Main " + AppConfig.rupeePrefix + Double.valueOf(session.getUserBalance()).
                toString());
        debitRadio = findViewById(R.id.debit);
        // When reversal is off the debit option is hidden and the title changes, so
        // transactionType can only stay at its default 0 (credit).
        if (session.getReverse().equals("false")) {
            debitRadio.setVisibility(View.GONE);
            toolbar.setTitle(getResources().getString(R.string.credit));
        }

        modeGroup = (RadioGroup) findViewById(R.id.radiogroup);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switches the request type and relabels the button to match; any other checked id
                // leaves both unchanged.
                if (checkedId == R.id.credit) {
                    transactionType = 0;
                    actionButton.setText(getResources().getString(R.string.hint_credit_bal));
                } else if (checkedId == R.id.debit) {
                    transactionType = 1;
                    actionButton.setText(getResources().getString(R.string.hint_debit_bal));
                }
            }
        });

        dmrLayout = (LinearLayout) findViewById(R.id.dmr_view);
        dmrBalanceView = (TextView) findViewById(R.id.dmr_current);
        dmrModeGroup = (RadioGroup) findViewById(R.id.radiogroupdmr);

        // The DMR section and wallet choice appear only when the session flag is exactly "true";
        // otherwise every transfer is sent with walletType "main".
        if(session.getDmrEnabled().equals("true")){
            dmrLayout.setVisibility(View.VISIBLE);
            dmrBalanceView.setVisibility(View.VISIBLE);
            dmrBalanceView.setText("DMR " + AppConfig.rupeePrefix + Double.valueOf(session.getDmrUserBalance()).
                    toString());
            dmrModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.main) {
                        walletType = "main";
                    } else if (checkedId == R.id.dmr) {
                        walletType = "dmr";
                    }
                }
            });
        }

        paymentModeSpinner = (Spinner) findViewById(R.id.select_paymentmode);
        // If true, payment modes come from the server and the "MODE" reply fills the spinner; if
        // false, the spinner is filled at once from the cached AppData.modes.
        if (AppConfig.showBalance) {
            requestBalance();
        } else {
            populatePaymentModes();
        }
        paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Selecting index 0 stores the placeholder text as the mode.
                    paymentMode = paymentModeSpinner.getSelectedItem().toString();
                    // paymentModes is non-null only after populatePaymentModes built the list from
                    // AppData.modes; with the placeholder-only adapter no code is resolved here.
                    if (paymentModes != null) {
                        paymentModeCode = paymentHelper.getPaymentModeCode(context, paymentMode);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(TAG);
                    ErrorLogger.log(e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Receive Username intent data
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Pre-fills the username when the launching intent carries one, and puts the
                // cursor after its last character.
                intentName = (String) bundle.get(AppConfig.usernameKey);
                if (intentName != null) {
                    nameInput.setText(intentName);
                    nameInput.setSelection(intentName.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered after all fields are bound, so onClick never runs before the inputs exist.
        findViewById(R.id.btn_credit_debit).setOnClickListener(this);

    }


    /**
     * Despite its name, this posts a payment-modes request; its reply reaches onResult, which
     * hides the progress dialog.
     */
    public void requestBalance() {
        try {
            if (NetworkUtils.connectivityChecker.isConnected(getApplicationContext())) {
                progressDialog.setMessage("Please wait Loading.....");
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // Fetch payment modes
                PaymentModeApi.getInstance(getApplicationContext()).postRequest(callback, AppConfig.paymentModesUrl, params);
            } else {
                // Offline, the progress dialog is never shown, so nothing needs hiding.
                MessageDialog errorDialog = new MessageDialog(context, 3);
                errorDialog.setTitle(getString(R.string.oops));
                errorDialog.setMessage(getString(R.string.network_conn));
                errorDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }


    /**
     * The transactionType parameter shadows the field, so the value passed in, not the field,
     * chooses the endpoint.
     */
    public final void submitTransaction(int transactionType, String userName, String amount, String info, String paymentCode) {
        try {
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                // Construct transfer parameters
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.uidKey, userName);
                params.put(AppConfig.amtKey, amount);
                params.put(AppConfig.paymentModeIdKey, paymentCode);
                params.put(AppConfig.paymentInfoKey, info);
                params.put(AppConfig.transferTypeKey, walletType);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // Type 0 posts to addBalanceUrl and type 1 to reverseBalanceUrl, each replying
                // through onResult.
                if (transactionType == 0) {
                    CreditTransferHandler.getInstance(context).
                            postRequest(callback, AppConfig.addBalanceUrl, params);
                } else if (transactionType == 1) {
                    CreditTransferHandler.getInstance(context).
                            postRequest(callback, AppConfig.reverseBalanceUrl, params);
                } else {
                    // No request is sent in this branch, so the dialog must be hidden here or it
                    // would stay up, since it cannot be cancelled.
                    hideProgress();
                    MessageDialog errorDialog = new MessageDialog(context, 3);
                    errorDialog.setTitle(getString(R.string.oops));
                    errorDialog.setMessage(getString(R.string.something));
                    errorDialog.show();
                }
            } else {
                // The connectivity check runs before showProgress, so no dialog is left open on
                // this path.
                MessageDialog errorDialog = new MessageDialog(context, 3);
                errorDialog.setTitle(getString(R.string.oops));
                errorDialog.setMessage(getString(R.string.network_conn));
                errorDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * The guard stops a second show when a request starts while another is still pending.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Safe to call on every reply even when nothing is showing.
     */
    public final void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * The soft keyboard is forced visible only if the view actually took focus.
     */
    public final void showKeyboardFor(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * An empty trimmed name always fails. When getIsUserName is "true", more than 9 characters are
     * needed, so a 9-character name fails and a 10-character one passes. When it is "false", any
     * non-empty name passes. When it is null or any other value, the name is accepted. An
     * exception returns false.
     */
    public final boolean validateName() {
        try {

            if (nameInput.getText().toString().trim().length() < 1) {
                nameLayout.setError(getString(R.string.err_msg_name));
                showKeyboardFor(nameInput);
                return false;
            }
            if (session.getIsUserName() != null && session.getIsUserName().equals("true")) {
                if (nameInput.getText().toString().trim().length() > 9) {
                    nameLayout.setErrorEnabled(false);
                    return true;
                } else {
                    nameLayout.setError(getString(R.string.err_v_msg_name));
                    showKeyboardFor(nameInput);
                    return false;
                }
            } else if (session.getIsUserName() != null && session.getIsUserName().equals("false")) {
                // Already guaranteed by the empty check above, so this branch always returns true.
                if (nameInput.getText().toString().trim().length() > 0) {
                    nameLayout.setErrorEnabled(false);
                    return true;
                } else {
                    nameLayout.setError(getString(R.string.err_v_msg_name));
                    showKeyboardFor(nameInput);
                    return false;
                }
            } else {
                nameLayout.setErrorEnabled(false);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
        return false;
    }

    /**
     * Checks only that the trimmed amount is non-empty and does no numeric parsing; the server
     * receives the raw text.
     */
    public final boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                amountLayout.setError(getString(R.string.err_msg_amountp));
                showKeyboardFor(amountInput);
                return false;
            } else {
                amountLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        // If an exception is caught, the method still returns true.
        return true;
    }

    @Override
    public void onResult(String code, String message) {
        try {
            hideProgress();
            // After a success, both balances are re-read from the session and the form is cleared
            // for the next transfer.
            if (code.equals("SUCCESS")) {
                mainBalanceView.setText("Main " + AppConfig.rupeePrefix + Double.valueOf(session.getUserBalance()).toString());
                dmrBalanceView.setText("DMR " + AppConfig.rupeePrefix + Double.valueOf(session.getDmrUserBalance()).toString());

                if (actionCallback != null) {
                    actionCallback.onAction(session, null, "1", "2");
                }
                nameInput.setText("");
                amountInput.setText("");
                infoInput.setText("");
            } else if (code.equals("CRDR")) {
                // The transfer was accepted: this starts a login request with the stored
                // credentials, then shows the server's message and returns, skipping the spinner
                // refresh.
                requestTransfer();
                MessageDialog successDialog = new MessageDialog(context, 2);
                successDialog.setTitle(getString(R.string.success));
                successDialog.setMessage(message);
                successDialog.show();
                return;
            } else if (code.equals("MODE")) {
                // Clearing the flag makes later openings of this screen fill the spinner from
                // AppData.modes without a network call; control then falls through to
                // populatePaymentModes.
                AppConfig.showBalance = false;
            } else if (code.equals("FAILED")) {
                // The server's own message is shown for both "FAILED" and "ERROR"; unknown codes
                // get the generic server string instead.
                MessageDialog errorDialog = new MessageDialog(context, 3);
                errorDialog.setTitle(getString(R.string.oops));
                errorDialog.setMessage(message);
                errorDialog.show();
                return;
            } else if (code.equals("ERROR")) {
                MessageDialog errorDialog = new MessageDialog(context, 3);
                errorDialog.setTitle(getString(R.string.oops));
                errorDialog.setMessage(message);
                errorDialog.show();
                return;
            } else {
                MessageDialog errorDialog = new MessageDialog(context, 3);
                errorDialog.setTitle(getString(R.string.oops));
                errorDialog.setMessage(getString(R.string.server));
                errorDialog.show();
                return;
            }

            // Reached only by the "SUCCESS" and "MODE" branches, since every other branch returns
            // early.
            populatePaymentModes();
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }
    /**
     * Sends a login with the credentials held in the session and registers this activity as
     * listener, so its reply also passes through onResult. No progress dialog is shown for it.
     */
    public final void requestTransfer() {
        try {
            // Check for connectivity
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                // Construct login parameters
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.uidKey, session.getUserName());
                params.put(AppConfig.pwdKey, session.getUserPassword());
                // The device id from the session is sent under the ip key.
                params.put(AppConfig.ipKey, session.getDeviceId());
                params.put(AppConfig.regIdKey, session.getRegId());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // Trigger login
                LoginHandler.getInstance(context).login(callback,session.getUserName(), session.getUserPassword(), true,
                        AppConfig.loginUrl, params);
            } else {
                MessageDialog errorDialog = new MessageDialog(context, 3);
                errorDialog.setTitle(getString(R.string.oops));
                errorDialog.setMessage(getString(R.string.network_conn));
                errorDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }

    }
    /**
     * Rebuilds the spinner on each call. With modes present, the placeholder goes at index 0 and
     * each mode name follows in order, so position is always i + 1; for example [Cash, Bank]
     * becomes [placeholder, Cash, Bank].
     */
    public final void populatePaymentModes() {
        try {
            if (AppData.modes != null && AppData.modes.size() > 0) {
                paymentModes = new ArrayList<String>();
                paymentModes.add(0, defaultPaymentMode);
                int i = 0, position = 1;
                while (i < AppData.modes.size()) {
                    paymentModes.add(position, AppData.modes.get(i).getName());
                    i++;
                    position++;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_single_choice, paymentModes);

                adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

                paymentModeSpinner.setAdapter(adapter);
            } else {
                // With no modes cached, only the placeholder is shown and paymentModes keeps its
                // previous value, which is null if no list was built yet.
                String[] modes = new String[]{"--Select PaymentMode--"};
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_single_choice, modes);

                adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

                paymentModeSpinner.setAdapter(adapter);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }
}
