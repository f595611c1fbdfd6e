/*
 * Collects a new sender's details, validates them and submits them as a registration request, then
 * reports the server's answer in a dialog. onCreate wires the form, pre-fills the username from
 * the session and sends a keep-alive request for the stored RBL session. The Add button runs the
 * validators in order, and only if all pass does registerSender show progress and post the form
 * through SessionHandler. Both requests pass this activity as their listener, so onResult handles
 * either reply. ErrorHidingWatcher revalidates each field as it is edited, and the date picker
 * writes the formatted birth date into its field.
 */
package com.melvania.rbldmr.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.api.responses.SessionHandler;
import app.api.responses.SessionRefreshHandler;
import config.AppConfig;
import config.NetworkUtils;
import app.listener.ResponseListener;
import app.session.SessionStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.melvania.R;

import com.crashlytics.android.Crashlytics;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that lets the user create a new sender.
 */
public class RBLCreateSenderActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * The Constant TAG.
     */
    public static final String TAG = RBLCreateSenderActivity.class.getSimpleName();

    /**
     * The context.
     */
    public Context context;


    /**
     * The session manager.
     */
    public SessionStore sessionManager;

    /**
     * The progress dialog.
     */
    public ProgressDialog progressDialog;
    /**
     * Set to this activity and given to both request handlers, so results delivered through it
     * reach onResult.
     */
    public ResponseListener responseListener;

    /**
     * The toolbar.
     */
    public Toolbar toolbar;

    /**
     * The username
     */
    public EditText usernameInput;
    /**
     * Each error view is filled and shown by its field's validator. The validator hides it again
     * on success, and ErrorHidingWatcher hides it when the field is emptied.
     */
    public TextView usernameError;

    /**
     * The firstname
     */
    public EditText firstNameInput;
    public TextView firstNameError;

    /**
     * The last name
     */
    public EditText lastNameInput;
    public TextView lastNameError;

    public RadioGroup genderGroup;
    /**
     * Starts as MALE and changes only when the radio selection changes: checking female sends
     * FEMALE, and checking male switches back to MALE.
     */
    public String gender = "MALE";


    public EditText birthInput;
    public TextView birthError;
    public DatePickerDialog datePicker;
    /**
     * The date the picker opens on. DatePickerDialog months are zero-based, so the first open
     * shows 1 February 1980. onDateSet stores each pick here so the picker reopens on it.
     */
    public int day = 1, month = 1, year = 1980;

    public EditText addressInput;
    public TextView addressError;

    // Support-library switch applied once when the class loads.
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_rbl_createsender);
        context = this;
        responseListener = this;
        progressDialog = new ProgressDialog(context);
        // The user cannot dismiss this dialog; onResult hides it.
        progressDialog.setCancelable(false);

        toolbar = findViewById(R.id.toolbar);
        sessionManager = new SessionStore(getApplicationContext());

        toolbar.setTitle((getResources().getString(R.string.add_sender)));
        // Hands the toolbar to the base activity.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(context.getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator);

        usernameInput = (EditText) findViewById(R.id.input_username);
        // Pre-fills the username with the customer stored in the session. registerSender
        // overwrites that value with whatever is submitted.
        usernameInput.setText(sessionManager.getRblCustomer());
        usernameError = (TextView) findViewById(R.id.errorinputUserName);
        firstNameInput = (EditText) findViewById(R.id.input_first);
        firstNameError = (TextView) findViewById(R.id.errorinputFirst);
        lastNameInput = (EditText) findViewById(R.id.input_last);
        lastNameError = (TextView) findViewById(R.id.errorinputLast);
        genderGroup = findViewById(R.id.radiogroup);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // Any other checked id leaves gender unchanged.
                switch (checkId) {
                    case R.id.male:
                        gender = "MALE";
                        break;
                    case R.id.female:
                        gender = "FEMALE";
                        break;
                }
            }
        });
        birthInput = findViewById(R.id.input_birth);
        birthError = (TextView) findViewById(R.id.errorinputBirth);
        addressInput = (EditText) findViewById(R.id.input_address);
        addressError = (TextView) findViewById(R.id.errorinputAddress);

        // Both clicks go to onClick, which switches on the view id.
        findViewById(R.id.calendar).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        // Each watcher keeps its own view, so one class can route edits for all five fields.
        usernameInput.addTextChangedListener(new ErrorHidingWatcher(usernameInput));
        firstNameInput.addTextChangedListener(new ErrorHidingWatcher(firstNameInput));
        lastNameInput.addTextChangedListener(new ErrorHidingWatcher(lastNameInput));
        birthInput.addTextChangedListener(new ErrorHidingWatcher(birthInput));
        addressInput.addTextChangedListener(new ErrorHidingWatcher(addressInput));

        // Sent every time the activity is created, before the form is filled. It passes the same
        // listener as registerSender, and onResult branches only on status, so this reply is shown
        // like a registration reply.
        requestSenderCheck();
    }


    /**
     * Only when connected, posts the API token and the stored RBL session id to the keep-alive URL
     * through SessionRefreshHandler, without showing progress. Otherwise it shows a no-connection
     * alert and sends nothing.
     */
    public final void requestSenderCheck() {
        try {
            if (NetworkUtils.ConnectivityChecker.isConnected(context)) {
                //Map to hold request params.
                Map<String, String> requestBody = new HashMap<>();

                requestBody.put(AppConfig.apiTokenKey, sessionManager.getUserApiToken());
                requestBody.put("SessionID", sessionManager.getRblSession());
                requestBody.put(AppConfig.formatKey, AppConfig.jsonKey);

                SessionRefreshHandler.getInstance(context).
                        sendRequest(responseListener, AppConfig.rblKeepAliveUrl, requestBody);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Shows progress and posts the form through SessionHandler, and onResult hides the progress.
     * The address argument goes out under the Pincode key, and Mobile is read from the username
     * field rather than from the parameters. Without a connection only the alert is shown.
     */
    public final void registerSender(String firstName, String lastName, String gender, String birth, String address) {
        try {
            if (NetworkUtils.ConnectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                //Map to hold request params.
                Map<String, String> requestBody = new HashMap<>();

                requestBody.put(AppConfig.apiTokenKey, sessionManager.getUserApiToken());
                requestBody.put("SessionID", sessionManager.getRblSession());
                requestBody.put("FirstName", firstName);
                requestBody.put("LastName", lastName);
                requestBody.put("Gender", gender);
                requestBody.put("DateOfBirth", birth);
                // Saves the trimmed username to the session before sending, so it is kept whatever
                // the reply and pre-fills the field the next time the screen opens.
                sessionManager.setRblCustomer(usernameInput.getText().toString().trim());
                requestBody.put("Mobile", sessionManager.getRblCustomer());
                requestBody.put("Pincode", address);
                requestBody.put(AppConfig.formatKey, AppConfig.jsonKey);

                SessionHandler.getInstance(context).
                        sendRequest(responseListener, AppConfig.rblSenderRegistrationUrl, requestBody);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String status, final String message) {
        try {

            // Dismisses the progress that registerSender showed. After the keep-alive request
            // nothing is showing, so this does nothing.
            hideProgress();
            final SweetAlertDialog messageDialog;

            if (status.equals("SR0")) {
                firstNameInput.setText("");
                lastNameInput.setText("");
                birthInput.setText("");
                addressInput.setText("");
                messageDialog = new SweetAlertDialog(context, 2);
                messageDialog.setTitleText(context.getResources().getString(R.string.success));
                messageDialog.setContentText(message);
                messageDialog.setConfirmText(context.getResources().getString(R.string.ok));
                // Confirming closes the activity. The cast holds because context was set to this
                // activity in onCreate.
                messageDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                });
            } else {
                messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(context.getResources().getString(R.string.oops));
                messageDialog.setContentText(message);
            }

            messageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Revalidates its field after every edit, so errors update as the user types. An emptied field
     * only hides its error, leaving the empty-field message to the Add button's validation.
     */
    public class ErrorHidingWatcher implements TextWatcher {
        public View view;

        public ErrorHidingWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable s) {
            try {
                // The view id selects the field and validator; ids outside the five cases are
                // ignored.
                switch (view.getId()) {
                    case R.id.input_username:
                        if (!usernameInput.getText().toString().trim().isEmpty()) {
                            validateUsername();
                        } else {
                            usernameError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_first:
                        if (!firstNameInput.getText().toString().trim().isEmpty()) {
                            validateFirstName();
                        } else {
                            firstNameError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_last:
                        if (!lastNameInput.getText().toString().trim().isEmpty()) {
                            validateLastName();
                        } else {
                            lastNameError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_birth:
                        if (!birthInput.getText().toString().trim().isEmpty()) {
                            validateBirth();
                        } else {
                            birthError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_address:
                        if (!addressInput.getText().toString().trim().isEmpty()) {
                            validateAddress();
                        } else {
                            addressError.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }

    /**
     * Switches the window to an always-visible keyboard only if the view took focus. The mode then
     * stays set until something changes it.
     */
    public final void requestFocusWithKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Guarded so it can be called when nothing is showing, as onResult does after the keep-alive
     * reply.
     */
    public final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Guarded so a second call while the dialog is up does not show it again.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Opens a DatePickerDialog on the stored date and writes the chosen date into the birth field.
     */
    public final void showDatePicker() {

        try {
            datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    // Rebuilds the pick as month/day/year with a one-based month, the form the
                    // Date(String) constructor parses. For example, 14 March 1990 arrives as month
                    // 2 and becomes 3/14/1990, which is then formatted with
                    // AppConfig.dateFormatYmd.
                    String _text = (selectedMonth + 1) + "/" + selectedDay + "/" + selectedYear;
                    Date date = new Date(_text);
                    DateFormat formatter = new SimpleDateFormat(AppConfig.dateFormatYmd);
                    String dateFormatted = formatter.format(date);

                    // Setting the text fires the birth watcher, which runs validateBirth on the
                    // formatted value. The cursor is then moved to the end.
                    birthInput.setText(dateFormatted);
                    birthInput.setSelection(birthInput.getText().length());

                    // Stored zero-based, as the picker expects when it is reopened.
                    year = selectedYear;
                    month = selectedMonth;
                    day = selectedDay;

                }

            }, year, month, day);

            datePicker.show();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Passes only when the trimmed length is at least ten. An empty field gets one message and 1
     * to 9 characters another; for example, 98765 (5 characters) fails the second check. Each
     * failure shows the error and focuses the field with the keyboard.
     */
    public final boolean validateUsername() {
        try {

            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(R.string.err_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(usernameInput);
                return false;
            } else if (usernameInput.getText().toString().trim().length() <= 9) {
                usernameError.setText(getString(R.string.err_v_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(usernameInput);
                return false;
            } else {
                usernameError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Passes any first name that is not blank after trimming; there is no other rule.
     */
    public final boolean validateFirstName() {
        try {

            if (firstNameInput.getText().toString().trim().length() < 1) {
                firstNameError.setText(getString(R.string.err_msg_first_name));
                firstNameError.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(firstNameInput);
                return false;
            } else {
                firstNameError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Same non-blank rule for the last name; in this class it runs from ErrorHidingWatcher.
     */
    public final boolean validateLastName() {
        try {

            if (lastNameInput.getText().toString().trim().length() < 1) {
                lastNameError.setText(getString(R.string.err_msg_last_name));
                lastNameError.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(lastNameInput);
                return false;

            } else {
                lastNameError.setVisibility(View.GONE);
                return true;

            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * A blank date gets one message. Any other value must pass NetworkUtils.DateValidator.isValid
     * on the trimmed text, or the second message is shown.
     */
    public final boolean validateBirth() {
        try {
            if (birthInput.getText().toString().trim().length() < 1) {
                birthError.setText(getString(R.string.err_msg_dateofbirth));
                birthError.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(birthInput);
                return false;
            } else if (!NetworkUtils.DateValidator.isValid(birthInput.getText().toString().trim())) {
                birthError.setText(getString(R.string.err_msg_valid_dateofbirth));
                birthError.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(birthInput);
                return false;
            } else {
                birthError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Non-blank rule for the address field, whose value is submitted as Pincode.
     */
    public final boolean validateAddress() {
        try {

            if (addressInput.getText().toString().trim().length() < 1) {
                addressError.setText(getString(R.string.err_msg_address));
                addressError.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(addressInput);
                return false;

            } else {
                addressError.setVisibility(View.GONE);
                return true;

            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_add:
                    try {
                        // && stops at the first failing validator, so only that field's error is
                        // shown and focused. The request is sent only when all four checks pass.
                        if (validateUsername()
                                && validateFirstName()
                                && validateBirth()
                                && validateAddress()
                                ) {
                            // The values are trimmed again here because the validators only check
                            // the fields and do not store them.
                            registerSender(
                                    firstNameInput.getText().toString().trim(),
                                    lastNameInput.getText().toString().trim(),
                                    gender,
                                    birthInput.getText().toString().trim(),
                                    addressInput.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.calendar:
                    try {
                        showDatePicker();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }
}
