/*
 * Collects a remitter's mobile number, first name, surname, an address field filled from the
 * stored pincode, and an OTP; it checks each field and sends the OTP to the remitter validation
 * endpoint. onCreate wires the views and, when the stored verified flag is "0", prefills the form
 * from SessionStore. The add button runs the validators in a fixed order and calls submitRemitter
 * only if all of them pass. FieldErrorWatcher re-checks a field while the user types. The server
 * reply arrives in onResult, which hides the progress dialog and picks a dialog from the status
 * and the stored verified flag.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melvania.R;

import config.AppConfig;
import config.NetworkUtils;
import app.listener.ResponseListener;
import app.beneficiary.network.RemitterLookupRequest;
import app.session.SessionStore;
import crash.report.ErrorLogger;
import dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener and ResponseListener, so the add button and the network reply
 * both come back into this instance.
 */
public class IPayCreateSenderIsVerifiedActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {


    public Toolbar toolbar;
    public EditText usernameInput,firstNameInput, surnameInput, addressInput, otpInput;
    public TextView usernameError,firstNameError, surnameError, addressError, otpErrorView;

    public ProgressDialog progressDialog;

    public SessionStore preferences;
    public Context context;
    /**
     * Holds this activity as the ResponseListener that submitRemitter hands to the request
     * singleton, so the reply is routed to onResult.
     */
    public ResponseListener responseListener;
    /**
     * Used as the log tag when submitRemitter catches an exception.
     */
    public static final String TAG = IPayCreateSenderIsVerifiedActivity.class.getSimpleName();


    static {
        // Runs once when the class is loaded, before any onCreate, so AppCompat views can inflate
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens; focusView switches this to always
        // visible once a validation failure focuses a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ipay_remitter);

        context = this;
        responseListener = this;
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the spinner stays up until hideProgress is called from onResult.
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        preferences = new SessionStore(getApplicationContext());
        toolbar.setTitle(getResources().getString(R.string.add_remitter));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        usernameInput = (EditText) findViewById(R.id.input_username);
        // The username is filled from the stored customer whatever the verified flag is;
        // submitRemitter sends that stored value as the mobile number, not the text typed here.
        usernameInput.setText(preferences.getIpayCustomer());
        usernameError = (TextView) findViewById(R.id.errorinputUserName);

        firstNameInput = (EditText) findViewById(R.id.input_first);
        firstNameError = (TextView) findViewById(R.id.errorinputFirst);


        surnameInput = (EditText) findViewById(R.id.input_surname);
        surnameError = (TextView) findViewById(R.id.errorinputSurname);

        addressInput = (EditText) findViewById(R.id.input_address);
        addressError = (TextView) findViewById(R.id.errorinputAddress);

        otpInput = (EditText) findViewById(R.id.input_otp);
        otpErrorView = (TextView) findViewById(R.id.errorinputotp);

        // Prefill happens only when the stored flag equals "0". The surname is cleared, and the
        // address field takes the stored pincode.
        if (preferences.getIpayIsVerified().equals("0")) {
            usernameInput.setText(preferences.getIpayCustomer());
            firstNameInput.setText(preferences.getIpayName());
            surnameInput.setText("");
            addressInput.setText(preferences.getIpayPincode());
        }

        // The send-OTP button is hidden, so btn_add is the only way to submit from this screen.
        findViewById(R.id.btn_sendotp).setVisibility(View.GONE);

        findViewById(R.id.btn_add).setOnClickListener(this);

        findViewById(R.id.btn_add).setVisibility(View.VISIBLE);

        // Only these four fields get watchers; the OTP error changes only when the add button is
        // pressed.
        usernameInput.addTextChangedListener(new FieldErrorWatcher(usernameInput));
        firstNameInput.addTextChangedListener(new FieldErrorWatcher(firstNameInput));
        surnameInput.addTextChangedListener(new FieldErrorWatcher(surnameInput));
        addressInput.addTextChangedListener(new FieldErrorWatcher(addressInput));
    }

    public final boolean validateUsername() {

        try {

            // Length is measured after trimming. An empty value gets one message, and 1 to 9
            // characters get another. For example, "98765" (5) fails, while "9876543210" (10)
            // passes and hides the error. Any exception is logged and counts as a failure.
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(R.string.err_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                focusView(usernameInput);
                return false;
            } else if (usernameInput.getText().toString().trim().length() <= 9) {
                usernameError.setText(getString(R.string.err_v_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                focusView(usernameInput);
                return false;
            } else {
                usernameError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
            return false;
        }

    }

    /**
     * Passes when the trimmed first name has at least one character. Otherwise it shows the error
     * and focuses the field. validateSurname, validateAddress and validateOtp follow the same
     * pattern for their own fields.
     */
    public final boolean validateFirstName() {
        try {
            if (firstNameInput.getText().toString().trim().length() < 1) {
                firstNameError.setText(getString(R.string.err_msg_remitter_name));
                firstNameError.setVisibility(View.VISIBLE);
                focusView(firstNameInput);
                return false;
            } else {
                firstNameError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
            return false;
        }
    }

    public final boolean validateSurname() {
        try {
            if (surnameInput.getText().toString().trim().length() < 1) {
                surnameError.setText(getString(R.string.err_msg_remitter_surname));
                surnameError.setVisibility(View.VISIBLE);
                focusView(surnameInput);
                return false;
            } else {
                surnameError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
            return false;
        }
    }

    public final boolean validateAddress() {

        try {
            if (addressInput.getText().toString().trim().length() < 1) {
                addressError.setText(getString(R.string.err_msg_pincode));
                addressError.setVisibility(View.VISIBLE);
                focusView(addressInput);
                return false;
            } else {
                addressError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);

            return false;
        }
    }

    public final boolean validateOtp() {
        try {
            if (otpInput.getText().toString().trim().length() < 1) {
                otpErrorView.setText(getString(R.string.err_msg_otp));
                otpErrorView.setVisibility(View.VISIBLE);
                focusView(otpInput);
                return false;
            } else {
                otpErrorView.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);

            return false;
        }
    }

    /**
     * The keyboard mode changes only if the view actually took focus, so a failed focus request
     * leaves the keyboard hidden.
     */
    public final void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.btn_add: {
                    try {
                        // Because && short-circuits, checking stops at the first failing field.
                        // Only that field shows its error and takes focus, in the order username,
                        // first name, surname, address, OTP. Only the trimmed OTP is passed on.
                        if (validateUsername() && validateFirstName() && validateSurname() && validateAddress() && validateOtp())
                            submitRemitter(otpInput.getText().toString().trim());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }

    }

    /**
     * One watcher is created per field. The watched view's id decides which validator runs after
     * each edit.
     */
    public class FieldErrorWatcher implements TextWatcher {

        public View view;

        public FieldErrorWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                switch (view.getId()) {

                    case R.id.input_username:
                        // A field cleared to blank has its error hidden instead of shown, so an
                        // empty field is reported only on submit. A username of 1 to 9 characters
                        // still shows the too-short message while typing.
                        if (!usernameInput.getText().toString().trim().isEmpty())
                            validateUsername();
                        else
                            usernameError.setVisibility(View.GONE);

                        break;
                    case R.id.input_first:
                        if (!firstNameInput.getText().toString().trim().isEmpty())
                            validateFirstName();
                        else
                            firstNameError.setVisibility(View.GONE);

                        break;
                    case R.id.input_surname:
                        if (!surnameInput.getText().toString().trim().isEmpty())
                            validateSurname();
                        else
                            surnameError.setVisibility(View.GONE);

                        break;
                    case R.id.input_address:
                        if (!addressInput.getText().toString().trim().isEmpty())
                            validateAddress();
                        else
                            addressError.setVisibility(View.GONE);

                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.logException(e);
            }
        }
    }


    /**
     * The trimmed OTP is the only form value sent. The mobile number, remitter id and API token
     * come from SessionStore, so the typed names and address are checked but not submitted. When
     * offline, no spinner is shown; a type-3 dialog reports the lost connection instead.
     */
    public final void submitRemitter(final String otp) {
        try {
            if (NetworkUtils.ConnectivityChecker.isConnected(context)) {
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.apiTokenKey, preferences.getUserApiToken());
                params.put("mobile", preferences.getIpayCustomer());
                params.put("remitter_id", preferences.getIpayId());
                params.put("otp", otp);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                // The call returns without the result, which comes back later through onResult on
                // responseListener.
                RemitterLookupRequest.getInstance(context).sendRequest(responseListener, AppConfig.ipayRemitterValidateUrl, params);
            } else {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onResult(String statusId, String message) {
        MessageDialog dialog = null;
        try {
            // The spinner is hidden first so it does not stay under the result dialog.
            hideProgress();
            // Status "TXN0" with the flag still "0" shows the type-3 "oops" dialog, whose OK
            // button closes it and finishes this activity.
            if (statusId.equals("TXN0") && preferences.getIpayIsVerified().equals("0")) {
                dialog = new MessageDialog(context, 3);
                dialog.setTitleText(context.getResources().getString(R.string.oops));
                dialog.setContentText(message);
                dialog.setConfirmText(context.getResources().getString(R.string.ok));
                dialog.setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onClick(MessageDialog dialog) {
                        dialog.closeDialog();
                        ((Activity) context).finish();

                    }
                });
            } else if (statusId.equals("TXN0") && (preferences.getIpayIsVerified().equals("1"))) {
                // Blanking these fields fires their watchers, which hide any visible errors
                // because the fields are now empty.
                firstNameInput.setText("");
                surnameInput.setText("");
                addressInput.setText("");
                otpInput.setText("");
                dialog = new MessageDialog(context, 2);
                dialog.setTitleText(context.getResources().getString(R.string.success));
                dialog.setContentText(message);
                dialog.setConfirmText(context.getResources().getString(R.string.ok));
                dialog.setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onClick(MessageDialog dialog) {
                        dialog.closeDialog();
                        startActivity(new Intent(context, IPayTabsActivity.class));
                        ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                        ((Activity) context).finish();

                    }
                });
            } else {
                // Any other status, or a flag other than "0" or "1", shows the message with no
                // confirm listener, so the user stays on the form.
                dialog = new MessageDialog(context, 3);
                dialog.setTitleText(context.getResources().getString(R.string.oops));
                dialog.setContentText(message);
            }
            // Each branch assigns dialog, so it is never null when shown here.
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }

    }


    /**
     * The isShowing check makes repeated calls harmless, and hideProgress works the same way when
     * nothing is showing.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public final void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
