/*
 * An Android screen for creating a downline user. It builds a list of allowed roles from session
 * flags, shares that list through AppData.roles, and fills a role spinner that has a hint entry at
 * position zero. Picking a role sets userType and the package id. The package id comes either from
 * a preset in the session, which hides the package picker, or from a server fetch whose "PK" reply
 * in onResult rebuilds the package spinner from AppData.packages. The add button runs the
 * validators and posts the form only when all pass. Each request shows the progress dialog, and
 * onResult dismisses it first.
 */
package com.melvania.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melvania.R;
import com.google.android.material.textfield.TextInputLayout;

import config.AppConfig;
import config.NetworkUtils;
import app.session.SessionStore;
import app.core.request.CreateUserRequest;
import app.core.request.PackageListRequest;
import crash.report.ErrorLogger;
import app.listener.ResponseListener;
import app.core.model.SpinnerItem;
import app.core.data.AppData;
import dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click handler and its own ResponseListener, so replies from both network
 * requests arrive in onResult on this instance.
 */
public class CreateUserActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    /**
     * Label passed to ErrorLogger.log before every logged exception.
     */
    private static final String TAG = CreateUserActivity.class.getSimpleName();
    /**
     * Set to this in onCreate and used to build dialogs, adapters and requests.
     */
    private Context context;
    private Toolbar toolbar;

    static {
        // Allow vector drawables to be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Fails while selectedRoleLabel still equals the hint text, meaning no role has been picked or
     * the hint was picked again, and shows a dialog asking for a user type. Any exception also
     * returns false after being logged.
     */
    private boolean validateUserType() {
        try {
            if (selectedRoleLabel.equals(defaultRoleHint)) {
                MessageDialog messageDialog = new MessageDialog(context,
                        3);
                messageDialog.setTitleText(context.getResources().getString(
                        R.string.oops));
                messageDialog.setContentText(context.getResources().getString(
                        R.string.select_user_type));
                messageDialog.show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }

    // Validate for number
    private boolean validateNumber() {
        try {
            // Trimmed length 0 gives the "required" error and lengths 1 to 9 give the "invalid"
            // error, so at least 10 characters are needed; for example " 9876543210 " trims to 10
            // and passes. Only length is checked here.
            if (numberInput.getText().toString().trim().length() < 1) {
                numberLayout.setError(getString(R.string.err_msg_numberp));
                focusView(numberInput);
                return false;
            } else if (numberInput.getText().toString().trim().length() <= 9) {
                numberLayout.setError(getString(R.string.err_v_msg_numberp));
                focusView(numberInput);
                return false;
            } else {
                // Clears any error text left on the layout from an earlier failed attempt.
                numberLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }

    // Validate name
    private boolean validateFirstName() {
        try {

            // Whitespace-only input trims to length 0 and is rejected like an empty field.
            if (firstNameInput.getText().toString().trim().length() < 1) {
                firstNameLayout.setError(getString(R.string.err_msg_username));
                focusView(firstNameInput);
                return false;
            } else {
                firstNameLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }

    // Validate address
    private boolean validateAddress() {
        try {
            // Same rule as the name field: the trimmed address must not be empty.
            if (addressInput.getText().toString().trim().length() < 1) {
                addressLayout.setError(getString(R.string.err_msg_address));
                focusView(addressInput);
                return false;
            } else {
                addressLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Forces the soft keyboard to show, but only if the view really took focus; onCreate starts
     * the window with the keyboard hidden.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    //Validate package
    private boolean validatePackage() {
        try {
            //Validate package.
            if (selectedPackageId.length() == 0 || selectedPackageId.equals("") || selectedPackageId.equals("null")) {
                MessageDialog messageDialog = new MessageDialog(context,
                        3);
                messageDialog.setTitleText(context.getResources().getString(
                        R.string.oops));
                messageDialog.setContentText(context.getResources().getString(
                        R.string.select_package));
                messageDialog.show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Email and username are read and sent but have no validator of their own.
     */
    private EditText usernameInput,firstNameInput, addressInput, emailInput, numberInput;
    private TextInputLayout usernameLayout, firstNameLayout, addressLayout, numberLayout;
    private ResponseListener callback;
    private ProgressDialog progressDialog;
    private SessionStore session;
    /**
     * Role key sent to the server. It is replaced on every role selection, with the empty string
     * when the hint is chosen.
     */
    private String userType = "Vendor";

    private LinearLayout roleLayout;
    private LinearLayout packageLayout;
    /**
     * Inserted at index 0 of the role list and compared by value, both in validateUserType and in
     * the role listener.
     */
    private final String defaultRoleHint = "Select User Type";
    private String selectedRoleLabel = defaultRoleHint;
    private ArrayList<String> roleNames;
    private Spinner roleSpinner;


    /**
     * Filled from a session preset, from the package spinner, or cleared to empty just before a
     * package fetch.
     */
    private String selectedPackageId = "";

    /**
     * Placed at index 0 of the package list. It matches no package label, so selecting it leaves
     * selectedPackageId unchanged.
     */
    private String defaultPackageHint = "Select Package";
    private ArrayList<String> packageNames;
    private Spinner packageSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard closed on entry; focusView reopens it only for a field that fails
        // validation.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_createuser);

        context = this;
        // Passed to both requests so that their results come back to onResult.
        callback = this;

        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot close it while a request is running; only
        // dismissProgress closes it.
        progressDialog.setCancelable(false);


        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.add_user));
        setSupportActionBar(toolbar);


        // Session class instance
        session = new SessionStore(getApplicationContext());
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        CoordinatorLayout coordinatorLayout = findViewById(
                R.id.coordinator);

        usernameLayout = findViewById(
                R.id.input_layout_username);
        usernameInput = findViewById(R.id.input_username);

        firstNameLayout = findViewById(
                R.id.input_layout_first);
        firstNameInput = findViewById(R.id.input_first);

        numberLayout = findViewById(
                R.id.input_layout_number);
        numberInput = findViewById(R.id.input_number);

        addressLayout = findViewById(
                R.id.input_layout_address);
        addressInput = findViewById(R.id.input_address);

        TextInputLayout emailLayout = findViewById(
                R.id.input_layout_email);
        emailInput = findViewById(R.id.input_email);

        roleLayout = findViewById(R.id.hide_view_role);
        roleSpinner = findViewById(R.id.role);

        packageLayout = findViewById(R.id.hide_view);
        packageSpinner = findViewById(R.id.packages);

        // Each pair holds a key sent as the role and a label shown in the spinner. Each flag is
        // tested against the exact text "true", and entries are added in the order super, master,
        // distributor, retailer.
        List<SpinnerItem> dealerobjectList = new ArrayList<SpinnerItem>();
        if(session.getAllowSuperDealer().equals("true")){
            SpinnerItem model = new SpinnerItem("SDealer", "Super Distributor");
            dealerobjectList.add(model);
        }
        if(session.getAllowMasterDealer().equals("true")){
            SpinnerItem model = new SpinnerItem("MDealer", "Master Distributor");
            dealerobjectList.add(model);
        }
        if(session.getAllowDealer().equals("true")){
            SpinnerItem model = new SpinnerItem("Dealer", "Distributor");
            dealerobjectList.add(model);
        }
        if(session.getAllowVendor().equals("true")){
            SpinnerItem model = new SpinnerItem("Vendor", "Retailer");
            dealerobjectList.add(model);
        }

        // The role views are hidden only when all four flags are exactly "false". Any other mix of
        // values keeps them visible even if the list stays empty.
        if ((session.getAllowSuperDealer().equals("false")) && (session.getAllowMasterDealer().equals("false")) &&
                (session.getAllowDealer().equals("false")) && (session.getAllowVendor().equals("false"))) {
            roleLayout.setVisibility(View.GONE);
            roleSpinner.setVisibility(View.GONE);
        }
        // Shared static list read by populateRoleSpinner and by the role listener to turn a label
        // back into its key.
        AppData.roles = dealerobjectList;


        // Does nothing when no role was allowed, so the spinner then has no adapter.
        populateRoleSpinner();

        roleSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> arg0,
                                               View arg1, int position, long id) {
                        try {

                            //Getting the role.
                            selectedRoleLabel = roleSpinner
                                    .getSelectedItem().toString();

                            // Choosing the hint empties userType, so validateUserType will still
                            // block the submit.
                            if (selectedRoleLabel == null
                                    || selectedRoleLabel
                                    .equals(defaultRoleHint)) {
                                userType = "";
                            } else {
                                if (AppData.roles != null
                                        && AppData.roles.size() > 0) {
                                    // Maps the chosen label back to its key; for example
                                    // "Distributor" becomes "Dealer".
                                    for (int i = 0; i < AppData.roles
                                            .size(); i++) {
                                        if (AppData.roles.get(i).getLabel()
                                                .equals(selectedRoleLabel)) {
                                            userType = AppData.roles.get(i).getKey();

                                            //Requesting packages based on role.
                                            if (userType.equals("MDealer")) {
                                                // A non-empty preset in the session that is not
                                                // "null" fixes the package for this role. The picker
                                                // is hidden and continue skips the clear and fetch
                                                // below, so the preset id stays in
                                                // selectedPackageId.
                                                if (session.getDownlineMasterDistPackage().equals("null") || session.getDownlineMasterDistPackage().length() == 0) {
                                                    packageLayout.setVisibility(View.VISIBLE);
                                                } else {
                                                    packageLayout.setVisibility(View.GONE);
                                                    selectedPackageId = session.getDownlineMasterDistPackage();
                                                    continue;
                                                }
                                            } else if (userType.equals("Dealer")) {
                                                //Requesting packages.
                                                if (session.getDownlineDistributorPackage().equals("null") || session.getDownlineDistributorPackage().length() == 0) {
                                                    packageLayout.setVisibility(View.VISIBLE);
                                                } else {
                                                    packageLayout.setVisibility(View.GONE);
                                                    selectedPackageId = session.getDownlineDistributorPackage();
                                                    continue;
                                                }
                                            } else if (userType.equals("Vendor")) {
                                                //Requesting packages.
                                                if (session.getDownlineRetailerPackage().equals("null") || session.getDownlineRetailerPackage().length() == 0) {
                                                    packageLayout.setVisibility(View.VISIBLE);
                                                } else {
                                                    packageLayout.setVisibility(View.GONE);
                                                    selectedPackageId = session.getDownlineRetailerPackage();
                                                    continue;
                                                }
                                            } else {
                                                packageLayout.setVisibility(View.VISIBLE);
                                            }
                                            // Clears the previous role's package before the fetch,
                                            // so nothing is submitted until a package is chosen
                                            // from the new list.
                                            selectedPackageId = "";
                                            fetchPackages();
                                        }
                                    }
                                } else {
                                    userType = "";
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogger
                                    .log(TAG);
                            ErrorLogger.logException(e);
                        }
                    }

                    public void onNothingSelected(
                            AdapterView<?> arg0) {
                    }
                });

        packageSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView,
                                               View arg1, int position, long id) {
                        try {
                            // The selected label is matched by text against AppData.packages to
                            // find its id.
                            String selectedPackageLabel = packageSpinner.getSelectedItem().toString();
                            if (selectedPackageLabel == null
                                    || selectedPackageLabel.length() <= 0) {
                                selectedPackageId = "";
                            } else {
                                if (AppData.packages != null
                                        && AppData.packages.size() > 0) {
                                    for (int i = 0; i < AppData.packages
                                            .size(); i++) {
                                        // There is no break, so if two packages share a label, the
                                        // last one in the list supplies the id.
                                        if (AppData.packages.get(i)
                                                .getLabel().equals(selectedPackageLabel)) {
                                            selectedPackageId = AppData.packages.get(i).getKey();
                                        }
                                    }
                                } else {
                                    // With no package list loaded, no id can be resolved.
                                    selectedPackageId = "";
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogger
                                    .log(TAG);
                            ErrorLogger.logException(e);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        // Add user button
        Button updateButton = findViewById(R.id.btn_add);

        // Add user button click event
        updateButton.setOnClickListener(this);
    }

    /**
     * The dialog is dismissed first so it closes for every reply. "PK" means packages arrived.
     * "FAILED" and "ERROR" show the server's message, and any other code shows a generic server
     * error. A null code throws and is only logged.
     */
    @Override
    public void onResult(String code, String message) {
        try {
            dismissProgress();
            if (code.equals("PK")) {
                populatePackageSpinner();
            } else if (code.equals("SUCCESS")) {
                MessageDialog messageDialog = new MessageDialog(context,
                        2);
                messageDialog.setTitleText(getString(R.string.success));
                messageDialog.setContentText(message);
                messageDialog.show();
                //Refreshing spinners.
                populatePackageSpinner();
                populateRoleSpinner();


                //Re-Initializing views.
                usernameInput.setText("");
                firstNameInput.setText("");
                numberInput.setText("");
                addressInput.setText("");
                emailInput.setText("");
                packageLayout.setVisibility(View.GONE);


            } else if (code.equals("FAILED")) {
                MessageDialog messageDialog = new MessageDialog(context,
                        3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(message);
                messageDialog.show();
            } else if (code.equals("ERROR")) {
                MessageDialog messageDialog = new MessageDialog(context,
                        3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(message);
                messageDialog.show();
            } else {
                MessageDialog messageDialog = new MessageDialog(context,
                        3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.server));
                messageDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
    }

    /**
     * Sends nothing and shows no progress when offline, and a connection dialog appears instead.
     * Otherwise the form values go to the create-user endpoint and the reply reaches onResult.
     */
    private void sendCreateUserRequest(String roleValue, String packageValue,String username, String firstnameValue, String numberValue,
                                     String addressValue, String emailValue) {
        try {
            if (NetworkUtils.ConnectivityChecker
                    .isConnected(context)) {
                progressDialog
                        .setMessage(AppConfig.pleaseWaitText);
                showProgress();

                // Http request parameters
                Map<String, String> parameters = new HashMap<String, String>();
                // The session's API token authenticates the request; the other keys come from
                // AppConfig.
                parameters.put(AppConfig.apiTokenKey, session.getUserApiToken());
                parameters.put(AppConfig.roleKey, roleValue);
                parameters.put(AppConfig.packageIdKey, packageValue);
                parameters.put(AppConfig.usernameKey, username);
                parameters.put(AppConfig.emailKey, emailValue);
                parameters.put(AppConfig.addressKey, addressValue);
                parameters.put(AppConfig.mobileKey, numberValue);
                parameters.put(AppConfig.nameKey, firstnameValue);
                // Requests the reply in JSON format.
                parameters.put(AppConfig.formatKey, AppConfig.jsonKey);

                // Send request
                CreateUserRequest.getInstance(context)
                        .sendRequest(callback,
                                AppConfig.createUserUrl, parameters);

            } else {
                MessageDialog messageDialog = new MessageDialog(context,
                        3);
                messageDialog
                        .setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Only the token and format are sent; the package list does not depend on the chosen role.
     * onResult handles the reply under the code "PK".
     */
    private void fetchPackages() {
        try {
            if (NetworkUtils.ConnectivityChecker
                    .isConnected(context)) {
                progressDialog
                        .setMessage(AppConfig.pleaseWaitText);
                showProgress();

                // Http request parameters
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put(AppConfig.apiTokenKey, session.getUserApiToken());
                parameters.put(AppConfig.formatKey, AppConfig.jsonKey);

                // Send request
                PackageListRequest.getInstance(context)
                        .sendRequest(callback,
                                AppConfig.packagesUrl, parameters);

            } else {
                MessageDialog messageDialog = new MessageDialog(context,
                        3);
                messageDialog
                        .setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Guarded so that calling it while the dialog is already open has no effect.
     */
    private void showProgress() {
        if (!progressDialog
                .isShowing()) {
            progressDialog.show();
        }
    }


    /**
     * Guarded so that onResult can call it even when no dialog was shown.
     */
    private void dismissProgress() {
        if (progressDialog
                .isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the label list with the hint at index 0 and role i at index i + 1; for example two
     * roles give [hint, Distributor, Retailer]. An empty or null role list leaves the current
     * adapter as it is. Exceptions are only printed, not sent to ErrorLogger.
     */
    private void populateRoleSpinner() {
        try {
            if (context != null && AppData.roles != null
                    && AppData.roles.size() > 0) {
                roleNames = new ArrayList<String>();
                roleNames.add(0, defaultRoleHint);
                for (int i = 0, id = 1; i < AppData.roles.size(); i++, id++) {
                    roleNames.add(id, AppData.roles.get(i).getLabel());
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                        context, android.R.layout.simple_list_item_single_choice,
                        roleNames);
                dataAdapter
                        .setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                roleSpinner.setAdapter(dataAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as the role list, built from AppData.packages with defaultPackageHint at index
     * 0. An empty list keeps the old adapter.
     */
    private void populatePackageSpinner() {
        try {
            if (context != null && AppData.packages != null
                    && AppData.packages.size() > 0) {
                packageNames = new ArrayList<String>();
                packageNames.add(0, defaultPackageHint);
                for (int i = 0, id = 1; i < AppData.packages.size(); i++, id++) {
                    packageNames.add(id, AppData.packages.get(i).getLabel());
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                        context, android.R.layout.simple_list_item_single_choice,
                        packageNames);
                dataAdapter
                        .setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                packageSpinner.setAdapter(dataAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The checks are joined with && and short-circuit, so only the first failing check shows its
     * error or dialog. The order is role, package, first name, number, address. The package checks
     * pass silently when a session preset filled the id. Trimmed values are sent.
     */
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_add) {
                // Checking for validation
                try {
                    if(userType != null && validateUserType() && selectedPackageId != null && validatePackage() && validateFirstName() && validateNumber() && validateAddress()){
                            sendCreateUserRequest(userType, selectedPackageId, usernameInput.getText().toString().trim(), firstNameInput.getText().toString().trim(), numberInput.getText().toString().trim(), addressInput.getText().toString().trim(), emailInput.getText().toString().trim());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
    }
}
