/*
 * Runs a two-step DTH connection purchase screen: on creation it takes the operator id, title and
 * icon from the launching intent and, when an operator id is present, requests that operator's
 * plans. The plans callback fills the set-top-box spinner from the shared AppData.dthPlanList, and
 * choosing a box copies that plan's details and customer id into the form and reveals the
 * remaining fields. Tapping proceed runs the field checks in order, shows a confirmation dialog,
 * and on Continue posts the recharge. The recharge callback updates the wallet balance and, on
 * SUCCESS or PENDING, clears and collapses the form. The activity acts as its own listener for
 * both requests, and a single non-cancelable progress dialog is shown before each request and
 * hidden at the start of each callback.
 */
package com.melvania.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvania.R;
import com.google.android.material.textfield.TextInputLayout;

import app.session.SessionStore;
import app.core.listener.ApiResponseListener;
import app.listener.ResponseListener;
import app.core.model.ApiResponse;
import app.api.RechargeResponseHandler;
import app.plan.network.PlanFetcher;
import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import app.core.data.AppData;
import app.core.util.ImageLoader;
import dialog.confirm.ConfirmDialogBuilder;
import dialog.confirm.DialogCancelListener;
import dialog.confirm.DialogContinueListener;
import dialog.MessageDialog;
import crash.report.ErrorLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements both callback interfaces so the plan fetch reports through onResult(type, message)
 * and the recharge post through onResult(type, message, response).
 */
public class DTHCActivity extends AppCompatActivity implements View.OnClickListener, ApiResponseListener, ResponseListener {
    public static final String LOG_TAG = DTHCActivity.class.getSimpleName();
    public Context context;

    public Toolbar toolbar;
    public SessionStore walletSession;
    /**
     * One shared dialog serves both network requests; showProgress and hideProgress guard it so
     * overlapping calls neither show it twice nor dismiss it when it is already hidden.
     */
    public ProgressDialog progressDialog;
    public ResponseListener planListener;
    public ApiResponseListener rechargeListener;

    public TextView marqueeView, balanceView, inputOpView;
    public ImageView iconView;

    public LinearLayout topBoxLayout, boxDescLayout, nameLayout, mobileLayout, pinLayout, addressLayout, amountLayout, proceedLayout;
    public TextInputLayout nameInputLayout, mobileInputLayout, pinInputLayout, addressInputLayout, amountInputLayout;
    public Spinner topBoxSpinner;

    public EditText nameField, mobileField, pinField, addressField, amountField;
    public TextView boxNameView, boxDescView, packDescView;

    /**
     * Spinner entries: index 0 is the placeholder prompt and index i + 1 is the title of plan i in
     * AppData.dthPlanList.
     */
    public ArrayList<String> topBoxNames;
    /**
     * selectedTopBox stays null until the spinner reports a selection; selectedCustomerId is
     * copied from the chosen plan and later sent as the field1 parameter of the recharge.
     */
    public String operatorId = "", selectedTopBox, selectedCustomerId = "", operatorTitle = "", iconUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the keyboard stays hidden on entry; focusAndShowKeyboard
        // later switches the window to always-visible when a field fails validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthcon);

        context = this;
        planListener = this;
        rechargeListener = this;

        walletSession = new SessionStore(context);
        new AppInitializer(context);

        // progress dialog
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is in flight; only
        // hideProgress in the callbacks removes it.
        progressDialog.setCancelable(false);

        // Each extra is cast to String; a missing key yields null and overwrites the "" default,
        // which is why operatorId is checked for null before fetching plans.
        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                String vendorType = (String) b.get(AppConfig.vendorTypeKey);
                operatorId = (String) b.get(AppConfig.opCodeKey);
                iconUrl = (String) b.get(AppConfig.opIconKey);
                operatorTitle = (String) b.get(AppConfig.opNameKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG);
            ErrorLogger.logException(e);
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.TITLE_DTH_CONN_HOME));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        marqueeView = findViewById(R.id.marqueetext);
        marqueeView.setSingleLine();
        marqueeView.setText(Html.fromHtml(walletSession.buildAppNotice()));
        marqueeView.setSelected(true);

        balanceView = findViewById(R.id.balance);
        // Passing the balance through Double normalises the display, so a stored balance of 100
        // shows after the prefix as 100.0.
        balanceView.setText(AppConfig.rupeePrefix + Double.valueOf(walletSession.getUserBalance()).toString());

        iconView = findViewById(R.id.icon);
        ImageLoader.loadImage(iconView, iconUrl, null);

        inputOpView = findViewById(R.id.input_op);
        inputOpView.setText(operatorTitle);

        topBoxLayout = findViewById(R.id.show_drop_field_box);
        topBoxSpinner = findViewById(R.id.drop_field_box);

        boxDescLayout = findViewById(R.id.show_drop_field_desc);
        boxNameView = findViewById(R.id.box_name);
        boxDescView = findViewById(R.id.box_desc);
        packDescView = findViewById(R.id.pack_desc);

        nameLayout = findViewById(R.id.show_text_field_name);
        nameInputLayout = findViewById(R.id.input_layout_field_name);
        nameField = findViewById(R.id.text_field_name);

        mobileLayout = findViewById(R.id.show_text_field_mobile);
        mobileInputLayout = findViewById(R.id.input_layout_field_mobile);
        mobileField = findViewById(R.id.text_field_mobile);

        pinLayout = findViewById(R.id.show_text_field_pin);
        pinInputLayout = findViewById(R.id.input_layout_field_pin);
        pinField = findViewById(R.id.text_field_pin);

        addressLayout = findViewById(R.id.show_text_field_add);
        addressInputLayout = findViewById(R.id.input_layout_field_add);
        addressField = findViewById(R.id.text_field_add);

        amountLayout = findViewById(R.id.dth_amt);
        amountInputLayout = findViewById(R.id.input_layout_amount);
        amountField = findViewById(R.id.input_amount);

        proceedLayout = findViewById(R.id.proceed);

        // The form starts collapsed; the spinner appears only after plans arrive, and the
        // remaining sections only after a real box is chosen.
        topBoxLayout.setVisibility(View.GONE);
        boxDescLayout.setVisibility(View.GONE);
        boxDescView.setText("");
        packDescView.setText("");
        nameLayout.setVisibility(View.GONE);
        mobileLayout.setVisibility(View.GONE);
        pinLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        nameField.setText("");
        mobileField.setText("");
        pinField.setText("");
        addressField.setText("");
        amountLayout.setVisibility(View.GONE);
        amountField.setText("");
        proceedLayout.setVisibility(View.GONE);

        // Plans are requested only from here, so once the operator id is cleared after a recharge
        // the screen cannot load plans again without being reopened.
        if ((operatorId != null) && !operatorId.equals("")) {
            fetchOperatorDetails(operatorId);
        }

        topBoxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedTopBox = topBoxSpinner.getSelectedItem().toString();
                    // Selecting the placeholder entry (including the initial selection when the
                    // adapter is set) leaves the sections in whatever visibility they already had.
                    if (selectedTopBox != null && !selectedTopBox.equals(context.getResources().getString(R.string.Select_Set_Top_Box))) {
                        if (AppData.dthPlanList != null && AppData.dthPlanList.size() > 0) {
                            // Every plan is scanned with no break, so if two plans share the same
                            // title the last one wins and its amount and customer id are the ones
                            // used.
                            for (int i = 0; i < AppData.dthPlanList.size(); i++) {
                                if (AppData.dthPlanList.get(i).getTitle().equals(selectedTopBox)) {
                                    boxNameView.setText(AppData.dthPlanList.get(i).getBoxName());
                                    boxDescView.setText(AppData.dthPlanList.get(i).getTitle());
                                    packDescView.setText(AppData.dthPlanList.get(i).getPackDescription());
                                    amountField.setText(AppData.dthPlanList.get(i).getAmount());
                                    selectedCustomerId = AppData.dthPlanList.get(i).getCustomerId();
                                }
                            }
                        }

                        // The fields are revealed even if no plan matched the title, in which case
                        // the box details keep their previous values.
                        boxDescLayout.setVisibility(View.VISIBLE);
                        nameLayout.setVisibility(View.VISIBLE);
                        mobileLayout.setVisibility(View.VISIBLE);
                        pinLayout.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.VISIBLE);
                        amountLayout.setVisibility(View.VISIBLE);
                        proceedLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(LOG_TAG + " ONSELEITEMLIST");
                    ErrorLogger.logException(e);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        findViewById(R.id.proceed_btn).setOnClickListener(this);

    }

    /**
     * Validating form
     */
    private void submit() {
        try {
            // The checks short-circuit in this order, so only the first failing field shows its
            // error and receives focus; the dialog is built only when every check passes.
            if (validateOperator() && validateTopBox() && selectedCustomerId != null && validateName() && validateMobile() && validatePin() && validateAddress() && validateAmount()) {

                ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(this);
                dialogBuilder.setIcon(iconView.getDrawable());
                dialogBuilder.setTitle(boxNameView.getText().toString().trim());
                dialogBuilder.setDescription(operatorTitle);
                // The confirmation text stacks box title, pack description, a blank line and the
                // prefixed amount, so the user sees the exact amount about to be sent, including
                // any edit made to the prefilled value.
                dialogBuilder.setMessage(boxDescView.getText().toString().trim() + "\n" + packDescView.getText().toString().trim() + "\n\n" + AppConfig.rupeePrefix + amountField.getText().toString().trim());

                dialogBuilder.setNegativeButtonColor(R.color.red);
                dialogBuilder.setNegativeButtonText(getResources().getString(R.string.cancel));
                dialogBuilder.setNegativeListener(new DialogCancelListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setPositiveButtonText(getResources().getString(R.string.Continue));
                dialogBuilder.setPositiveButtonColor(R.color.green);
                dialogBuilder.setPositiveListener(new DialogContinueListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        dialog.dismiss();
                        // Nothing is posted until Continue is tapped. The last argument packs pin,
                        // name and address as "pin|name|address|" with only name and address
                        // URL-encoded; for pin 560001, name "A B" and address "12 Main St" it
                        // becomes "560001|A+B|12+Main+St|".
                        postRecharge(mobileField.getText().toString().trim(), operatorId, amountField.getText().toString().trim(), selectedCustomerId, pinField.getText().toString().trim() + "|" + urlEncode(nameField.getText().toString().trim()) + "|" + urlEncode(addressField.getText().toString().trim()) + "|");
                    }
                });
                dialogBuilder.build();
                dialogBuilder.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG + " ONPRO");
            ErrorLogger.logException(e);
        }
    }

    /**
     * Validating name
     */
    public final boolean validateName() {
        try {
            // Trimming means a whitespace-only name counts as empty; a valid value turns off any
            // error left from a previous attempt.
            if (nameField.getText().toString().trim().length() < 1) {
                nameInputLayout.setError(getString(R.string.err_msg_fullname));
                focusAndShowKeyboard(nameField);
                return false;
            } else {
                nameInputLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG + " VN");
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Validating mobile
     */
    public final boolean validateMobile() {
        try {
            // Two stages: empty input gets the missing-number message, and any trimmed length of 9
            // or less gets the invalid-number message, so for example "98765" (5 characters) fails
            // while a 10-character number passes.
            if (mobileField.getText().toString().trim().length() < 1) {
                mobileInputLayout.setError(getString(R.string.err_msg_mobile));
                focusAndShowKeyboard(mobileField);
                return false;
            } else if (mobileField.getText().toString().trim().length() <= 9) {
                mobileInputLayout.setError(getString(R.string.err_msg_vmobile));
                focusAndShowKeyboard(mobileField);
                return false;
            } else {
                mobileInputLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG + " VNO");
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Validating pin
     */
    public final boolean validatePin() {
        try {
            if (pinField.getText().toString().trim().length() < 1) {
                pinInputLayout.setError(getString(R.string.err_msg_pin));
                focusAndShowKeyboard(pinField);
                return false;
            } else {
                pinInputLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG + " VPIN");
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Validating address
     */
    public final boolean validateAddress() {
        try {
            if (addressField.getText().toString().trim().length() < 1) {
                addressInputLayout.setError(getString(R.string.err_msg_dthaddress));
                focusAndShowKeyboard(addressField);
                return false;
            } else {
                addressInputLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG + " VA");
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Validating amount
     */
    public final boolean validateAmount() {
        try {
            if (amountField.getText().toString().trim().length() < 1) {
                amountInputLayout.setError(getString(R.string.err_msg_amount));
                focusAndShowKeyboard(amountField);
                return false;
            } else {
                amountInputLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG + " VA");
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Validating Op
     */
    public final boolean validateOperator() {
        try {
            if (operatorId.equals("")) {
                if (operatorId.equals(null)) {
                    if (operatorId == null) {
                        MessageDialog msg = new MessageDialog(context, 3);
                        msg.setTitleText(context.getResources().getString(R.string.oops));
                        msg.setContentText(context.getResources().getString(R.string.select_op_again));
                        msg.show();
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG + "  validateOP");
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Validating DTH Box
     */
    public final boolean validateTopBox() {
        try {
            // If no spinner selection has ever been reported, selectedTopBox is still null, the
            // call throws, and the catch logs it and returns false, so submission stops without a
            // dialog.
            if (selectedTopBox.equals(context.getResources().getString(R.string.Select_Set_Top_Box))) {
                MessageDialog msg = new MessageDialog(context, 3);
                msg.setTitleText(context.getResources().getString(R.string.oops));
                msg.setContentText(context.getResources().getString(R.string.Select_Set_Top_Box));
                msg.show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG + " VDB");
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }

    // notify keyboard to show on focus event
    public final void focusAndShowKeyboard(final View view) {
        // The soft input mode change persists for the window, so after the first validation
        // failure the keyboard is no longer forced hidden.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onResult(String type, String message) {
        try {
            // Dismissed first so the progress dialog never stays over the result, whichever branch
            // follows.
            hideProgress();
            if (type.equals("PLAN")) {
                try {
                    if (AppData.dthPlanList != null && AppData.dthPlanList.size() > 0) {
                        topBoxLayout.setVisibility(View.VISIBLE);
                        topBoxNames = new ArrayList<>();
                        // The placeholder is inserted at index 0 so the spinner opens on the
                        // prompt rather than on a real plan; with 3 plans the list holds 4
                        // entries.
                        topBoxNames.add(0, context.getResources().getString(R.string.Select_Set_Top_Box));
                        for (int i = 0; i < AppData.dthPlanList.size(); i++) {
                            topBoxNames.add(i + 1, AppData.dthPlanList.get(i).getTitle());
                        }

                        // dataAdapter
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, topBoxNames);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

                        // Setting a new adapter replaces any earlier list, so a repeated PLAN
                        // callback does not append duplicate entries.
                        topBoxSpinner.setAdapter(dataAdapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(LOG_TAG + " PLAN");
                    ErrorLogger.logException(e);
                }
            } else if (type.equals("ERROR")) {
                MessageDialog msg = new MessageDialog(context, 3);
                msg.setTitleText(getString(R.string.oops));
                msg.setContentText(message);
                msg.show();
            } else {
                MessageDialog msg = new MessageDialog(context, 3);
                msg.setTitleText(getString(R.string.oops));
                msg.setContentText(message);
                msg.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG + " ONST");
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onResult(String type, String message, ApiResponse response) {
        try {
            hideProgress();
            // A RECHARGE result with a null response skips to the fallback branch and shows the
            // message string instead.
            if (type.equals("RECHARGE") && response != null) {
                // The status strings are compared exactly and case-sensitively; any other value
                // lands in the final else branch.
                if (response.getStatus().equals("SUCCESS")) {
                    walletSession.setUserBalance(response.getBalance());
                    balanceView.setText(AppConfig.rupeePrefix + Double.valueOf(walletSession.getUserBalance()).toString());

                    MessageDialog msg = new MessageDialog(context, 2);
                    msg.setTitleText(response.getStatus());
                    msg.setContentText(response.getMessage());
                    msg.show();

                    // Clearing the selection state together with the fields ensures a second
                    // submission cannot reuse the previous box or customer id.
                    operatorId = "";
                    selectedTopBox = "";
                    selectedCustomerId = "";
                    nameField.setText("");
                    mobileField.setText("");
                    pinField.setText("");
                    addressField.setText("");
                    amountField.setText("");

                    // Collapses the form back to its initial state; the spinner keeps its old
                    // adapter but stays hidden because plans are not fetched again.
                    topBoxLayout.setVisibility(View.GONE);
                    boxDescLayout.setVisibility(View.GONE);
                    boxDescView.setText("");
                    packDescView.setText("");
                    nameLayout.setVisibility(View.GONE);
                    mobileLayout.setVisibility(View.GONE);
                    pinLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);
                    amountLayout.setVisibility(View.GONE);
                    proceedLayout.setVisibility(View.GONE);

                } else if (response.getStatus().equals("PENDING")) {
                    walletSession.setUserBalance(response.getBalance());
                    balanceView.setText(AppConfig.rupeePrefix + Double.valueOf(walletSession.getUserBalance()).toString());

                    MessageDialog msg = new MessageDialog(context, 2);
                    msg.setTitleText(response.getStatus());
                    msg.setContentText(response.getMessage());
                    msg.show();

                    operatorId = "";
                    selectedTopBox = "";
                    selectedCustomerId = "";
                    nameField.setText("");
                    mobileField.setText("");
                    pinField.setText("");
                    addressField.setText("");
                    amountField.setText("");

                    topBoxLayout.setVisibility(View.GONE);
                    boxDescLayout.setVisibility(View.GONE);
                    boxDescView.setText("");
                    packDescView.setText("");
                    nameLayout.setVisibility(View.GONE);
                    mobileLayout.setVisibility(View.GONE);
                    pinLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);
                    amountLayout.setVisibility(View.GONE);
                    proceedLayout.setVisibility(View.GONE);

                } else if (response.getStatus().equals("FAILED")) {

                    walletSession.setUserBalance(response.getBalance());
                    balanceView.setText(AppConfig.rupeePrefix + Double.valueOf(walletSession.getUserBalance()).toString());

                    MessageDialog msg = new MessageDialog(context, 1);
                    msg.setTitleText(response.getStatus());
                    msg.setContentText(response.getMessage());
                    msg.show();

                } else {

                    MessageDialog msg = new MessageDialog(context, 3);
                    msg.setTitleText(response.getStatus());
                    msg.setContentText(response.getMessage());
                    msg.show();

                }
            } else if (type.equals("ERROR")) {
                MessageDialog msg = new MessageDialog(context, 3);
                msg.setTitleText(getString(R.string.oops));
                msg.setContentText(message);
                msg.show();
            } else {
                MessageDialog msg = new MessageDialog(context, 3);
                msg.setTitleText(getString(R.string.oops));
                msg.setContentText(message);
                msg.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG + " ONRH");
            ErrorLogger.logException(e);
        }
    }

    /**
     * The parameter named type carries the selected plan's customer id and ca carries the packed
     * pin, name and address string; the request is skipped with a connection message when no
     * network is reported.
     */
    public final void postRecharge(String mobileNo, String op, String amt, String type, String ca) {
        try {
            if (NetworkUtils.Companion.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, walletSession.getUserApiToken());

                params.put(AppConfig.mnKey, mobileNo);
                params.put(AppConfig.opKey, op);
                params.put(AppConfig.amtKey, amt);
                // field1 and field2 are the server-side slots for the customer id and the
                // pipe-separated details string built in submit.
                params.put(AppConfig.field1Key, type);
                params.put(AppConfig.field2Key, ca);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                // The response arrives later through onResult(type, message, response), which also
                // hides the progress dialog shown above.
                RechargeResponseHandler.getInstance(context).postRequest(rechargeListener, AppConfig.rechargeUrl, params);
            } else {
                MessageDialog msg = new MessageDialog(context, 3);
                msg.setTitleText(getString(R.string.oops));
                msg.setContentText(getString(R.string.network_conn));
                msg.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG + " ONEHC");
            ErrorLogger.logException(e);
        }
    }

    /**
     * Encodes with UTF-8 form encoding, so spaces become "+" and reserved characters become
     * percent escapes; empty or null input, or an encoding error, yields "" so the packed field
     * keeps its separators.
     */
    public final String urlEncode(String value) {
        try {
            if (value != null && value.length() > 0)
                return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG);
            ErrorLogger.logException(e);
        }
        return "";
    }

    /**
     * Request to get plans
     */
    public final void fetchOperatorDetails(String op) {
        try {
            if (NetworkUtils.Companion.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();

                Map<String, String> params = new HashMap<>();
                // The plan request sends only the user token, the operator id and the response
                // format.
                params.put(AppConfig.apiTokenKey, walletSession.getUserApiToken());
                params.put(AppConfig.opKey, op);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                // Completion is reported through onResult(type, message), where type "PLAN" means
                // the shared plan list is ready to be read.
                PlanFetcher.getInstance(context).fetchPlans(planListener, AppConfig.dthPlansUrl, params);
            } else {
                MessageDialog msg = new MessageDialog(context, 3);
                msg.setTitleText(getString(R.string.oops));
                msg.setContentText(getString(R.string.network_conn));
                msg.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Checking isShowing first lets both callbacks call this even when the dialog was never shown.
     */
    public final void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * The guard keeps a second request started before the first returns from showing a second
     * dialog.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        try {
            int i = v.getId();
            // Only the proceed button is registered with this listener, so any other id is
            // ignored.
            if (i == R.id.proceed_btn) {
                submit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG + " ONCK");
            ErrorLogger.logException(e);
        }
    }

}
