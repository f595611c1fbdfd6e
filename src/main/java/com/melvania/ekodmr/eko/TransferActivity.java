/*
 * Collects a transfer amount, an identity proof, a pincode and the device location for a payee
 * passed in through the launching intent, then posts the transfer to the remittance endpoint and
 * reacts to the reply. onCreate reads the payee extras, fills the summary views and calls
 * updateLocation, which shows the transfer button only once a GPS fix has been stored in location,
 * and otherwise shows the refresh button. A transfer tap runs the three validators, requires a
 * non-empty location, asks for confirmation and then calls submitTransfer, whose reply reaches
 * onResult through the callback field. Leaving the screen notifies the exit listeners read from
 * AppConfig.
 */
package com.melvania.ekodmr.eko;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.melvania.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import app.api.LoginHandler;
import config.AppConfig;
import config.NetworkUtils;
import app.listener.ActionCallback;
import app.listener.ResponseListener;
import app.core.listener.RefreshListener;
import com.app.network.handler.BalanceRefresher;
import app.network.handler.RemittanceHandler;
import app.data.holder.DataHolder;
import app.session.SessionStore;
import app.core.validation.FieldValidator;
import com.melvania.location.GpsTracker;

import java.util.HashMap;
import java.util.Map;

public class TransferActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = TransferActivity.class.getSimpleName();
    /**
     * Non-cancellable dialog shown while a transfer is in flight; showProgress and hideProgress
     * check isShowing so repeated calls neither stack nor fail, and only onResult closes it.
     */
    public ProgressDialog progressDialog;
    /**
     * Set to this activity in onCreate and handed to both the remittance and the login handler, so
     * replies to transfers and to re-logins both arrive in onResult.
     */
    public ResponseListener callback;
    public SessionStore sessionManager;
    public CoordinatorLayout coordinatorLayout;
    public TextView payeeNameView, bankNameView, accountNameView, accountNumberView, ifscView;
    public EditText amountInput, proofInput, pincodeInput;
    public TextInputLayout amountLayout, proofLayout, pincodeLayout;
    public RadioGroup rgPaymentMode, rgProofType;
    public Toolbar toolbar;
    public Context context;
    /**
     * Payee details copied from the intent extras; a null beneficiaryId makes the transfer button
     * do nothing, and customerId is embedded in the combined field built by submitTransfer.
     */
    public String bankName, beneficiaryId, ifscCode, customerId;
    public String accountNumber, accountName;
    /**
     * Read from AppConfig once in onCreate; any of them may be null and each is invoked only after
     * a null check when the screen is left.
     */
    public ActionCallback exitHandlerPrimary, exitHandlerSecondary;
    public RefreshListener exitTracker;
    public ActionCallback exitHandlerTertiary;


    /**
     * paymentMode "2" is the value the imps radio sets and proofType "1" the value the pan radio
     * sets, so these apply until the user changes either group; location stays empty until a GPS
     * fix is taken, and an empty value blocks the transfer.
     */
    public String location = "", paymentMode = "2", proofType = "1";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard open on entry; requestFocusWithKeyboard reapplies the same mode
        // when a validator moves focus to a bad field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_ekotransfer);
        context = this;
        callback = this;
        exitHandlerPrimary = AppConfig.progressDialogDmr;
        exitHandlerSecondary = AppConfig.progressDialogMain;
        exitTracker = AppConfig.cachedHelper;
        exitHandlerTertiary = AppConfig.cachedLoader3;
        sessionManager = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprofile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        // The toolbar arrow notifies three exit listeners and then calls onBackPressed, which
        // notifies them again along with exitHandlerTertiary, so the first three are each called
        // twice on a toolbar exit.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitHandlerPrimary != null) {
                    exitHandlerPrimary.onAction(sessionManager, null, "1", "2");
                }
                if (exitHandlerSecondary != null) {
                    exitHandlerSecondary.onAction(sessionManager, null, "1", "2");
                }
                if (exitTracker != null) {
                    exitTracker.onRefresh("0", "0", "0");
                }
                onBackPressed();
            }
        });

        amountLayout = findViewById(R.id.input_layout_amount);
        amountInput = findViewById(R.id.input_amt);
        proofLayout = findViewById(R.id.input_layout_proof);
        proofInput = findViewById(R.id.input_proof);
        pincodeLayout = findViewById(R.id.input_layout_pincode);
        pincodeInput = findViewById(R.id.input_pincode);
        payeeNameView = (TextView) findViewById(R.id.name);
        bankNameView = (TextView) findViewById(R.id.bankname);
        accountNameView = (TextView) findViewById(R.id.acname);
        accountNumberView = (TextView) findViewById(R.id.acno);
        ifscView = (TextView) findViewById(R.id.ifsc);

        // A failed cast or any other exception while reading extras is printed and swallowed,
        // leaving the payee fields null; the transfer click then returns early on the null
        // beneficiaryId check.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                beneficiaryId = (String) bundle.get(AppConfig.beneficiaryIdKey);
                bankName = (String) bundle.get(AppConfig.bankKey2);
                accountName = (String) bundle.get(AppConfig.accountNameKey2);
                accountNumber = (String) bundle.get(AppConfig.accountNoKey2);
                ifscCode = (String) bundle.get(AppConfig.ifscKey2);
                customerId = (String) bundle.get(AppConfig.impsScheduledKey);
                payeeNameView.setText("Paying to \n" + accountName);
                bankNameView.setText("Bank : " + bankName);
                accountNameView.setText("A/C Name : " + accountName);
                accountNumberView.setText("A/C Number : " + accountNumber);
                ifscView.setText("IFSC Code : " + ifscCode);
                // The first location attempt runs only when extras are present, and it may trigger
                // a permission request or the GPS settings dialog.
                updateLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rgPaymentMode = (RadioGroup) findViewById(R.id.radiogroup);
        rgPaymentMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than these two leave paymentMode unchanged.
                switch (checkedId) {
                    case R.id.imps:
                        paymentMode = "2";
                        break;
                    case R.id.neft:
                        paymentMode = "1";
                }
            }
        });

        rgProofType = (RadioGroup) findViewById(R.id.radiogroupproof);
        rgProofType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching the proof type changes only the value and the hint; text already typed
                // stays and is checked against the new rule on the next validation.
                switch (checkedId) {
                    case R.id.pan:
                        proofType = "1";
                        proofInput.setHint(getResources().getString(R.string.imps_pan));
                        break;
                    case R.id.aadhaar:
                        proofType = "2";
                        proofInput.setHint(getResources().getString(R.string.imps_aadhaar));
                        break;
                }
            }
        });

        findViewById(R.id.btn_transfer).setOnClickListener(this);
        findViewById(R.id.btn_refersh).setOnClickListener(this);
        // Each watcher keeps its own EditText so onTextChanged can pick the matching validator by
        // view id.
        proofInput.addTextChangedListener(new FieldWatcher(proofInput));
        pincodeInput.addTextChangedListener(new FieldWatcher(pincodeInput));
        amountInput.addTextChangedListener(new FieldWatcher(amountInput));
    }


    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_refersh:
                    try {
                        updateLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_transfer:
                    try {
                        // The validators run left to right with short-circuiting, so only the
                        // first failing field, proof before pincode before amount, gets its error
                        // and focus on a given tap.
                        if (beneficiaryId == null || !validateProofField() || !validatePincodeField() || !validateAmount()) {
                            return;
                        }
                        // No message is shown for a missing fix; the refresh button, which calls
                        // updateLocation, is the way to obtain one.
                        if (location == null || location.length() == 0) {
                            return;
                        }
                        final SweetAlertDialog messageDialog = new SweetAlertDialog(context, 0);
                        messageDialog.setTitleText(accountNumber);
                        messageDialog.setContentText(accountName + "( " + accountNumber + " ) <br/>  Amount " + amountInput.getText().toString().trim());
                        messageDialog.setCancelText(context.getString(R.string.cancel));
                        messageDialog.setConfirmText(context.getString(R.string.confirm));
                        messageDialog.showCancelButton(true);
                        messageDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog messageDialog) {
                                messageDialog.dismiss();
                            }
                        });

                        messageDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog messageDialog) {
                                messageDialog.dismiss();
                                // Amount, proof and pincode are read from the inputs when the user
                                // confirms, not when the dialog was built, together with the
                                // current paymentMode, proofType and location.
                                submitTransfer(amountInput.getText().toString().trim(), beneficiaryId, paymentMode, proofType, proofInput.getText().toString().trim(), pincodeInput.getText().toString().trim(), location);
                            }
                        });

                        messageDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "ONCK");
            Crashlytics.logException(e);
        }
    }

    /**
     * The keyboard mode is changed only when the view actually accepts focus.
     */
    public final void requestFocusWithKeyboard(View currentFocus) {
        if (currentFocus.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Checks in order that the amount is non-empty, not below DataHolder.session.getMinAmt() and
     * not above sessionManager.getEkoLimit(); with a minimum of "100" and a limit of "25000", "50"
     * fails the second check, "30000" fails the third and "500" passes. Text that
     * Double.parseDouble rejects, such as ".", throws out of this method and is caught by the
     * caller's try block.
     */
    public final boolean validateAmount() {
        if (amountInput.getText().toString().trim().length() < 1) {
            amountLayout.setError(getString(R.string.err_amt));
            requestFocusWithKeyboard(amountInput);
            return false;
        } else if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(DataHolder.session.getMinAmt())) {
            amountLayout.setError("    " + DataHolder.session.getValidationMessage());
            requestFocusWithKeyboard(amountInput);
            return false;
        } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(sessionManager.getEkoLimit())) {
            amountLayout.setError(getString(R.string.err_amt_valid));
            requestFocusWithKeyboard(amountInput);
            return false;
        } else {
            // Disabling the error removes any message left by an earlier failed check.
            amountLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * proofType "2" needs text that FieldValidator.isValidAadhaar accepts and that is at least 12
     * characters long; proofType "1" needs text that FieldValidator.isValidPan accepts. Any other
     * proofType returns true at once without touching the layout's error state.
     */
    public final boolean validateProofField() {
        if (proofType.equals("2")) {
            if (proofInput.getText().toString().trim().length() < 1) {
                proofLayout.setError(getString(R.string.err_msg_aadhaar));
                requestFocusWithKeyboard(proofInput);
                return false;
            } else if (!FieldValidator.isValidAadhaar(proofInput.getText().toString().trim()) || !(proofInput.getText().toString().trim().length() >= 12)) {
                proofLayout.setError(getString(R.string.err_msg_v_aadhaar));
                requestFocusWithKeyboard(proofInput);
                return false;
            }
        } else if (proofType.equals("1")) {
            if (proofInput.getText().toString().trim().length() < 1) {
                proofLayout.setError(getString(R.string.err_msg_pan));
                requestFocusWithKeyboard(proofInput);
                return false;
            } else if (!FieldValidator.isValidPan(proofInput.getText().toString().trim())) {
                proofLayout.setError(getString(R.string.err_msg_v_pan));
                requestFocusWithKeyboard(proofInput);
                return false;
            }
        } else {
            return true;
        }
        // Reached only after one of the two branches passed, so the stale error from an earlier
        // keystroke is cleared here.
        proofLayout.setErrorEnabled(false);
        return true;

    }

    /**
     * Requires at least six characters after trimming, so "56001" fails and "560017" passes; no
     * digit check or upper length limit is applied here. Any exception is logged and counts as
     * invalid.
     */
    public final boolean validatePincodeField() {
        try {
            if (pincodeInput.getText().toString().trim().length() < 1) {
                pincodeLayout.setError(getString(R.string.err_msg_pincodeeko));
                requestFocusWithKeyboard(pincodeInput);
                return false;
            } else if (!(pincodeInput.getText().toString().trim().length() > 5)) {
                pincodeLayout.setError(getString(R.string.err_msg_v_pincodeeko));
                requestFocusWithKeyboard(pincodeInput);
                return false;
            } else {
                pincodeLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
    }


    /**
     * The progress dialog is hidden first for every reply. A "SUCCESS" code does nothing further;
     * "EKO" and "PENDING" both show the message, clear the form, log in again through sendRequest
     * and refresh the balance; "FAILED" and every other code show the code as the title with the
     * message. Login replies from sendRequest use the same listener and so also land here.
     */
    @Override
    public void onResult(String errorCode, String errorMessage) {
        try {
            hideProgress();
            if (!errorCode.equals("SUCCESS")) {
                if (errorCode.equals("EKO")) {
                    final SweetAlertDialog messageDialog = new SweetAlertDialog(context, 2);
                    messageDialog.setTitleText(getString(R.string.summary));
                    messageDialog.setContentText(errorMessage);
                    messageDialog.show();
                    // Clearing each field fires its FieldWatcher, which reruns the validator on
                    // the empty text and so sets the empty-field error on all three inputs.
                    proofInput.setText("");
                    pincodeInput.setText("");
                    amountInput.setText("");
                    sendRequest();
                    BalanceRefresher.getInstance(context).refresh();
                } else if (errorCode.equals("PENDING")) {
                    final SweetAlertDialog messageDialog = new SweetAlertDialog(context, 2);
                    messageDialog.setTitleText(getString(R.string.summary));
                    messageDialog.setContentText(errorMessage);
                    messageDialog.show();
                    proofInput.setText("");
                    pincodeInput.setText("");
                    amountInput.setText("");
                    sendRequest();
                    BalanceRefresher.getInstance(context).refresh();
                } else if (errorCode.equals("FAILED")) {
                    final SweetAlertDialog messageDialog = new SweetAlertDialog(context, 1);
                    messageDialog.setTitleText(errorCode);
                    messageDialog.setContentText(errorMessage);
                    messageDialog.show();
                } else {
                    final SweetAlertDialog messageDialog = new SweetAlertDialog(context, 1);
                    messageDialog.setTitleText(errorCode);
                    messageDialog.setContentText(errorMessage);
                    messageDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }


    /**
     * Validates its field on every text change, so errors appear while typing instead of only on
     * the transfer tap.
     */
    public class FieldWatcher implements TextWatcher {

        public View view;

        public FieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.input_amt:
                    try {
                        // A lone "0" is erased instead of validated, so a zero cannot be typed as
                        // the first character; the setText here re-enters this watcher with empty
                        // text, which then runs validateAmount and shows the empty-amount error.
                        if (amountInput.getText().toString().trim().equals("0")) {
                            amountInput.setText("");
                        } else {
                            validateAmount();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG + " ON_TEXTCH");
                        Crashlytics.logException(e);

                    }
                    break;
                case R.id.input_proof:
                    try {
                        validateProofField();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG);
                        Crashlytics.logException(e);
                    }
                    break;
                case R.id.input_pincode:
                    try {
                        validatePincodeField();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG);
                        Crashlytics.logException(e);
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * The parameters hide the fields of the same names, so the values captured at confirm time are
     * sent, while customerId still comes from the field. Java string concatenation turns a null
     * customerId into the text "null" inside the combined field.
     */
    public final void submitTransfer(final String amount, final String beneficiaryId, final String paymentMode, final String proofType, final String proofInput, final String pincodeInput, final String location) {
        try {
            if (NetworkUtils.instance.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                // Transfer details are sent as one underscore-separated field
                String field = paymentMode + "_" + customerId + "_" + proofType + "_" + proofInput + "_" + pincodeInput + "_" + location;
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.apiTokenKey, sessionManager.getUserApiToken());
                // mnKey takes the customer id stored in the session, which is separate from the
                // customerId field read from the intent extras.
                params.put(AppConfig.mnKey, sessionManager.getCustomerId());
                params.put(AppConfig.opKey, "89");
                params.put(AppConfig.amtKey, amount);
                params.put(AppConfig.field1Key, beneficiaryId);
                params.put(AppConfig.field2Key, field);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // The reply goes to onResult through callback, which hides the progress dialog
                // shown above.
                RemittanceHandler.getInstance(context).sendRequest(callback, AppConfig.ekoRechargeUrl, params);
            } else {
                // When offline, nothing is sent and no progress dialog is shown, so onResult is
                // not reached for this attempt.
                final SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG + "ONRECEK");
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Below API 23 this returns true without any check. On 23 or higher, if either location
     * permission is missing, both are requested under request code 1 and false is returned, so the
     * caller stops and onRequestPermissionsResult continues the flow. An exception also yields
     * false.
     */
    public final boolean checkLocationPermission() {
        try {
            boolean checkLocation = true;
            if (Build.VERSION.SDK_INT >= 23) {
                int isLoc = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (isLoc != PackageManager.PERMISSION_GRANTED) {
                    checkLocation = false;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                } else {
                    int isCore = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (isCore != PackageManager.PERMISSION_GRANTED) {
                        checkLocation = false;
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                }
            }
            return checkLocation;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("" + TAG);
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * Nothing changes when permission is missing or the network is down, so the buttons keep their
     * current visibility. A fix is stored as "latitude,longitude,accuracy", for example
     * "12.97,77.59,20.0", and swaps the refresh button for the transfer button. If GPS cannot
     * provide a location, the reverse swap happens and the settings dialog opens, while any
     * earlier location value is kept.
     */
    public final void updateLocation() {
        try {
            if (checkLocationPermission()) {
                GpsTracker gps = new GpsTracker(context);
                double latitude;
                double longitude;
                if (NetworkUtils.instance.isNetworkAvailable(context)) {
                    if (gps.canGetLocation()) {
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();
                        float accuracy = gps.getAccuracy();
                        String dt = "" + latitude;
                        dt = "" + longitude;
                        dt = "" + accuracy;
                        location = latitude + "," + longitude + "," + accuracy;
                        findViewById(R.id.btn_transfer).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_refersh).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.btn_transfer).setVisibility(View.GONE);
                        findViewById(R.id.btn_refersh).setVisibility(View.VISIBLE);
                        showGpsSettingsDialog();
                    }
                }
            }

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Both permissions start as granted and are then overwritten by the results actually returned,
     * so a permission absent from the arrays counts as granted. When both end up granted,
     * updateLocation is called again and rechecks them. Otherwise an indefinite snackbar offers
     * the app's system settings page. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                try {
                    Map<String, Integer> perms = new HashMap<String, Integer>();
                    perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        updateLocation();

                    } else {
                        Snackbar snackBar = Snackbar
                                .make(coordinatorLayout, getString(R.string.deny), Snackbar.LENGTH_INDEFINITE);

                        snackBar.setAction("Show", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent permissionsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                startActivity(permissionsIntent);
                            }
                        });

                        snackBar.show();
                    }
                } catch (Exception e) {
                    Crashlytics.log(TAG);
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }

            }
        }
    }


    public final void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Cannot be dismissed by tapping outside or by back, and its only button opens the system
     * location settings; after returning, the refresh button shown by updateLocation calls
     * updateLocation again to take a fix.
     */
    public final void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TransferActivity.this);
        builder.setTitle(getApplicationContext().getResources().getString(R.string.gpssetting));
        builder.setMessage(getApplicationContext().getResources().getString(R.string.gps_enable));
        builder.setCancelable(false);
        builder.setPositiveButton(getApplicationContext().getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                TransferActivity.this.startActivityForResult(intent, 1);
            }
        });
        builder.show();
    }

    /**
     * Logs in again with the stored user name, password, device id and registration id, with the
     * reply going to onResult through callback. It is called after a transfer reply coded "EKO" or
     * "PENDING"; when offline it shows the network dialog instead.
     */
    public final void sendRequest() {
        try {

            if (NetworkUtils.instance.isNetworkAvailable(context)) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.uidKey, sessionManager.getUserName());
                params.put(AppConfig.pwdKey, sessionManager.getUserPassword());
                params.put(AppConfig.ipKey, sessionManager.getDeviceId());
                params.put(AppConfig.regIdKey, sessionManager.getRegId());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                LoginHandler.getInstance(context).login(callback, sessionManager.getUserName(), sessionManager.getUserPassword(), true, AppConfig.loginUrl, params);
            } else {
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * All four exit listeners receive the same arguments before the activity closes, and
     * exitHandlerTertiary is notified only here, not from the toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        if (exitHandlerPrimary != null) {
            exitHandlerPrimary.onAction(sessionManager, null, "1", "2");
        }
        if (exitHandlerSecondary != null) {
            exitHandlerSecondary.onAction(sessionManager, null, "1", "2");
        }
        if (exitTracker != null) {
            exitTracker.onRefresh("0", "0", "0");
        }
        if (exitHandlerTertiary != null) {
            exitHandlerTertiary.onAction(sessionManager, null, "1", "2");
        }
        super.onBackPressed();
        finish();
    }
}
