/*
 * Looks up a customer for Eko transfers in steps chosen by which input layouts are visible. A
 * customer number is looked up first. An unregistered answer shows a name field for creating the
 * customer, an OTP answer shows an OTP field for verifying it, and success hides both and builds
 * three tabs on the pager. Every step goes through sendRequest, which uses OtpStatusHandler for
 * creation and ApiClient otherwise, and each answer lands in onResult. A ten-digit customer id
 * held in the session starts the lookup on open.
 */
package com.melvania.ekodmr.eko;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.plans.adapters.PlanPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.melvania.R;

import app.addbeneficiary.AddBeneficiaryFragment;
import app.addbeneficiary.BeneficiariesFragment;
import app.addbeneficiary.TransactionsFragment;
import app.listener.ResponseListener;
import app.network.handler.ApiClient;
import app.network.handler.OtpStatusHandler;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;
import crash.report.ErrorLogger;
import dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Eko home: finds the customer (sender) by mobile number, or registers and verifies one with
 * the OTP texted to it, then hosts the Eko tabs (recipients, add a recipient, history). Started
 * again to reload after a recipient is added or deleted.
 */
public class AddBeneMain extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = AddBeneMain.class.getSimpleName();

    public Context context;
    public ProgressDialog progressDialog;
    public SessionStore session;
    /**
     * Set to this activity so both handlers report to onResult.
     */
    public ResponseListener responseListener;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TextView limitView;
    public EditText customerInput, nameInput, otpInput;
    public TextInputLayout customerLayout, nameLayout, otpLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; the keyboard stays hidden on open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ekomain);
        context = this;
        responseListener = this;
        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.eko_title));
        setSupportActionBar(toolbar);
        customerLayout = (TextInputLayout) findViewById(R.id.input_layout_customer);
        customerInput = (EditText) findViewById(R.id.input_customer);
        nameLayout = (TextInputLayout) findViewById(R.id.input_layout_customer_name);
        nameInput = (EditText) findViewById(R.id.input_customer_name);
        otpLayout = (TextInputLayout) findViewById(R.id.input_layout_otp);
        otpInput = (EditText) findViewById(R.id.input_otp);
        limitView = (TextView) findViewById(R.id.limit);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        findViewById(R.id.btn_customer).setOnClickListener(this);

        // The customer chosen last is loaded again (after an add or a delete).
        if (session.getCustomerId().matches("[0-9]{10}")) {
            customerInput.setText(session.getCustomerId());
            // sendRequest reads the number back from customerInput, so the text must be set before
            // this call. A stored id must be exactly ten digits to match; any other value leaves
            // the form waiting for a click.
            sendRequest(AppConfig.ekoGetCustomersUrl, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            String customer = customerInput.getText().toString().trim();
            // Only length is checked. Empty gets the first message, 1 to 9 characters get the
            // second, and 10 or more go on, so an 11-character entry is sent as typed.
            if (customer.length() < 1) {
                customerLayout.setError(getString(R.string.err_msg_usernamep));
            } else if (customer.length() <= 9) {
                customerLayout.setError(getString(R.string.err_v_msg_usernamep));
            } else if (otpLayout.getVisibility() == View.VISIBLE) {
                if (otpInput.getText().toString().trim().length() < 1) {
                    otpLayout.setError(getString(R.string.err_msg_otp));
                } else {
                    sendRequest(AppConfig.ekoVerificationUrl, AppConfig.otpKey, otpInput.getText().toString().trim());
                }
            } else if (nameLayout.getVisibility() == View.VISIBLE) {
                if (nameInput.getText().toString().trim().length() < 1) {
                    nameLayout.setError(getString(R.string.err_msg_name));
                } else {
                    sendRequest(AppConfig.ekoCreateCustomerUrl, AppConfig.nameKey, nameInput.getText().toString().trim());
                }
            } else {
                // With neither extra field shown, the click is a plain lookup, the same request
                // onCreate sends.
                sendRequest(AppConfig.ekoGetCustomersUrl, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
    }

    /** Posts the customer step: GetCustomers, CreateCustomer (name) or Verification (otp). */
    public final void sendRequest(String url, String key, String value) {
        if (NetworkUtils.connectivityChecker.isConnected(context)) {
            progressDialog.setMessage(AppConfig.pleaseWaitText);
            if (!progressDialog.isShowing()) progressDialog.show();
            Map<String, String> params = new HashMap<String, String>();
            params.put(AppConfig.apiTokenKey, session.getUserApiToken());
            // The customer number is read from the field again at each step, so an edit between
            // steps sends the new number along with the name or OTP.
            params.put(AppConfig.custIdKey, customerInput.getText().toString().trim());
            // key is null only for the lookup; otherwise the pair adds the name or the OTP.
            if (key != null) params.put(key, value);
            params.put(AppConfig.formatKey, AppConfig.jsonKey);
            // Creation is the only url sent through OtpStatusHandler; lookup and verification use
            // ApiClient. The match uses equals, so the caller must pass
            // AppConfig.ekoCreateCustomerUrl itself.
            if (url.equals(AppConfig.ekoCreateCustomerUrl)) {
                OtpStatusHandler.getInstance(context).sendRequest(responseListener, url, params);
            } else {
                ApiClient.getInstance(context).sendRequest(responseListener, url, params);
            }
        } else {
            MessageDialog dialog = new MessageDialog(context, 3);
            dialog.setTitleText(getString(R.string.oops));
            dialog.setContentText(getString(R.string.network_conn));
            dialog.show();
        }
    }

    @Override
    public void onResult(String status, String message) {
        try {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            // Any answer clears an error message left on the customer number by an earlier click.
            customerLayout.setErrorEnabled(false);
            if (status.equals("0")) {
                // The customer is found or verified: ApiClient has kept it, its recipients and the banks.
                if (viewPager.getAdapter() != null) {
                    // An adapter on the pager means the tabs already exist, so the activity is
                    // recreated instead of getting a second adapter. onCreate then runs again and
                    // looks the customer up afresh if the session holds a ten-digit id.
                    recreate();
                    return;
                }
                nameLayout.setVisibility(View.GONE);
                otpLayout.setVisibility(View.GONE);
                // The limit shown is whatever value the session holds at this moment.
                limitView.setText(getString(R.string.eko_limit, session.getEkoLimit()));
                // Fragments and titles are paired by position: recipients, add recipient, history.
                List<Fragment> fragments = new ArrayList<>();
                ArrayList<String> titles = new ArrayList<>();
                fragments.add(new BeneficiariesFragment());
                titles.add(getString(R.string.icon_BenList));
                fragments.add(new AddBeneficiaryFragment());
                titles.add(getString(R.string.eko_add));
                fragments.add(new TransactionsFragment());
                titles.add(getString(R.string.imps_trans));
                viewPager.setAdapter(new PlanPagerAdapter(this, getSupportFragmentManager(), fragments, titles));
                tabLayout.setupWithViewPager(viewPager);
            } else if (status.equals("463")) {
                // Not registered yet: ask for the name.
                nameLayout.setVisibility(View.VISIBLE);
                showMessage(message);
            } else if (status.equals("OTP")) {
                // Showing the OTP field switches the next click to verification; the name field
                // keeps its visibility.
                otpLayout.setVisibility(View.VISIBLE);
                showMessage(message);
            } else {
                // Any other status shows the server's message as an error and leaves the form as
                // it was.
                MessageDialog dialog = new MessageDialog(context, 1);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
    }

    public final void showMessage(String message) {
        // Used for the informational prompts of the name and OTP steps.
        MessageDialog dialog = new MessageDialog(context, 0);
        dialog.setTitleText(getString(R.string.eko_title));
        dialog.setContentText(message);
        dialog.show();
    }
}
