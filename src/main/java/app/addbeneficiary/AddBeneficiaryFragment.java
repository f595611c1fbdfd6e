/*
 * Runs a form for validating and adding a bank beneficiary: five text fields, a searchable bank
 * list, and two buttons. The validate button checks the fields locally, asks for confirmation,
 * then posts the IFSC and account number. A successful reply fills name, account and IFSC from the
 * returned JSON and shows them. The add button posts name, mobile, an account-and-IFSC id and the
 * bank code picked from the list. Success clears the form and moves to another activity. onCreate
 * must run before the views are used, since it builds the session store and progress dialog that
 * every request and reply handler shares.
 */
package app.addbeneficiary;

import androidx.appcompat.app.AlertDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;


import androidx.fragment.app.Fragment;

import com.melvania.R;
import com.melvania.ekodmr.eko.AddBeneMain;
import com.google.android.material.textfield.TextInputLayout;

import config.AppConfig;
import config.AppInitializer;
import config.MessageResolver;
import config.NetworkUtils;

import app.api.RechargeResponseHandler;
import app.data.holder.DataHolder;
import app.network.handler.PaymentRequestManager;
import app.session.SessionStore;

import crash.report.ErrorLogger;
import app.core.listener.ApiResponseListener;
import app.listener.ResponseListener;
import app.core.model.ApiResponse;

import dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment for validating and adding a beneficiary.
 */
public class AddBeneficiaryFragment extends Fragment implements View.OnClickListener, ResponseListener, ApiResponseListener {

    /**
     * Tag passed to ErrorLogger.log by each catch block, so logged failures can be traced back to
     * this fragment.
     */
    public static final String TAG = AddBeneficiaryFragment.class.getSimpleName();
    public View rootView;
    /**
     * Form inputs; their trimmed text is what the validators check and what both requests send.
     */
    public EditText input_username, input_name, input_number, input_ifsc, input_mobile;
    /**
     * Each wrapper shows the error text for the matching input; validators set or clear it.
     */
    public TextInputLayout input_layout_username, input_layout_name, input_layout_number, input_layout_ifsc, input_layout_mobile;
    /**
     * Set to this fragment in onCreate and given to the add-beneficiary request, so its reply
     * reaches the two-argument onResult.
     */
    public ResponseListener responseListener;
    /**
     * Built in onCreate as non-cancelable; shown before each network request and hidden first
     * thing in both onResult methods.
     */
    public ProgressDialog progressDialog;
    public SessionStore sessionManager;
    /**
     * Also this fragment; passed with the validate request so its reply, carrying an ApiResponse,
     * reaches the three-argument onResult.
     */
    public ApiResponseListener apiResponseListener;

    /**
     * Bank code sent as the bank id by the add request. It stays empty until a row is tapped in
     * the bank search dialog, so adding without picking a bank sends an empty value.
     */
    public String ifscCode ="";
    /**
     * Rebuilt from DataHolder.payees by loadBankNames and swapped for a filtered copy while
     * searching. Row positions in the dialog index into whatever list this field holds at that
     * moment.
     */
    public ArrayList<String> bankNames;
    public AlertDialog.Builder arrayAlertDialog;
    public ListView listView;
    public ArrayAdapter<String> adapter;




    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; all
     * setup happens in onCreate and onCreateView.
     */
    public AddBeneficiaryFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the form, looks up the inputs and routes three clicks to onClick. It reads
     * sessionManager, which exists only because onCreate runs earlier in the fragment lifecycle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_ekoaddbenef, container, false);


        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
        input_layout_username = (TextInputLayout) rootView.findViewById(R.id.input_layout_username);
        input_username = (EditText) rootView.findViewById(R.id.input_username);
        input_layout_name = (TextInputLayout) rootView.findViewById(R.id.input_layout_name);
        input_name = (EditText) rootView.findViewById(R.id.input_name);
        input_layout_number = (TextInputLayout) rootView.findViewById(R.id.input_layout_number);
        input_number = (EditText) rootView.findViewById(R.id.input_number);
        input_layout_ifsc = (TextInputLayout) rootView.findViewById(R.id.input_layout_ifsc);
        input_ifsc = (EditText) rootView.findViewById(R.id.input_ifsc);
        input_layout_mobile = (TextInputLayout) rootView.findViewById(R.id.input_layout_mobile);
        input_mobile = (EditText) rootView.findViewById(R.id.input_mobile);


        // Validate, add and the bank-picker icon all share the single onClick switch below.
        rootView.findViewById(R.id.btn_validate).setOnClickListener(this);
        rootView.findViewById(R.id.btn_addbenef).setOnClickListener(this);
        rootView.findViewById(R.id.mdi_ifsc).setOnClickListener(this);


        // initialize values

        input_username.setText(sessionManager.getCustomerId());


        return rootView;
    }





    /**
     * Posts the validation request with form-style keys. The bank id goes under opKey, otpTimer
     * under amtKey, verifyaccount under field1Key and sendotp under field2Key, with the session
     * token and customer id attached. Offline, it only shows a network dialog. Any exception is
     * printed and logged rather than thrown.
     */
    public final void sendBeneficiaryRequest(String bankId, String otpTimer,  String verifyaccount, String sendotp) {

        try {
            // check for network connection
            if (NetworkUtils.connectivityChecker.isConnected(getActivity())) {

                progressDialog.setMessage(AppConfig.pleaseWaitText);
                // Progress appears only on the connected path, so the offline branch leaves
                // nothing for a later hideProgress to dismiss.
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.apiTokenKey, sessionManager.getUserApiToken());
                params.put(AppConfig.mnKey,sessionManager.getCustomerId());
                params.put(AppConfig.opKey,bankId);
                params.put(AppConfig.amtKey,otpTimer);
                params.put(AppConfig.field1Key,verifyaccount);
                params.put(AppConfig.field2Key,sendotp);
                // Asks for a JSON reply, which the three-argument onResult parses through
                // ApiResponse.getData.
                params.put(AppConfig.formatKey,AppConfig.jsonKey);

                // The reply is delivered to apiResponseListener, which is this fragment.
                RechargeResponseHandler.getInstance(getActivity()).postRequest(apiResponseListener, AppConfig.rechargeUrl, params);

            } else {
                // Error-style dialog built from string resources; no request is sent in this case.
                MessageDialog pDialog = new MessageDialog(getActivity(), 3);
                pDialog.setTitleText(getString(R.string.oops));
                pDialog.setContentText(getString(R.string.network_conn));
                pDialog.show();
            }
        }catch (Exception e)
        {e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
    }

    /**
     * Posts the add request through PaymentRequestManager and follows the same connectivity and
     * progress pattern as sendBeneficiaryRequest. Here the customer id comes from the username
     * field rather than the session, and bankId is the picker's ifscCode.
     */
    public final void sendBeneficiaryWithBank(String userId, String senderName, String accountNumber, String ifsc, String senderMobile, String bankId) {

        try {
            // check for network connection
            if (NetworkUtils.connectivityChecker.isConnected(getActivity())) {

                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();

                // The recipient id joins account and IFSC with an underscore. For example, account
                // 12345 and IFSC X1 give "12345_X1".
                String recipientId = accountNumber +"_"+ ifsc;

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.apiTokenKey, sessionManager.getUserApiToken());
                params.put(AppConfig.custIdKey, userId);
                params.put(AppConfig.recipientNameKey, senderName);
                params.put(AppConfig.recipientMobileKey, senderMobile);
                params.put(AppConfig.recipientIdKey, recipientId);
                params.put(AppConfig.bankIdKey2, bankId);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                // The reply returns through responseListener to the two-argument onResult.
                PaymentRequestManager.getInstance(getActivity()).sendRequest(responseListener, AppConfig.ekoAddReceipentUrl, params);

            } else {
                MessageDialog pDialog = new MessageDialog(getActivity(), 3);
                pDialog.setTitleText(getString(R.string.oops));
                pDialog.setContentText(getString(R.string.network_conn));
                pDialog.show();
            }
        }catch (Exception e)
        {e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
    }

    /**
     * Handles the add reply. Status "0" counts as success; "ERROR" and every other status show the
     * same error dialog with the server message. The progress dialog is hidden first so it never
     * covers the result.
     */
    @Override
    public void onResult(String status, String message) {

        try {
            hideProgress();
            MessageDialog successDialog;
            // Fields are cleared before the dialog appears, so the form is empty even if the user
            // leaves without confirming.
            if (status.equals("0")) {
                input_name.setText("");
                input_number.setText("");
                input_ifsc.setText("");
                input_mobile.setText("");
                successDialog = new MessageDialog(getActivity(), 2);
                successDialog.setTitleText(getActivity().getResources().getString(R.string.success));
                successDialog.setContentText(message);
                successDialog.setConfirmText(getActivity().getResources().getString(R.string.ok));
                successDialog.setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onClick(MessageDialog per_dialog) {
                        per_dialog.dismiss();
                        // Confirming opens AddBeneMain with a custom slide transition, then
                        // finishes the host activity. Going back therefore does not return to this
                        // form.
                        Intent in = new Intent(getActivity(), AddBeneMain.class);
                        getActivity().startActivity(in);
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                        getActivity().finish();
                    }
                });
            } else if (status.equals("ERROR")) {
                successDialog = new MessageDialog(getActivity(), 3);
                successDialog.setTitleText(getString(R.string.oops));
                successDialog.setContentText(message);

            } else {
                successDialog = new MessageDialog(getActivity(), 3);
                successDialog.setTitleText(getString(R.string.oops));
                successDialog.setContentText(message);
            }
            // A single show call covers all three branches, each of which only builds its dialog.
            successDialog.show();
        }
        catch (Exception e){  e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);}
    }

    /**
     * Handles the validate reply. Only status "RECHARGE" with a non-null ApiResponse is inspected
     * further, by its inner status: SUCCESS, PENDING, FAILED, or anything else. Each of the first
     * three updates the stored balance. A data string equal to the literal "null" falls back to a
     * plain dialog showing the raw status and data.
     */
    @Override
    public void onResult(String status, String message, ApiResponse apiResponse) {

        try {
            hideProgress();
            MessageDialog successDialog;
            // A null apiResponse with status "RECHARGE" falls through to the final else, showing
            // the listener message.
            if (status.equals("RECHARGE") && apiResponse!=null) {

                if (apiResponse.getStatus().equals("SUCCESS")) {

                    sessionManager.setUserBalance(apiResponse.getBalance());
                    // Compares against the text "null", not a null reference, so a reply with no
                    // payload skips JSON parsing.
                    if(!(apiResponse.getData().equals("null")))
                    {
                        JSONObject jsonObject = new JSONObject(apiResponse.getData());
                        // The payload nests the useful fields under "data"; each field is copied
                        // only if present, so missing keys leave the matching input unchanged.
                        JSONObject dataObject = jsonObject.getJSONObject("data");


                        if(dataObject.has("recipient_name")) {input_name.setText(dataObject.getString("recipient_name"));}
                        if(dataObject.has("account")) {input_number.setText(dataObject.getString("account"));}
                        if(dataObject.has("ifsc")) {input_ifsc.setText(dataObject.getString("ifsc"));}
                        String mbank="";
                        if(dataObject.has("bank")) {mbank=dataObject.getString("bank");}


                        successDialog = new MessageDialog(getActivity(), 2);
                        successDialog.setTitleText(MessageResolver.resolve(getActivity(), apiResponse.getCode()));
                        // Reads name, account and IFSC back from the inputs just filled, separated
                        // with <br/>. Example: bank "B", name "N", account "1", IFSC "I" becomes
                        // "Bank : B <br/> Name : N <br/> A/C No. : 1 <br/> IFSC : I".
                        successDialog.setContentText("Bank : " + mbank + " <br/> Name : " + input_name.getText().toString().trim() + " <br/> A/C No. : " + input_number.getText().toString().trim() + " <br/> IFSC : " + input_ifsc.getText().toString().trim());
                        successDialog.show();
                        // Early return because this dialog is already shown; the show at the end
                        // of the method is only for branches that merely build their dialog.
                        return;
                    }
                    else
                    {
                        successDialog = new MessageDialog(getActivity(), 1);
                        successDialog.setTitleText(apiResponse.getStatus());
                        successDialog.setContentText(apiResponse.getData());
                    }

                } else if(apiResponse.getStatus().equals("PENDING"))
                {

                    sessionManager.setUserBalance(apiResponse.getBalance());
                    if(!(apiResponse.getData().equals("null")))
                    {
                        // PENDING and FAILED read just the top-level "message" key of the payload,
                        // with no nested "data" object.
                        JSONObject jsonObject = new JSONObject(apiResponse.getData());
                        successDialog = new MessageDialog(getActivity(), 2);
                        successDialog.setTitleText(apiResponse.getStatus());
                        successDialog.setContentText(jsonObject.getString("message"));
                        successDialog.show();
                        return;
                    }
                    else
                    {
                        successDialog = new MessageDialog(getActivity(), 1);
                        successDialog.setTitleText(apiResponse.getStatus());
                        successDialog.setContentText(apiResponse.getData());
                    }

                }
                else if(apiResponse.getStatus().equals("FAILED"))
                {

                    sessionManager.setUserBalance(apiResponse.getBalance());
                    if(!(apiResponse.getData().equals("null")))
                    {
                        JSONObject jsonObject = new JSONObject(apiResponse.getData());
                        successDialog = new MessageDialog(getActivity(), 2);
                        successDialog.setTitleText(apiResponse.getStatus());
                        successDialog.setContentText(jsonObject.getString("message"));
                        successDialog.show();
                        return;
                    }
                    else
                    {
                        successDialog = new MessageDialog(getActivity(), 1);
                        successDialog.setTitleText(apiResponse.getStatus());
                        successDialog.setContentText(apiResponse.getData());
                    }

                }
                else {

                    // An unrecognised status shows raw status and data in the same dialog type as
                    // the "null" payload case.
                    successDialog = new MessageDialog(getActivity(), 1);
                    successDialog.setTitleText(apiResponse.getStatus());
                    successDialog.setContentText(apiResponse.getData());

                }
            }
            else if (status.equals("ERROR")) {
                successDialog = new MessageDialog(getActivity(), 3);
                successDialog.setTitleText(getString(R.string.oops));
                successDialog.setContentText(message);

            } else {
                successDialog = new MessageDialog(getActivity(), 3);
                successDialog.setTitleText(getString(R.string.oops));
                successDialog.setContentText(message);
            }
            successDialog.show();
        }
        catch (Exception e){
            // String.valueOf lets a null apiResponse be logged as "null" alongside the tag instead
            // of failing inside the catch.
            ErrorLogger.log(TAG+"  "+String.valueOf(apiResponse));
            ErrorLogger.logException(e);  e.printStackTrace();}
    }



    @Override
    public void onClick(View view) {
        try {
            // Each case has its own try/catch, so a failure in one action is printed without
            // reaching the outer logger.
            switch (view.getId()) {
                case R.id.btn_validate:
                    try {
                        // The && chain stops at the first failing field: only that field gets an
                        // error and focus, and later fields keep their previous error state.
                        if (validateUsername() && validateName() && validateNumber() && validateIfsc() && validateMobile()) {
                            MessageDialog pDialog = new MessageDialog(getActivity(), 3);
                            pDialog.setTitleText(getActivity().getResources().getString(R.string.title));
                            pDialog.setContentText(AppConfig.beneValidateWarning3);
                            pDialog.setCancelText(getActivity().getResources().getString(R.string.no));
                            pDialog.setConfirmText(getActivity().getResources().getString(R.string.yes));
                            // Two-button confirmation; cancel only closes, so nothing is sent
                            // unless the user confirms.
                            pDialog.showCancelButton(true);

                            pDialog.setCancelClickListener(new MessageDialog.DialogButtonListener() {
                                @Override
                                public void onClick(MessageDialog mDialog) {
                                    mDialog.close();
                                }
                            });
                            pDialog.setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                                @Override
                                public void onClick(MessageDialog mDialog) {
                                    mDialog.close();
                                    // Sends the fixed bank id "166" and otpTimer "1", with IFSC
                                    // text in the verifyaccount slot and the account number in the
                                    // sendotp slot.
                                    sendBeneficiaryRequest("166", "1", input_ifsc.getText().toString().trim(), input_number.getText().toString().trim());
                                }
                            });
                            pDialog.show();

                        }
                    }catch (Exception e)
                    {e.printStackTrace();}
                    break;
                case R.id.btn_addbenef:
                    try {
                        if (validateUsername() && validateName() && validateNumber() && validateIfsc() && validateMobile()) {
                            // Trims each field, as the validators do, and passes ifscCode from the
                            // bank picker as the bank id.
                            sendBeneficiaryWithBank(input_username.getText().toString().trim(), input_name.getText().toString().trim(), input_number.getText().toString().trim(), input_ifsc.getText().toString().trim(), input_mobile.getText().toString().trim(), ifscCode);

                        }
                    }catch (Exception e)
                    {e.printStackTrace();}
                    break;

                case R.id.mdi_ifsc:
                    try
                    {
                        // Opens the searchable bank list, which is also where ifscCode gets set.
                        showBankSearchDialog(getActivity());
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                     break;

            }
        }
        catch(Exception e){  e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);}


    }


    /**
     * Builds the shared objects that onCreateView and the request methods read: both listener
     * references, the session store and the progress dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Keeps the soft keyboard hidden when the screen opens; focusAndShowKeyboard switches this
        // to visible when validation fails.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        responseListener = this;
        apiResponseListener=this;
        sessionManager = new SessionStore(getActivity());
        AppInitializer appInitializer = new AppInitializer(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        // Non-cancelable, so the user cannot dismiss the spinner while a request runs; only
        // hideProgress removes it.
        progressDialog.setCancelable(false);

    }

    /**
     * Dismisses only when showing, so both onResult methods can call it even when progress was
     * never shown.
     */
    public final void hideProgress()
    {


        if (progressDialog.isShowing()) { progressDialog.dismiss(); }
    }

    /**
     * The isShowing guard stops a second request from stacking another show on a visible dialog.
     */
    public final void showProgress()
    { if (!progressDialog.isShowing()) { progressDialog.show(); } }

    /**
     * The keyboard mode changes only when the view actually takes focus.
     */
    public final void focusAndShowKeyboard(View view) {

        if(view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    // validations

    public final boolean validateMobile() {
        // Requires at least 10 trimmed characters, with separate messages for empty and short
        // input. For example, "98765" (length 5) passes the first check, fails the second, and
        // shows err_v_msg_mobilep. Any exception makes it return false.
        try {
            if(input_mobile.getText().toString().trim().length() < 1) {
                input_layout_mobile.setError(getString(R.string.err_msg_mobilep));
                focusAndShowKeyboard(input_mobile);
                return false;
            } if(input_mobile.getText().toString().trim().length() <= 9) {
                input_layout_mobile.setError(getString(R.string.err_v_msg_mobilep));
                focusAndShowKeyboard(input_mobile);
                return false;
            } else { input_layout_mobile.setErrorEnabled(false); }
            return true;
        } catch (Exception e) { e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);}
        return false;
    }

    /**
     * Only checks that the trimmed name is not empty; any content passes.
     */
    public final boolean validateName() {
        try {
        if(input_name.getText().toString().trim().length() < 1) { input_layout_name.setError(getString(R.string.err_msg_acount_name));
            focusAndShowKeyboard(input_name);
            return false;
        } else { input_layout_name.setErrorEnabled(false); }
        return true; } catch (Exception e) { e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);}
        return false;
    }

    /**
     * Only emptiness is checked; account length and characters are left to the server.
     */
    public final boolean validateNumber() {
        try {
        if(input_number.getText().toString().trim().length() < 1) {
            input_layout_number.setError(getString(R.string.err_msg_acount_number));
            focusAndShowKeyboard(input_number);
            return false;
        } else { input_layout_number.setErrorEnabled(false); }
        return true; } catch (Exception e) { e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);}
        return false;
    }

    /**
     * Same rule as mobile: empty gives one message, 1 to 9 characters another, and 10 or more
     * passes. The field starts with the session customer id, so it passes when that id has at
     * least 10 characters.
     */
    public final boolean validateUsername() {
        try {
        if(input_username.getText().toString().trim().length() < 1) {
            input_layout_username.setError(getString(R.string.err_msg_usernamep));
            focusAndShowKeyboard(input_username);
            return false;
        } if(input_username.getText().toString().trim().length() <= 9) {
            input_layout_username.setError(getString(R.string.err_v_msg_usernamep));
            focusAndShowKeyboard(input_username);
            return false;
        } else { input_layout_username.setErrorEnabled(false); }
        return true; } catch (Exception e) { e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);}
        return false;
    }

    /**
     * Checks only that IFSC is not empty; it may be typed or filled by the bank picker.
     */
    public final boolean validateIfsc() {
        try {
        if(input_ifsc.getText().toString().trim().length() < 1) {
            input_layout_ifsc.setError(getString(R.string.err_msg_ifsc_code));
            focusAndShowKeyboard(input_ifsc);
            return false;
        } else { input_layout_ifsc.setErrorEnabled(false); }
        return true; } catch (Exception e) { e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e); }
        return false;
    }




    /**
     * Builds a dialog with a search box, a bank name list and a label for the chosen IFSC. Typing
     * filters the list; tapping a row copies that bank's IFSC into the form and its code into
     * ifscCode. Done and Cancel only close the dialog, since selection already took effect on tap.
     */
    public void showBankSearchDialog(Context c) {
        try{
            View view = View.inflate(c, R.layout.abc_dialog, null);
            // Reloads names from DataHolder.payees each time the dialog opens, so it reflects the
            // current payees list.
            loadBankNames();
            ifscSelect = (TextView)view.findViewById(R.id.ifsc_select);
            listView = (ListView) view.findViewById(R.id.banklist);
            adapter = new ArrayAdapter<String>(c, android.R.layout.simple_list_item_1, bankNames);
            tb_search = (EditText) view.findViewById(R.id.search_field);


            tb_search.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int start, int before, int count) {

                    // An empty query restores the full list with a fresh adapter.
                    if(cs.length()==0)
                    {
                        loadBankNames();
                        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, bankNames));
                    }
                    else {
                        // Filtering always starts from a full reload, so narrowing and widening
                        // the query both work. Matching is a case-insensitive substring test:
                        // "sta" matches "State Bank".
                        loadBankNames();
                        ArrayList<String> tempList = new ArrayList<String>(bankNames.size());
                        for (int i = 0; i < bankNames.size(); i++) {
                            String str = bankNames.get(i);
                            if (str.toLowerCase().contains(cs.toString().toLowerCase())) {
                                tempList.add(str);
                            }
                        }
                        // Clears the freshly loaded list, then points bankNames at the filtered
                        // copy. Row positions from the tap handler then index into the list
                        // actually shown.
                        bankNames.clear();
                        bankNames = tempList;
                        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, bankNames));
                    }
                    adapter.notifyDataSetChanged();
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> parent, View v, int i, long id) {

                    // Looks the tapped name up by reference among the payees; the first equal
                    // reference wins, so duplicate names always resolve to the earliest payee.
                    if (DataHolder.payees != null && DataHolder.payees.size() > 0) {
                        for (int j = 0; j < DataHolder.payees.size(); j++) {
                            if (DataHolder.payees.get(j).getReference().equals(bankNames.get(i))) {
                                // The payee's status value is used as the IFSC text and its
                                // message value as the bank code.
                                input_ifsc.setText(DataHolder.payees.get(j).getStatus());
                                ifscSelect.setText(DataHolder.payees.get(j).getStatus());
                                ifscCode = DataHolder.payees.get(j).getMessage();
                                break;
                            }
                        }
                    }
                }
            });

            // Built each time the picker opens; the builder is also kept in arrayAlertDialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setView(view);
            builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            arrayAlertDialog = builder;
            arrayAlertDialog.create().show();
        } catch (Exception e) {
            e.printStackTrace();ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
    }
    public EditText tb_search;
    public TextView ifscSelect;
    /**
     * Always builds a new list, so earlier references to bankNames keep their old contents. It
     * stays empty when payees is null or empty.
     */
    public final void loadBankNames()
    {
        bankNames = new ArrayList<String>();

        if (DataHolder.payees != null && DataHolder.payees.size() > 0) {
            for (int i = 0; i <DataHolder.payees.size(); i++) {
                // Inserting at index i equals appending here, because i grows in step with the
                // list size.
                bankNames.add(i, DataHolder.payees.get(i).getReference());
            }
        }
    }





}
