package com.melvania.spdmr.sptransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melvania.R;
import com.google.android.material.textfield.TextInputLayout;

import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import app.session.SessionStore;
import app.payment.remote.ReferenceStatusHandler;
import com.crashlytics.android.Crashlytics;
import app.listener.ResponseListener;
import dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

public class SPCustomerRegisterActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = SPCustomerRegisterActivity.class.getSimpleName();

    public Toolbar toolbar;
    public TextInputLayout customerNoLayout, firstNameLayout, lastNameLayout;
    public EditText customerNoInput, firstNameInput, lastNameInput;

    public Context context;

    public ProgressDialog progressDialog;

    public SessionStore userSession;

    public ResponseListener responseListener;

    public final void requestFocusAndShowKeyboard(View input){
        if (input.requestFocus()){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onResult(String response, String message) {
        try{
            // Dismiss progress dialog.
            dismissProgress();
            if (response.equals("23")){
                Intent otcIntent = new Intent(SPCustomerRegisterActivity.this, SPOTCActivity.class);
                otcIntent.putExtra(AppConfig.otcLabel,message);
                otcIntent.putExtra(AppConfig.ifscLabel,"");
                otcIntent.putExtra(AppConfig.custLabel,customerNoInput.getText().toString().trim());
                startActivity(otcIntent);
                finish();
                overridePendingTransition(R.anim.slide_right,R.anim.abc_anim);
            }else if (response.equals("ERROR")){
                // Display error dialog.
                MessageDialog dialog = new MessageDialog(context,3);
                dialog.setTitle(getString(R.string.oops));
                dialog.setMessage(message);
                dialog.show();
            }else {
                // Display error dialog.
                MessageDialog dialog = new MessageDialog(context,3);
                dialog.setTitle(getString(R.string.oops));
                dialog.setMessage(message);
                dialog.show();
            }
        } catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public final void registerCustomer(String customerNo, String firstName, String lastName) {
        try{
            // Check for network connectivity.
            if (NetworkUtils.Companion.isOnline(context)) {
                // Display a progress dialog box.
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                // Initialize request parameters map.
                Map<String, String> data = new HashMap<>();
                data.put(AppConfig.apiTokenKey,userSession.getUserApiToken());
                data.put(AppConfig.sessionKey,"d"+System.currentTimeMillis());
                data.put(AppConfig.numberKey,customerNo);
                data.put(AppConfig.firstNameKey2,firstName);
                data.put(AppConfig.lastNameKey2,lastName);
                data.put(AppConfig.formatKey,AppConfig.jsonKey);

                // Call the customer registration handler to send the request.
                ReferenceStatusHandler handler =  ReferenceStatusHandler.getInstance(context);
                handler.sendRequest(responseListener,AppConfig.spaisaRegisterCustomerUrl,data);
            }else {
                // Display error dialog.
                MessageDialog dialog = new MessageDialog(context,3);
                dialog.setTitle(getString(R.string.oops));
                dialog.setMessage(getString(R.string.network_conn));
                dialog.show();
            }
        }catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     *  Dismisses the progress dialog when it is open.
     */
    public final void dismissProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     *  Displays the progress dialog when it is closed.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    /**
     *  Validates a user's entry when the user input a customer number.
     */
    public final boolean validateCustomerNo(){
        try{
            // Check if a user's entry is empty.
            if (customerNoInput.getText().toString().trim().length() < 1) {
                customerNoLayout.setError(getString(R.string.err_msg_cust_number));
                requestFocusAndShowKeyboard(customerNoInput);
                return false;
                // Check if a user's entry yields less than 10.
            }else if (customerNoInput.getText().toString().trim().length() <= 9) {
                customerNoLayout.setError(getString(R.string.err_msg_cust_numberp));
                requestFocusAndShowKeyboard(customerNoInput);
                return false;
            }else{
                customerNoLayout.setErrorEnabled(false);
                // Pass test.
                return true;
            }
        }catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     *  Validates a user's entry when the user input a first name.
     */
    public final boolean validateFirstName() {
        try{
            // Check if a user's entry is empty.
            if (firstNameInput.getText().toString().trim().length() < 1) {
                firstNameLayout.setError(getString(R.string.err_msg_cust_first));
                requestFocusAndShowKeyboard(firstNameInput);
                return false;
            }else {
                firstNameLayout.setErrorEnabled(false);
                // Pass the test.
                return true;
            }
        }catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     *  Validates a user's entry when the user input the last name.
     */
    public final boolean validateLastName(){
        try{
            // Check if a user's entry is empty.
            if (lastNameInput.getText().toString().trim().length() < 1) {
                lastNameLayout.setError(getString(R.string.err_msg_cust_last));
                requestFocusAndShowKeyboard(lastNameInput);
                return false;
            }else {
                lastNameLayout.setErrorEnabled(false);
                // Pass test.
                return true;
            }
        }catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        try{
            // Act on the user's engagement with the view.
            switch (view.getId()){
                case R.id.btn_reg_cust:
                    try{
                        // Proceed with validation of the user's entry before submitting customer registration..
                        if (!validateCustomerNo()){
                            return;
                        }else if (!validateFirstName()){
                            return;
                        }else if (!validateLastName()){
                            return;
                        }else{
                            // Initialize the register customer method passing the user-entered inputs.
                            registerCustomer(customerNoInput.getText().toString().trim(),
                                    firstNameInput.getText().toString().trim(),
                                    lastNameInput.getText().toString().trim());
                        }
                    }catch (Exception e){
                        Crashlytics.log(TAG);
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                    break;
            }
        }catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the input keypad hidden on activity start up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_customerregister);
        // Initialize the context.
        context = this;
        // Initialize the response listener.
        responseListener = this;
        // Initialize shared preferences handler.
        userSession = new SessionStore(getApplicationContext());
        // Set App wide configurations.
        new AppInitializer(context);
        //Initialize the progress dialog box.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        // Find the activity toolbar view and set the toolbar title and close button.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.customer_reg));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Find coordinator layout and input layouts.
        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorabout);
        customerNoLayout = (TextInputLayout) findViewById(R.id.input_layout_customer_no);
        firstNameLayout = (TextInputLayout) findViewById(R.id.input_layout_first);
        lastNameLayout = (TextInputLayout) findViewById(R.id.input_layout_last);
        // Find text field layout items and inflate values.
        customerNoInput = (EditText) findViewById(R.id.input_customer_no);
        firstNameInput = (EditText) findViewById(R.id.input_first);
        lastNameInput = (EditText) findViewById(R.id.input_last);
        customerNoInput.setText(userSession.getCustomer());
        // Set button submission listeners.
        findViewById(R.id.btn_reg_cust).setOnClickListener(this);
    }
}
