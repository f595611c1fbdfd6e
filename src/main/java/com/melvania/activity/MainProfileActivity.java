/*
 * Shows and edits the signed-in user's profile. onCreate fills the fields from SessionStore and
 * leaves the user name and number boxes disabled. Pressing the register button runs the four
 * validators in order and, when all pass, submitProfile posts the trimmed names, email and date of
 * birth with the session API token. Every network reply comes back through onResult, because the
 * activity passes itself as responseListener. An UPDATE result triggers requestProfileUpdate,
 * which logs in again with the stored credentials, and a SUCCESS result copies the session values
 * back into the fields.
 */
package com.melvania.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.melvania.R;
import com.google.android.material.textfield.TextInputLayout;

import app.session.SessionStore;
import app.api.LoginHandler;
import app.api.UpdateStatusHandler;
import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import com.crashlytics.android.Crashlytics;
import app.listener.ActionCallback;
import app.listener.ResponseListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class MainProfileActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = MainProfileActivity.class.getSimpleName();
    public EditText emailField;
    public EditText usernameField;
    public EditText firstNameField;
    public EditText lastNameField;
    public EditText numberField;
    public EditText dobField;
    public ProgressDialog progressDialog;
    public Toolbar toolbar;
    public Context context;
    /**
     * Used only by validateDob, and only for trimmed dates of ten or more characters.
     */
    public AppInitializer dateValidator;
    /**
     * Holds this activity so the request handlers can call onResult. It is set in onCreate before
     * any request can be sent.
     */
    public ResponseListener responseListener;
    public SessionStore session;
    /**
     * Read from the shared AppConfig.progressDialogDmr in onCreate and may be null, so onResult
     * checks it before use.
     */
    public ActionCallback profileCallback;
    public TextInputLayout firstNameLayout;
    public TextInputLayout lastNameLayout;
    public TextInputLayout emailLayout;
    public TextInputLayout dobLayout;


    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Switches the window to always show the soft keyboard only when the view actually took focus.
     * This overrides the always-hidden mode that onCreate sets.
     */
    public final void focusAndShowKeyboard(View v) {
        if (v.requestFocus())
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    @Override
    public void onResult(String TAGS, String msg) {

        // Dismisses the progress dialog first, whatever the tag, so the spinner never stays over
        // the result dialog.
        try {
            hideProgress();
            SweetAlertDialog messageDialog;

            // The tag is compared by calling equals on TAGS, so a null tag throws and lands in the
            // catch, which logs it and shows no dialog.
            if (TAGS.equals("UPDATE")) {

                // After a profile update the session is refreshed by logging in again. That login
                // reports back into this same method through responseListener, while the dialog
                // built here shows the update message.
                requestProfileUpdate();
                messageDialog = new SweetAlertDialog(context, 2);
                messageDialog.setTitleText(getString(R.string.success));
                messageDialog.setContentText(msg);

            } else if (TAGS.equals("SUCCESS")) {

                // SUCCESS only refreshes the editable fields from SessionStore and notifies
                // profileCallback. The return skips the shared show call, so no dialog appears for
                // this case.
                emailField.setText(session.getUserEmail());
                firstNameField.setText(session.getFirstName());
                lastNameField.setText(session.getLastName());
                dobField.setText(session.getDateOfBirth());


                if (profileCallback != null) {
                    profileCallback.onAction(session, null, "1", "2");
                }

                return;

            } else if (TAGS.equals("FAILED")) {

                messageDialog = new SweetAlertDialog(context, 1);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(msg);

            } else if (TAGS.equals("ERROR")) {

                messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(msg);

            } else {

                // Any unrecognised tag is shown the same way as ERROR, with the same dialog type
                // and the server's message.
                messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(msg);

            }

            messageDialog.show();

        } catch (Exception e) {

            // Exceptions are reported to Crashlytics under the class tag and not rethrown, so a
            // failure here leaves the screen as it was.
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();

        }

    }

    /**
     * Guarded by isShowing, so calling it when nothing is shown does nothing. progressDialog must
     * already have been built by onCreate.
     */
    public final void hideProgress() {
        if (progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
    }

    /**
     * Shows the dialog only when it is hidden, so a second call in a row has no effect.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing()) {

            progressDialog.show();
        }
    }

    /**
     * Re-authenticates with the credentials, device id and registration id kept in SessionStore.
     * The username and password are sent both as arguments and inside params. No progress dialog
     * is shown, and when offline it only warns.
     */
    public final void requestProfileUpdate() {

        try {

            if (NetworkUtils.ConnectivityChecker.isConnected(context)) {


                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.uidKey, session.getUserName());
                params.put(AppConfig.pwdKey, session.getUserPassword());
                params.put(AppConfig.ipKey, session.getDeviceId());
                params.put(AppConfig.regIdKey, session.getRegId());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                LoginHandler.getInstance(context).login(responseListener, session.getUserName(), session.getUserPassword(),
                        true, AppConfig.loginUrl, params);

            } else {

                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();

            }

        } catch (Exception e) {

            Crashlytics.log(TAG);
            Crashlytics.logException(e);

        }


    }

    @Override
    public void onClick(View view) {

        // Only the register button is handled. The empty if-else chain short-circuits, so only the
        // first invalid field gets an error and focus. Later fields keep any error they showed
        // earlier until they are validated again.
        switch (view.getId()) {

            case R.id.btn_reg:

                if (!validateFirstName()) {

                } else if (!validateLastName()) {

                } else if (!validateEmail()) {

                } else if (!validateDob()) {

                } else {

                    submitProfile();
                }

                break;


        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The keyboard starts hidden even though this is a form. focusAndShowKeyboard turns it on
        // later for an invalid field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_mainprofile);
        // Both context and responseListener point at this activity. They must be set before any
        // request method runs, since the dialogs and handlers use them.
        context = this;
        responseListener = this;

        profileCallback = AppConfig.progressDialogDmr;
        session = new SessionStore(getApplicationContext());
        dateValidator = new AppInitializer(getApplicationContext());

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprofile);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.profile));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        final TextInputLayout userNameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
        final TextInputLayout numberLayout = (TextInputLayout) findViewById(R.id.input_layout_number);
        emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
        firstNameLayout = (TextInputLayout) findViewById(R.id.input_layout_first);
        lastNameLayout = (TextInputLayout) findViewById(R.id.input_layout_last);
        dobLayout = (TextInputLayout) findViewById(R.id.input_layout_dbo);
        usernameField = (EditText) findViewById(R.id.input_username);
        // The user name box is read-only: it is disabled, has no cursor and is filled from the
        // session.
        usernameField.setEnabled(false);
        usernameField.setCursorVisible(false);
        usernameField.setText(session.getUserName());

        numberField = (EditText) findViewById(R.id.input_number);
        numberField.setCursorVisible(false);
        numberField.setEnabled(false);
        // The number box is read-only too and is filled with session.getUserName(), the same value
        // as the user name box.
        numberField.setText(session.getUserName());

        emailField = (EditText) findViewById(R.id.input_email);
        emailField.setText(session.getUserEmail());

        firstNameField = (EditText) findViewById(R.id.input_first);
        firstNameField.setText(session.getFirstName());
        lastNameField = (EditText) findViewById(R.id.input_last);
        lastNameField.setText(session.getLastName());
        dobField = (EditText) findViewById(R.id.input_dbo);
        dobField.setText(session.getDateOfBirth());


        // Only the register button is wired to onClick. The toolbar's back arrow has its own
        // listener above.
        findViewById(R.id.btn_reg).setOnClickListener(this);


    }

    /**
     * Each field is trimmed before sending, so "  Ann " is posted as "Ann". The progress dialog
     * stays up until onResult hides it. When offline, a warning dialog appears instead and no
     * request is made.
     */
    public final void submitProfile() {

        try {
            if (NetworkUtils.ConnectivityChecker.isConnected(getApplicationContext())) {

                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.firstNameKey, firstNameField.getText().toString().trim());
                params.put(AppConfig.lastNameKey, lastNameField.getText().toString().trim());
                params.put(AppConfig.emailKey, emailField.getText().toString().trim());
                params.put(AppConfig.dobKey, dobField.getText().toString().trim());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                UpdateStatusHandler.getInstance(getApplicationContext()).sendUpdateRequest(responseListener, AppConfig.updateProfileUrl, params);

            } else {
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
            }

        } catch (Exception e) {

            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            // Exceptions always go to Crashlytics, but they reach logcat only when
            // AppConfig.offlineMode is set.
            if (AppConfig.offlineMode) {
                Log.e(TAG, e.toString());
            }
        }

    }

    /**
     * There are three outcomes by trimmed length. An empty field gets the empty-date error. One to
     * nine characters gets the format error without calling the validator, for example "1/2/1990"
     * with eight. Ten or more, for example "01/02/1990", goes to dateValidator.isValidDate, and
     * the error is cleared only if that accepts it.
     */
    public final boolean validateDob() {
        if (dobField.getText().toString().trim().length() < 1) {
            dobLayout.setError(getString(R.string.err_msg_date));
            focusAndShowKeyboard(dobField);
            return false;

        } else if (dobField.getText().toString().trim().length() > 9) {
            if (dateValidator.isValidDate(dobField.getText().toString().trim())) {

                dobLayout.setErrorEnabled(false);
                return true;

            } else {

                dobLayout.setError(getString(R.string.err_msg_datedob));
                focusAndShowKeyboard(dobField);
                return false;

            }

        } else {

            dobLayout.setError(getString(R.string.err_msg_datedob));
            focusAndShowKeyboard(dobField);
            return false;
        }


    }

    public final boolean validateEmail() {
        String email = emailField.getText().toString().trim();

        // Errors are set on the TextInputLayout, not the EditText. A valid value calls
        // setErrorEnabled(false), which also removes an earlier message.
        if (email.isEmpty() || !isValidEmail(email)) {
            emailLayout.setError(getString(R.string.err_v_msg_email));
            focusAndShowKeyboard(emailField);
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }

        return true;
    }

    public final boolean validateFirstName() {

        // A name of only whitespace trims to length zero and is rejected like an empty field.
        if (firstNameField.getText().toString().trim().length() < 1) {
            firstNameLayout.setError(getString(R.string.err_msg_firsttname));
            focusAndShowKeyboard(firstNameField);
            return false;
        } else {
            firstNameLayout.setErrorEnabled(false);
        }

        return true;
    }


    public final boolean validateLastName() {

        // Same rule as validateFirstName, applied to the last name with its own error message.
        if (lastNameField.getText().toString().trim().length() < 1) {
            lastNameLayout.setError(getString(R.string.err_msg_lastname));
            focusAndShowKeyboard(lastNameField);
            return false;
        } else {
            lastNameLayout.setErrorEnabled(false);
        }

        return true;
    }


}
