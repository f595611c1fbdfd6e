/*
 * Collects a payment request from the user and posts it to the server. onCreate builds the
 * session, the helper and a progress dialog before onCreateView uses them. onCreateView fills the
 * payment-mode and bank spinners, either by calling the server when the AppConfig flags ask for it
 * or from the lists already held in AppData. The spinner listeners store the chosen values in
 * fields that onClick validates and passes to submitPaymentRequest. Every server reply comes back
 * through onResult, which hides the progress dialog and branches on the result type string.
 */
package app.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.fragment.app.Fragment;

import com.melvania.R;
import com.google.android.material.textfield.TextInputLayout;

import app.api.BankListFetcher;
import app.api.PaymentModeApi;
import app.api.PaymentRequestHandler;
import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.session.SessionStore;

import dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment to Request a Payment from User
 *
 */
public class PaymentRequestFragment extends Fragment implements View.OnClickListener, ResponseListener {


    //Views and Display Items
    public View rootView;
    /**
     * Each view field is assigned in onCreateView, so none of them may be used before the view is
     * built.
     */
    public TextInputLayout amountLayout;
    public EditText amountInput;
    public TextInputLayout infoLayout;
    public EditText infoInput;
    public Spinner paymentModeSpinner;
    public Spinner bankSpinner;
    /**
     * Created in onCreate and shown by each fetch or submit call; only onResult hides it again,
     * through dismissProgress.
     */
    public ProgressDialog progressDialog; //Async call loading


    //Values & Variables
    public Activity activity = null;
    /**
     * Stays null until the payment-mode spinner reports a selection.
     */
    public String selectedPaymentMode = null;
    public String selectedBankName = null;
    /**
     * Holds the id that paymentHelper.getPaymentModeId returns for the chosen payment mode;
     * submitPaymentRequest sends it as the payment mode id, and validatePaymentId checks it.
     */
    public String selectedBankCode = null;
    /**
     * Sent as the transfer type with each request; it stays "main" unless the radio group is shown
     * and switched.
     */
    public String selectedTab = "main";
    /**
     * Holds the id for the chosen bank, or "" while the placeholder is selected;
     * submitPaymentRequest sends it as the bank id.
     */
    public String paymentType = "";
    public RadioGroup tabGroup;
    public LinearLayout dmrLayout;

    /**
     * Placeholders always sit at index 0 of the spinner lists, so a user who never picks a row is
     * still on the placeholder.
     */
    public String defaultPaymentMode = "--Select PaymentMode--";
    public String defaultBank = "--Select Bank--";
    /**
     * A null list means this fragment has not built the spinner yet, and the selection listeners
     * then skip the id lookup.
     */
    public ArrayList<String> paymentModes;   //Populated from api(required for update list/spinners and refresh)
    public ArrayList<String> bankNames;   //Populated from api(required for update list/spinners and refresh)

    //Session & Helpers
    public SessionStore userSession;
    public ResponseListener responseListener;
    /**
     * Maps spinner display names to the ids sent with a request.
     */
    public AppInitializer paymentHelper;


    /**
     * Override Fragment Methods
     */


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // activity is already set by onAttach and onCreate; keeping the keyboard hidden stops it
        // from covering the spinners when the form opens.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.fragment_payment_request, container,
                false);

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);

        amountLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_amount);
        amountInput = (EditText) rootView.findViewById(R.id.input_amount);
        infoLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_info);
        infoInput = (EditText) rootView.findViewById(R.id.input_info);
        Button btnRegister = (Button) rootView.findViewById(R.id.btn_payment_request);

        paymentModeSpinner = (Spinner) rootView.findViewById(R.id.select_paymentmode);
        bankSpinner = (Spinner) rootView.findViewById(R.id.select_bank);

        // While showBalance is set, payment modes come from the server, and the "MODE" branch of
        // onResult fills the spinner later; otherwise the spinner is filled at once from
        // AppData.modes.
        if (AppConfig.showBalance) {

            fetchPaymentModes();          // call the api

        }else {

            populatePaymentModeSpinner();

        }

        // showLimit works the same way for banks: the server is called, or AppData.bankList is
        // used directly.
        if (AppConfig.showLimit) {

            fetchDmrDetails();          // call the api

        }else {

            populateBankSpinner();

        }
        dmrLayout=(LinearLayout) rootView.findViewById(R.id.dmr_view);
        tabGroup=(RadioGroup)rootView.findViewById(R.id.radiogroupdmr);

        // Both sides are strings, so only the exact value "true" shows the layout and attaches the
        // listener. In every other case selectedTab stays "main".
        if (userSession.getDmrEnabled().equals("true")){

            dmrLayout.setVisibility(View.VISIBLE);
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Maps the checked radio id to the transfer type string that
                    // submitPaymentRequest sends.
                    if (i == R.id.main) selectedTab = "main";
                    else if (i == R.id.dmr) selectedTab = "dmr";
                }
            });


        }

        paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The placeholder text is stored as well, which lets validatePaymentMode
                    // reject it later.
                    selectedPaymentMode = paymentModeSpinner.getSelectedItem().toString();
                    // While paymentModes is null, selectedBankCode keeps its previous value, which
                    // may be null.
                    if (paymentModes != null)
                    selectedBankCode = paymentHelper.getPaymentModeId(activity, selectedPaymentMode);

                } catch (Exception e) {
                    // Any failure in the lookup is printed and the earlier selection values are
                    // kept.
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    selectedBankName = bankSpinner.getSelectedItem().toString();
                    // Choosing the placeholder clears paymentType to "", so an id picked earlier
                    // is not sent. No validator checks paymentType, so an empty bank id can still
                    // be submitted.
                    if (bankNames != null && !selectedBankName.equals(defaultBank))
                        paymentType = paymentHelper.getBankId(activity, selectedBankName);
                    else paymentType="";

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                
            }

        });

        // Payment request button click event
        rootView.findViewById(R.id.btn_payment_request).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            // Kept so that window and dialog calls can reach the host activity.
            this.activity =(Activity) context;
        }

    }


    /**
     * Receives replies from PaymentModeApi, BankListFetcher and PaymentRequestHandler, since all
     * three are given this fragment as their listener.
     */
    @Override
    public void onResult(String resultType, String message) {

        try{

            //Call Dismiss Progress and Publisert Dialog
            dismissProgress();


            if (resultType.equals("PAY")) {

                MessageDialog dialog = null;

                // AppConfig.dialogHelper is set by PaymentRequestListFragment, whose onRefresh
                // reloads its list, so a successful request also shows up there.
                if (AppConfig.dialogHelper != null) AppConfig.dialogHelper.onRefresh(null,null,null);

                // In this file, type 2 is used only for this success dialog, and type 3 for every
                // error dialog.
                dialog = new MessageDialog(activity, 2);
                dialog.setTitleText(getString(R.string.success));
                dialog.setContentText(message);

                dialog.show();

            }

            else if (resultType.equals("MODE")) {


                // Clearing the flag means later onCreateView calls fill the spinner from
                // AppData.modes with no new request.
                AppConfig.showBalance = false;

                populatePaymentModeSpinner();


            } else if (resultType.equals("BANK")) {

                // Same for banks: later views build the spinner from AppData.bankList.
                AppConfig.showLimit = false;

                populateBankSpinner();

            }

            else if (resultType.equals("FAILED")) {

                MessageDialog dialog = null;

                dialog = new MessageDialog(activity, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);

                dialog.show();

            }

            // Nothing happens
            else if (resultType.equals("ELSE")) {


            }

            // Payment Request Failure
            else if (resultType.equals("ERROR")) {

                MessageDialog dialog = null;

                dialog = new MessageDialog(activity, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();

            }
            // For All Other Rersult Messages
            else {

                // An unknown result type ignores the server message and shows the generic server
                // error.
                MessageDialog dialog = null;

                dialog = new MessageDialog(activity, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.server));

                dialog.show();
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity is already non-null in onCreate, so the keyboard mode can be set before
        // super runs.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        //Set Response Listener to itself
        responseListener = this;

        // Set here as well as in onAttach, so activity is ready for the helpers built below.
        activity = getActivity();

        //Set Session Data For Auth info
        userSession = new SessionStore(getActivity());

        //Initialize Payment Config helper class method
        paymentHelper = new AppInitializer(getActivity());

        // Not cancelable, so the user cannot close it while a request is running; only
        // dismissProgress does.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * onClick of button
     *
     */
    @Override
    public void onClick(View view) {

        try{

            // This fragment is registered as the click listener only for the submit button, so
            // this is the only case.
            switch (view.getId()) {

                case R.id.btn_payment_request:

                    try{

                        // The checks run in order with short-circuit, so only the first failure
                        // shows its error. For example, a chosen mode and id with an empty amount
                        // show only the amount error, and info is not checked.
                        if (validatePaymentMode() && validatePaymentId() && validateAmount() && validateInfo()) {

                            //method to post payment request data to api
                            submitPaymentRequest(paymentType, amountInput.getText().toString().trim(), infoInput.getText().toString().trim(), selectedBankCode);

                            //Clear form fields data after posting it to api
                            amountInput.setText("");
                            // The fields are cleared as soon as the request is sent, before the
                            // reply arrives, so the form is empty whether or not the request
                            // succeeds.
                            infoInput.setText("");

                            //Populate Spinner List after clearing fields
                            populatePaymentModeSpinner();
                            // New adapters put the placeholder back at position 0, as long as the
                            // AppData lists are non-empty.
                            populateBankSpinner();

                        }



                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Get all Payment Modes From web with async Call
     *
     */

    public void fetchPaymentModes(){

        try{

            // When offline, no progress dialog is shown and only the network dialog appears.
            if ( NetworkUtils.Companion.isNetworkAvailable(activity)){

                progressDialog.setMessage("Please wait Loading.....");

                //Show Progress View
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.apiTokenKey, userSession.getUserApiToken()); //token
                // The format key asks the server for JSON, which the fetcher reads to produce the
                // result passed to onResult.
                params.put(AppConfig.formatKey, AppConfig.jsonKey); //for callback

                // Returns before the reply; the progress dialog stays up until onResult.
                PaymentModeApi.getInstance(activity).postRequest(responseListener, AppConfig.paymentModesUrl, params);

            } else {

                MessageDialog dialog = null;

                dialog = new MessageDialog(activity, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));

                dialog.show();
            }

        }catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Get all DMR Banks From web with async Call
     *
     */

    public final void fetchDmrDetails(){

        try{

            if ( NetworkUtils.Companion.isNetworkAvailable(activity)){

                progressDialog.setMessage(AppConfig.pleaseWaitText);

                //Show Progress View
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.apiTokenKey, userSession.getUserApiToken()); //token
                params.put(AppConfig.formatKey, AppConfig.jsonKey); //for callback
                BankListFetcher.getInstance(activity).sendRequest(responseListener, AppConfig.banksUrl, params);

            } else {

                MessageDialog dialog = null;

                dialog = new MessageDialog(activity, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));

                dialog.show();
            }

        }catch (Exception e) {

            e.printStackTrace();

        }

    }
    /**
     *  Update Bank Spinner View
     *
     */
    public final void populateBankSpinner() {

        try{
            // With no activity or an empty AppData.bankList, the spinner and bankNames stay as
            // they were.
            if (activity!= null && AppData.bankList != null && AppData.bankList.size() > 0) {

                bankNames = new ArrayList<String>();
                bankNames.add(0,defaultBank);

                // k always equals i + 1, so bank i lands just after the placeholder. With banks A
                // and B the list becomes [placeholder, A, B].
                int k = 1;
                for (int i = 0; i < AppData.bankList.size(); i++) {
                    bankNames.add(k,AppData.bankList.get(i).getBankName());
                    k++;
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                        android.R.layout.simple_list_item_single_choice, bankNames);

                // The same single-choice row is used for both the closed spinner and its
                // drop-down.
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                // attaching data adapter to spinner

                bankSpinner.setAdapter(adapter);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     *  Update Payment Modes Spinner View
     *
     */
    public final void populatePaymentModeSpinner() {

        try{

            // Same guard as the bank spinner: an empty or null AppData.modes leaves the spinner
            // and paymentModes unchanged.
            if (activity!= null && AppData.modes != null && AppData.modes.size() > 0) {

                paymentModes = new ArrayList<String>();
                paymentModes.add(0,defaultPaymentMode);

                // Shifts each mode down by one behind the placeholder, as in the bank list.
                int k = 1;
                for (int i = 0; i < AppData.modes.size(); i++) {
                    paymentModes.add(k,AppData.modes.get(i).getName());
                    k++;
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                        android.R.layout.simple_list_item_single_choice, paymentModes);

                adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                // attaching data adapter to spinner

                paymentModeSpinner.setAdapter(adapter);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     *  Submit the payment request
     *
     */
    public final void submitPaymentRequest(final String bankId,final String amount,final String info,final String paymentModeId) {

        try{

            // Every field passed in is sent as given, with no further checks beyond the validators
            // in onClick.
            if ( NetworkUtils.Companion.isNetworkAvailable(activity)){

                progressDialog.setMessage(AppConfig.pleaseWaitText);

                //Show Progress View
                showProgress();


                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.apiTokenKey, userSession.getUserApiToken()); //token
                params.put(AppConfig.amtKey, amount);   // Amount
                params.put(AppConfig.paymentModeIdKey, paymentModeId);  // Payment Mode
                // onClick passes paymentType here and selectedBankCode as paymentModeId.
                params.put(AppConfig.bankIdKey, bankId);  // Banks
                // Read from the field at send time, so the radio choice at the moment of the click
                // is what gets sent.
                params.put(AppConfig.transferTypeKey, selectedTab);  // Transfer type
                params.put(AppConfig.paymentInfoKey, info);
                params.put(AppConfig.formatKey, AppConfig.jsonKey); //for callback

                PaymentRequestHandler.getInstance(activity).postRequest(responseListener, AppConfig.paymentRequestUrl, params);

            } else {

                MessageDialog dialog = null;

                dialog = new MessageDialog(activity, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));

                dialog.show();
            }

        }catch (Exception e) {

            e.printStackTrace();

        }

    }


    /**
     * Helper Methods Form Fragment
     *
     */


    public final void requestFieldFocus(View view) {
        //Show keyboard for the focused field
        if (view.requestFocus()) {
            // Focusing a field with an error turns the keyboard on for the window, undoing the
            // hidden mode set when the fragment was created.
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Progress Dialogs/Helper Methods
     *
     */

    public final void showProgress() {
        // The isShowing guard stops a second show call while a request is already in flight.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public final void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Field Validation rules
     */

    public final boolean validateAmount() {

        try{

            // Only a blank or all-space value fails; the content is not checked to be a number.
            if (amountInput.getText().toString().trim().length() < 1) {
                amountLayout.setError(getString(R.string.err_msg_amountp));
                requestFieldFocus(amountInput);
                return false;
            } else {
                amountLayout.setErrorEnabled(false);
            }

            return true;

        } catch (Exception e) {

            e.printStackTrace();

            // An exception here counts as passing, unlike the two selection validators, which
            // return false.
            return true;
        }


    }

    public final boolean validateInfo() {

        try{

            // Same rule as the amount: trimmed text must have at least one character.
            if (infoInput.getText().toString().trim().length() < 1) {
                infoLayout.setError(getString(R.string.err_v_msg_info));
                requestFieldFocus(infoInput);
                return false;
            } else {
                infoLayout.setErrorEnabled(false);
            }

            return true;

        } catch (Exception e) {

            e.printStackTrace();

            return true;

        }

    }

    public final boolean validatePaymentMode() {

        try{


            // If no selection has happened yet, selectedPaymentMode is null. The resulting
            // exception is caught below, so the method returns false without a dialog.
            if (selectedPaymentMode.equals(defaultPaymentMode)) {

                MessageDialog dialog = null;

                dialog = new MessageDialog(activity, 3);
                dialog.setTitleText(activity.getResources().getString(R.string.oops));
                dialog.setContentText(activity.getResources().getString(R.string.select_payment));
                dialog.show();

                return false;
            } else {

                return true;

            }

        } catch (Exception e) {

            e.printStackTrace();

            return false;

        }

    }

    public final boolean validatePaymentId() {

        try{


            // Stays null until a payment mode is picked while paymentModes is filled, so this
            // dialog shows when no id was looked up.
            if (selectedBankCode == null) {

                MessageDialog dialog = null;

                dialog = new MessageDialog(activity, 3);
                dialog.setTitleText(activity.getResources().getString(R.string.oops));
                dialog.setContentText(activity.getResources().getString(R.string.select_payment_id));
                dialog.show();

                return false;
            } else {

                return true;

            }

        } catch (Exception e) {

            e.printStackTrace();

            return false;

        }

    }
}
