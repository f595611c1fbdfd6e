/*
 * Drives a DTH recharge screen for one operator picked before launch: the intent extras give the
 * operator code, name and icon, and the static AppData field rules set the number length, the
 * amount range and up to two extra inputs, each shown as a text box or as a searchable option
 * list. The customer-info and other lookup buttons fill session URL templates and send them
 * through PlanRequester or OfferRequester, whose replies come back to the two-string onResult. The
 * plan button opens PlanActivity instead, and an amount can arrive later through the PlanCallback
 * onResult. The recharge button runs the validators in a fixed order, asks for confirmation, then
 * posts the form through RechargeResponseHandler, and the ApiResponse onResult stores the new
 * balance. The methods share state through the activity fields: mode flags and limits set once in
 * onCreate, option lists rebuilt each time a dialog opens, and the picked option values read at
 * submit time.
 */
package com.melvania.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melvania.R;
import com.melvania.plan.activity.PlanActivity;

import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import app.api.RechargeResponseHandler;
import app.plans.callback.PlanCallback;
import app.plans.model.PlanPrice;
import app.plans.network.OfferRequester;
import app.plans.network.PlanRequester;
import app.session.SessionStore;

import crash.report.ErrorLogger;
import app.core.listener.ApiResponseListener;
import app.listener.ResponseListener;
import app.core.model.ApiResponse;
import app.core.data.AppData;
import app.core.util.ImageLoader;

import dialog.confirm.ConfirmDialogBuilder;
import dialog.confirm.DialogCancelListener;
import dialog.confirm.DialogContinueListener;

import dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for four callback interfaces. The three onResult overloads differ only
 * by their parameter types: two strings for the lookup requests, three strings for an amount
 * delivered through PlanCallback, and an ApiResponse for the recharge post.
 */
public class DthActivity extends AppCompatActivity implements View.OnClickListener, ApiResponseListener,
ResponseListener,PlanCallback {
/**
 * Filled by the two-string onResult from a successful customer-info reply; each record overwrites
 * them, so they show the last record received.
 */
public TextView marqueeView,ifscSelectView,customerNameView,planStatusView,planNameView,planBalanceView,monthlyRechargeView,
        nextRechargeDateView;
public TextView balanceView,operatorView;
public TextView numberErrorView,amountErrorView,field1ErrorView,field2ErrorView;
/**
 * dropdownInput1 and dropdownInput2 are written only by the option dialogs' item clicks, and
 * validateDropdown1/2 read their text to decide whether an option was picked.
 */
public EditText numberInput,amountInput,field1Input,field2Input,dropdownInput1,dropdownInput2;
public Toolbar toolbar;
public Button rechargeButton;
public ImageView iconView;
public Context context;
public ProgressDialog progressDialog;
/**
 * responseListener, fetchListener and dialogListener all point at this activity. onCreate assigns
 * them before any request is sent, and the requester singletons get them as the callback target.
 */
public ApiResponseListener responseListener;
public ResponseListener fetchListener;
/**
 * Read from the intent extras in onCreate. Bundle.get returns null for a missing key, so these ""
 * defaults can become null, and validateOperator treats null the same as empty.
 */
public String operatorId="",operatorIconUrl="",operatorName="";
/**
 * Mode flags set in onCreate from the operator's field rule. For an enabled field, onCreate sets
 * exactly one of Dropdown or Textbox, and the Continue handler picks the value to send for each
 * field from these flags.
 */
public boolean field1Enabled=false,field1Dropdown=false,field1Textbox=false;
public boolean field2Enabled=false,field2Dropdown=false,field2Textbox=false;
/**
 * Checked by the validators only together with the matching mode flag: validateField1/2 for text
 * boxes, validateDropdown1/2 for option lists.
 */
public boolean field1Required=false,field2Required=false;
/**
 * Defaults kept when no enabled rule matches the operator: a number length of 1 to 16 inclusive,
 * and an amount from 1 up to but not including 100000, as validateNumber and validateAmount check
 * them.
 */
public int minNumberLength=1, maxNumberLength=16, minAmount=1, maxAmount=100000;
/**
 * Each one becomes "invalid " plus the field's label in onCreate; for example, a label of Card
 * Number gives "invalid Card Number". Without a matching rule, the bare "invalid " is shown.
 */
public String numberError="invalid ",field1Error="invalid ",field2Error="invalid ",amountError="invalid ";
/**
 * Both receive the custinfo value found by findCustomerInfo and are put into the two lookup URLs
 * in onClick. An empty value hides the lookup buttons.
 */
public String customerInfo="";
public String dthHeavyInfo="";
/**
 * Set by loadPlanInfo from the last stored plan record whose code equals the operator code. They
 * are passed to PlanActivity as its operator code and name extras.
 */
public String selectedPlanLabel="";
public String selectedCode="";
public PlanCallback dialogListener;
/**
 * Rebuilt from the session JSON by loadPlanInfo and by findCustomerInfo, so after onCreate it
 * holds the list parsed by findCustomerInfo.
 */
public List<PlanPrice> records;
public EditText searchField;
public AlertDialog.Builder dialogBuilder;
/**
 * Names shown by the option dialogs. loadOperatorNames1/2 rebuild them from AppData and the search
 * box narrows them. The item-click handlers index into the current list, so it must stay in step
 * with what the list view shows.
 */
public ArrayList<String> filteredNames1,filteredNames2;
public String dropdownHint1="";
public String dropdownHint2="";
/**
 * bankList, bankAdapter, searchField and ifscSelectView refer to the views of the option dialog
 * opened most recently; each dialog open reassigns them.
 */
public ListView bankList;
public ArrayAdapter<String> bankAdapter;
public LinearLayout dropdownLayout1,dropdownLayout2;
public LinearLayout field1Layout,field2Layout;
/**
 * Hold the value, not the display name, of the option picked in the first and second dialog. They
 * stay null until an option is picked, and the Continue handler sends them as the field values.
 */
public String selectedAccount,selectedPlan;
public SessionStore session;

public static final String TAG = DthActivity.class.getSimpleName();

@Override
public void onCreate(Bundle savedInstanceState) {
    // Sets the hidden-keyboard mode before the layout exists; focusAndShowKeyboard switches the
    // window to always-visible once the number field takes focus.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dth);
    context = DthActivity.this;
    responseListener = DthActivity.this;
    fetchListener = DthActivity.this;
    dialogListener = DthActivity.this;
    AppConfig.dthPlanCallback = dialogListener;
    session = new SessionStore(context);
    new AppInitializer(context);
    // Not cancelable, so it stays on screen until dismissProgress runs from one of the onResult
    // callbacks.
    progressDialog = new ProgressDialog(DthActivity.this);
    progressDialog.setCancelable(false);
    try {
        // get the data passed in intent to load other useful details
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            String vendorType = (String) bundle.get(AppConfig.vendorTypeKey);
            operatorId = (String) bundle.get(AppConfig.opCodeKey);
            operatorIconUrl = (String) bundle.get(AppConfig.opIconKey);
            operatorName = (String) bundle.get(AppConfig.opNameKey);

            // Both lookups run after setContentView because they toggle the lookup buttons through
            // findViewById, and before the field rules below are applied. When the extra is
            // missing, operatorId is null here and no record code equals it.
            loadPlanInfo(operatorId);
            findCustomerInfo(operatorId);

        }
    }catch (Exception e){
        // A failure while reading the extras is only logged. The screen is still built, with the
        // defaults and an empty or null operator, and validateOperator rejects that at recharge
        // time.
        e.printStackTrace();
        ErrorLogger.log(TAG);
        ErrorLogger.logException(e);
    }
    CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorprepaid);
    toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(getResources().getString(R.string.TITLE_DTH_HOME));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    marqueeView = (TextView) findViewById(R.id.marqueetext);
    marqueeView.setSingleLine(true);
    // The session notice is rendered as HTML on a single line; setSelected(true) is what lets a
    // marquee TextView start scrolling.
    marqueeView.setText(Html.fromHtml(session.buildAppNotice()));
    marqueeView.setSelected(true);

    balanceView = (TextView) findViewById(R.id.balance);
    // Shown through Double.valueOf(...).toString(), so a stored balance of 100 appears as the
    // prefix followed by 100.0, and 250.5 as the prefix followed by 250.5.
    balanceView.setText(AppConfig.rupeePrefix + Double.valueOf(session.getUserBalance()).toString());
    iconView = (ImageView) findViewById(R.id.icon);
    // The drawable loaded here is reused as the confirmation dialog's icon when recharging.
    ImageLoader.load(iconView, operatorIconUrl, null);

    operatorView = (TextView) findViewById(R.id.input_op);
    operatorView.setText(operatorName);

    numberInput = findViewById(R.id.input_number);
    focusAndShowKeyboard(numberInput);
    numberErrorView = findViewById(R.id.errorNumber);

    amountInput = findViewById(R.id.input_amount);
    amountErrorView = findViewById(R.id.errorinputAmount);



    rechargeButton = findViewById(R.id.recharge);
    // All click targets share onClick, which dispatches on the view id; the two search buttons for
    // the option lists are wired in the block below.
    findViewById(R.id.recharge).setOnClickListener(this);
    findViewById(R.id.mdi_customerinfo).setOnClickListener(this);
    findViewById(R.id.mdi_dthplan).setOnClickListener(this);
    findViewById(R.id.mdi_dthheavy).setOnClickListener(this);


    // These watchers validate while the user types. Watchers for the two optional fields are added
    // only when a matching enabled rule is found below.
    numberInput.addTextChangedListener(new DthActivity.FieldTextWatcher(numberInput));
    amountInput.addTextChangedListener(new DthActivity.FieldTextWatcher(amountInput));

    customerNameView = findViewById(R.id.CustomerName);
    planStatusView = findViewById(R.id.planstatus);
    planNameView = findViewById(R.id.planname);
    planBalanceView = findViewById(R.id.planbal);
    monthlyRechargeView = findViewById(R.id.planmonthlyrecharge);
    nextRechargeDateView= findViewById(R.id.nextrechargedate);
    focusAndShowKeyboard(numberInput);
    try {
        // All optional-field views are looked up before the rule loop so that each branch can show
        // or hide them.
        dropdownLayout1 = findViewById(R.id.show_drop_field_one);
        dropdownInput1 = findViewById(R.id.drop_field_one);
        findViewById(R.id.search).setOnClickListener(this);

        field1Layout = findViewById(R.id.field1);
        field1Input = findViewById(R.id.input_field1);
        field1ErrorView = findViewById(R.id.errorinputfield1);

        dropdownLayout2 = findViewById(R.id.show_drop_field_two);
        dropdownInput2 = findViewById(R.id.drop_field_two);
        findViewById(R.id.search_two).setOnClickListener(this);

        field2Layout = findViewById(R.id.field2);
        field2Input = findViewById(R.id.input_field2);
        field2ErrorView = findViewById(R.id.errorinputfield2);

        // Scans every field rule and applies each one whose operator code matches and whose
        // enabled value is exactly the string "true" (case-sensitive). If several rules match,
        // later ones overwrite the limits and hints, and each match adds another pair of text
        // watchers.
        if (AppData.operatorFields != null && AppData.operatorFields.size() > 0) {
            for (int i = 0; i < AppData.operatorFields.size(); i++) {
                if (AppData.operatorFields.get(i).getOperatorCode().equals(operatorId)) {
                    if(AppData.operatorFields.get(i).getEnabled().equals("true")) {
                        numberInput.setHint(AppData.operatorFields.get(i).getNumberLabel());
                        // Replaces the default 1 to 16 length bounds used by validateNumber.
                        minNumberLength = AppData.operatorFields.get(i).getNumberMinLength();
                        maxNumberLength = AppData.operatorFields.get(i).getNumberMaxLength();
                        // A number type other than ALPHANUMERIC or NUMERIC leaves the layout's
                        // input type in place, while the optional fields below fall back to plain
                        // text.
                        if (AppData.operatorFields.get(i).getNumberType().equals("ALPHANUMERIC")) {
                            numberInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        } else if (AppData.operatorFields.get(i).getNumberType().equals("NUMERIC")) {
                            numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                        }

                        amountInput.setHint(AppData.operatorFields.get(i).getAmountLabel());
                        // Replaces the 1 to 100000 defaults; validateAmount accepts values from
                        // minAmount up to but not including maxAmount.
                        minAmount = AppData.operatorFields.get(i).getAmountMin();
                        maxAmount = AppData.operatorFields.get(i).getAmountMax();


                        // Field one becomes a text box, an option list or hidden. The list case
                        // prebuilds filteredNames1 for this operator. The hidden case clears all
                        // three flags, so the Continue handler sends an empty string for this
                        // field.
                        if (AppData.operatorFields.get(i).getFieldOneEnabled().equals("true") && AppData.operatorFields.get(i).getFieldOneType().equals("textbox")) {
                            field1Enabled = true;
                            field1Textbox = true;

                            field1Layout.setVisibility(View.VISIBLE);
                            field1Input.setHint(AppData.operatorFields.get(i).getFieldOneLabel());
                            if (AppData.operatorFields.get(i).getFieldOneInputType().equals("ALPHANUMERIC")) {
                                field1Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorFields.get(i).getFieldOneInputType().equals("NUMERIC")) {
                                field1Input.setInputType(InputType.TYPE_CLASS_NUMBER);

                            } else {
                                field1Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            field1Required = AppData.operatorFields.get(i).isFieldOneRequired();

                        } else if (AppData.operatorFields.get(i).getFieldOneEnabled().equals("true") && AppData.operatorFields.get(i).getFieldOneType().equals("dropdown")) {
                            field1Enabled = true;
                            field1Dropdown = true;
                            dropdownLayout1.setVisibility(View.VISIBLE);
                            dropdownHint1 = AppData.operatorFields.get(i).getFieldOneLabel();
                            dropdownInput1.setHint(dropdownHint1);
                            // Builds the operator's option names now, so the list exists before
                            // the search button is pressed.
                            loadOperatorNames1();
                            field1Required = AppData.operatorFields.get(i).isFieldOneRequired();

                        } else {
                            // Also covers an enabled rule whose type is neither textbox nor
                            // dropdown, which hides both layouts.
                            field1Enabled = false;
                            field1Dropdown = false;
                            field1Textbox = false;
                            dropdownLayout1.setVisibility(View.GONE);
                            field1Layout.setVisibility(View.GONE);


                        }
// Same three-way choice as field one, driving field2Layout or dropdownLayout2, the field-two flags
// and filteredNames2.
if(AppData.operatorFields.get(i).getFieldTwoEnabled().equals("true")&&AppData.operatorFields.get(i).getFieldTwoType().equals("textbox") ){
    field2Enabled=true;
    field2Textbox=true;

    field2Layout.setVisibility(View.VISIBLE);
    field2Input.setHint(AppData.operatorFields.get(i).getFieldTwoLabel());
    if(AppData.operatorFields.get(i).getFieldTwoInputType().equals("ALPHANUMERIC")){
        field2Input.setInputType(InputType.TYPE_CLASS_TEXT);
    }
    else if(AppData.operatorFields.get(i).getFieldTwoInputType().equals("NUMERIC")){
        field2Input.setInputType(InputType.TYPE_CLASS_NUMBER);

    }
    else {
        field2Input.setInputType(InputType.TYPE_CLASS_TEXT);
    }
    field2Required=AppData.operatorFields.get(i).isFieldTwoRequired();

}
else if(AppData.operatorFields.get(i).getFieldTwoEnabled().equals("true")&&AppData.operatorFields.get(i).getFieldTwoType().equals("dropdown") ){
    field2Enabled=true;
    field2Dropdown=true;
    dropdownLayout2.setVisibility(View.VISIBLE);
    dropdownHint2=AppData.operatorFields.get(i).getFieldTwoLabel();
    dropdownInput2.setHint(dropdownHint2);
    loadOperatorNames2();
    field2Required=AppData.operatorFields.get(i).isFieldTwoRequired();

} else {
    field2Enabled=false;
    field2Dropdown=false;
    field2Textbox=false;
    dropdownLayout2.setVisibility(View.GONE);
    field2Layout.setVisibility(View.GONE);


}
                        AppData.operatorFields.get(i).isEnableFetchBill();
                        //extract error messages for validation
                        numberError = "invalid " + AppData.operatorFields.get(i).getNumberLabel();
                        // Built even when the field is hidden; only validateField1/2 show these,
                        // and only for required text boxes.
                        field1Error = "invalid " + AppData.operatorFields.get(i).getFieldOneLabel();
                        field2Error="invalid "+AppData.operatorFields.get(i).getFieldTwoLabel();
                        amountError = "invalid " + AppData.operatorFields.get(i).getAmountLabel();


                        // Added inside the match, so the optional fields validate while typing
                        // only when a rule exists for the operator.
                        field1Input.addTextChangedListener(new DthActivity.FieldTextWatcher(field1Input));
                        field2Input.addTextChangedListener(new DthActivity.FieldTextWatcher(field2Input));

                    }
                }
            }

        }
    }catch (Exception e){
        // A failure part-way through leaves whatever the rule had already applied, and the
        // remaining flags keep their defaults.
        e.printStackTrace();
        ErrorLogger.log(TAG);
        ErrorLogger.logException(e);

    }

}

/**
 * Receives the replies to the customer-info and lookup requests through fetchListener: apiName
 * carries the outcome or reply kind, and response carries the raw body or message. Progress is
 * dismissed first so that every branch, including a parse failure, frees the screen.
 */
@Override
public void onResult(String apiName, String response) {
    try {
        dismissProgress();
        if (apiName.equals("SUCCESS")) {

            // The card is shown before parsing; a status other than "1" or a JSON error hides it
            // again.
            findViewById(R.id.card_view).setVisibility(View.VISIBLE);
            JSONObject root = new JSONObject(response);
            String apitel = "", apiop = "", apistatus = "0";
            if (root.has("tel")) {
                apitel = root.getString("tel");
            }
            if (root.has("operator")) {
                apiop = root.getString("operator");
            }
            // Read with getString, so a numeric 1 in the JSON also matches "1". A missing status
            // stays "0" and hides the card.
            if (root.has("status")) {
                apistatus = root.getString("status");
            }
            if (apistatus.equals("1")) {
                if (root.has("records")) {
                    // records is parsed again from its string form, so it must be a JSON array
                    // here; an object throws, and the catch hides the card.
                    JSONArray recordsArray = new JSONArray(root.getString("records"));
                    // Every record overwrites the same six views, so with two records only the
                    // second one's values stay visible. Missing keys show as empty text, except
                    // the next recharge date, which shows N/A.
                    for (int i = 0; i < recordsArray.length(); i++) {
                        JSONObject recordObject = recordsArray.getJSONObject(i);
                        String MonthlyRecharge = "", Balance = "", CustomerName = "", Status = "", NextRechargeDate = "", planname = "";
                        if (recordObject.has("MonthlyRecharge")) {
                            MonthlyRecharge = recordObject.getString("MonthlyRecharge");
                        }
                        if (recordObject.has("Balance")) {
                            Balance = recordObject.getString("Balance");
                        }
                        if (recordObject.has("customerName")) {
                            CustomerName = recordObject.getString("customerName");
                        }
                        if (recordObject.has("status")) {
                            Status = recordObject.getString("status");
                        }

                        if (recordObject.has("NextRechargeDate")) {
                            NextRechargeDate = recordObject.getString("NextRechargeDate");
                        } else {
                            NextRechargeDate = "N/A";
                        }

                        if (recordObject.has("planname")) {
                            planname = recordObject.getString("planname");
                        }
                        customerNameView.setText("Name : " + CustomerName);
                        planStatusView.setText("=> Status : " + Status);
                        planNameView.setText("=> Plan Name : " + planname);
                        planBalanceView.setText("=> Balance (₹) : " + Balance);
                        monthlyRechargeView.setText("=> MonthlyRecharge (₹) : " + MonthlyRecharge);
                        nextRechargeDateView.setText("=> NextRechargeDate : " + NextRechargeDate);

                    }
                }

            } else {
                findViewById(R.id.card_view).setVisibility(View.GONE);
            }
        } else if (apiName.equals("DTHH")) {
            JSONObject root = new JSONObject(response);
            String apitel = "", apiop = "", apistatus = "0";
            if (root.has("tel")) {
                apitel = root.getString("tel");
            }
            if (root.has("operator")) {
                apiop = root.getString("operator");
            }
            if (root.has("status")) {
                apistatus = root.getString("status");
            }
            if (apistatus.equals("1")) {
                MessageDialog pDialog;
                if (root.has("records")) {
                    // records may be an array or a single object; both paths end in one success
                    // dialog.
                    if (root.get("records") instanceof JSONArray) {
                        JSONArray recordsArray = new JSONArray(root.getString("records"));
                        String apidesc = "";
                        // apidesc is overwritten on each pass, so the dialog shows the desc of the
                        // last record, or empty text if that record has none; an empty array also
                        // gives empty text.
                        for (int i = 0; i < recordsArray.length(); i++) {
                            JSONObject recordObject = recordsArray.getJSONObject(i);

                            if (recordObject.has("desc")) {
                                apidesc = recordObject.getString("desc");
                            } else {
                                apidesc = "";
                            }


                        }
                        pDialog = new MessageDialog(context, 2);
                        pDialog.setTitleText(getString(R.string.success));
                        pDialog.setContentText(apidesc);
                    } else {
                        String apidesc = "";
                        JSONObject recordObject = new JSONObject(root.getString("records"));
                        if (recordObject.has("desc")) {
                            apidesc = recordObject.getString("desc");
                        }
                        pDialog = new MessageDialog(context, 2);
                        pDialog.setTitleText(getString(R.string.success));
                        pDialog.setContentText(apidesc);
                    }
                } else {
                    // Without a records key, the whole raw response becomes the dialog message.
                    pDialog = new MessageDialog(context, 2);
                    pDialog.setTitleText(getString(R.string.success));
                    pDialog.setContentText(response);
                }

                pDialog.show();
            }
        } else if (apiName.equals("FAILED")) {
            MessageDialog pDialog;
            pDialog = new MessageDialog(context, 1);
            pDialog.setTitleText(getString(R.string.oops));
            pDialog.setContentText(response);
            pDialog.show();

            findViewById(R.id.card_view).setVisibility(View.GONE);
        } else if (apiName.equals("ERROR")) {
            MessageDialog pDialog;
            pDialog = new MessageDialog(context, 3);
            pDialog.setTitleText(getString(R.string.oops));
            pDialog.setContentText(response);
            pDialog.show();

            findViewById(R.id.card_view).setVisibility(View.GONE);
        } else {
            MessageDialog pDialog;
            pDialog = new MessageDialog(context, 3);
            pDialog.setTitleText(getString(R.string.oops));
            pDialog.setContentText(response);
            pDialog.show();

            findViewById(R.id.card_view).setVisibility(View.GONE);
        }

    } catch (Exception e) {

        // Any parse or view failure hides the card; the progress dialog was already dismissed at
        // the top.
        findViewById(R.id.card_view).setVisibility(View.GONE);
        ErrorLogger.log(TAG);
        ErrorLogger.logException(e);
        e.printStackTrace();
    }
}
/**
 * Receives an amount through PlanCallback; result and message are not read. A null or empty amount
 * is ignored. Otherwise setText fires the amount watcher, which validates and relabels the button,
 * and then the cursor moves to the end and focus goes to the field.
 */
@Override
public void onResult(String amount, String result, String message) {
    try {
        if(amount!=null&&amount.length()>0){
            amountInput.setText(amount);
            amountInput.setSelection(amountInput.length());
            this.focusAndShowKeyboard(amountInput);

        }

    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG);
        ErrorLogger.logException(e);
    }
}
/**
 * Handles the reply to submitRechargeFor's post. Dismissing progress comes first because that
 * dialog cannot be cancelled by the user.
 */
@Override
public void onResult(String apiResponse, String response, ApiResponse responseList) {
    try {
        dismissProgress();
        if (apiResponse.equals("RECHARGE") && responseList != null) {
            MessageDialog pDialog;
            // SUCCESS, PENDING and FAILED each carry a balance that is saved in the session and
            // shown again. Any other status shows its message and leaves the balance as it was.
            if (responseList.getStatus().equals("SUCCESS")) {
                session.setUserBalance(responseList.getBalance());
                balanceView.setText(AppConfig.rupeePrefix + Double.valueOf(session.getUserBalance()).toString());
                pDialog = new MessageDialog(context, 2);
                pDialog.setTitleText(responseList.getStatus());
                pDialog.setContentText(responseList.getMessage());
            } else if (responseList.getStatus().equals("PENDING")) {
                session.setUserBalance(responseList.getBalance());
                balanceView.setText(AppConfig.rupeePrefix + Double.valueOf(session.getUserBalance()).toString());
                pDialog = new MessageDialog(context, 2);
                pDialog.setTitleText(getString(R.string.pending));
                pDialog.setContentText(responseList.getMessage());

            } else if (responseList.getStatus().equals("FAILED")) {
                session.setUserBalance(responseList.getBalance());
                balanceView.setText(AppConfig.rupeePrefix + Double.valueOf(session.getUserBalance()).toString());
                pDialog = new MessageDialog(context, 1);
                pDialog.setTitleText(responseList.getStatus());
                pDialog.setContentText(responseList.getMessage());


            } else {
                pDialog = new MessageDialog(context, 1);
                pDialog.setTitleText(responseList.getStatus());
                pDialog.setContentText(responseList.getMessage());


            }
            pDialog.show();
            // Both inputs are cleared after every recharge reply, whatever its status, so a repeat
            // needs the number and amount typed again. Clearing the amount also resets the button
            // label through the watcher.
            numberInput.setText("");
            amountInput.setText("");
        } else if (apiResponse.equals("ERROR")) {
            MessageDialog pDialog = new MessageDialog(context, 3);
            pDialog.setTitleText(getString(R.string.oops));
            pDialog.setContentText(response);

            pDialog.show();
        } else {
            MessageDialog pDialog = new MessageDialog(context, 3);
            pDialog.setTitleText(getString(R.string.oops));
            pDialog.setContentText(getString(R.string.server));
            pDialog.show();

        }

    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG+"  oR");
        ErrorLogger.logException(e);
    }
}
@Override
public void onClick(View v) {
    try {
        switch (v.getId()) {

            // Each search button opens its option dialog only when the matching AppData option
            // list has entries; an exception here is only printed.
            case R.id.search_two: {
                try {
                    if (AppData.fieldTwoOptions != null && AppData.fieldTwoOptions.size() > 0) {
                        showDropdownDialog2(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;

            case R.id.search: {
                try {
                    if (AppData.fieldOneOptions != null && AppData.fieldOneOptions.size() > 0) {
                        showDropdownDialog1(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;

            case R.id.mdi_customerinfo:
                try {
                    // The session URL template has its token, number and custinfo placeholders
                    // replaced, and spaces become %20 afterwards, so a number typed as 12 34 is
                    // sent as 12%2034. replaceAll reads each key as a regular expression and each
                    // value as a replacement pattern.
                    if (validateNumber()) {
                        fetchCustomerDetails(AppConfig.siteUrl2 + session.getUrlDthInfo().replaceAll(AppConfig.mplanTokenKey, session.getUserApiToken())
                                .replaceAll(AppConfig.mplanNoKey, numberInput.getText().toString().trim())
                                .replaceAll(AppConfig.mplanOpKey2, customerInfo)
                                .replaceAll(" ", "%20"));
                    }

                    // The keyboard is hidden even when validation failed. This must come after
                    // validateNumber, which asks for the keyboard even on success.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(TAG + "  mdi_clipboard_account");
                    ErrorLogger.logException(e);
                }
                break;
            case R.id.mdi_dthplan: {
                try {
                    if (validateNumber()) {

                        // PlanActivity receives the plan code and label found by loadPlanInfo
                        // rather than operatorId, plus the trimmed number.
                        Intent intent = new Intent(context, PlanActivity.class);

                        intent.putExtra(AppConfig.vendorTypeKey, AppConfig.dthType);
                        intent.putExtra(AppConfig.opCodeKey, selectedCode);
                        intent.putExtra(AppConfig.opNameKey, selectedPlanLabel);
                        intent.putExtra(AppConfig.inputNumberKey, numberInput.getText().toString().trim());

                        ((Activity) context).startActivity(intent);

                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                    }

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(TAG + "  mdi_clipboard_account");
                    ErrorLogger.logException(e);
                }
            }
            break;

            case R.id.mdi_dthheavy: {
                try {
                    if (validateNumber()) {
                        // Same URL building as the customer-info case, but from
                        // session.getUrlDthHeavy with dthHeavyInfo, sent through fetchDthInfo and
                        // OfferRequester.
                        fetchDthInfo(AppConfig.siteUrl2 + session.getUrlDthHeavy().replaceAll(AppConfig.mplanTokenKey, session.getUserApiToken())
                                .replaceAll(AppConfig.mplanNoKey, numberInput.getText().toString().trim())
                                .replaceAll(AppConfig.mplanOpKey2, dthHeavyInfo)
                                .replaceAll(" ", "%20"));
                    }


                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(TAG);
                    ErrorLogger.logException(e);
                }
            }
            break;

            case R.id.recharge: {
                try {

                    // Validators run in this order and the chain stops at the first failure, so
                    // only one error is raised per tap: operator, number, list one, text one, list
                    // two, text two, amount.
                    if (validateOperator()) {
                        if (validateNumber()) {
                            if (validateDropdown1()) {
                                if (validateField1()) {
                                    if (validateDropdown2()) {
                                        if (validateField2()) {
                                            if (validateAmount()) {

                                                // The confirmation shows the operator icon, the
                                                // amount with the currency prefix, the operator name
                                                // and the number; nothing is sent until Continue is
                                                // tapped.
                                                final ConfirmDialogBuilder builder = new ConfirmDialogBuilder(DthActivity.this);
                                                builder.setIcon(iconView.getDrawable());
                                                builder.setTitle(AppConfig.rupeePrefix + amountInput.getText().toString().trim());
                                                builder.setMessage(operatorName);
                                                builder.setDescription(numberInput.getText().toString().trim());
                                                builder.setNegativeButtonColor(R.color.red);
                                                builder.setNegativeButtonText(getResources().getString(R.string.cancel));
                                                // Cancel also clears the number and amount, so the
                                                // user has to type both again.
                                                builder.setNegativeListener(new DialogCancelListener() {
                                                    @Override
                                                    public void onClick(View view, Dialog dialog) {
                                                        dialog.dismiss();
                                                        numberInput.setText("");
                                                        amountInput.setText("");
                                                    }
                                                });
                                                builder.setPositiveButtonText(getResources().getString(R.string.Continue));
                                                builder.setPositiveButtonColor(R.color.green);
                                                // Chooses what goes into the two optional
                                                // parameters: a picked option's value for a list,
                                                // the trimmed text for a text box, and an empty
                                                // string for a disabled field. Each branch returns
                                                // after one submit so the final call below does not
                                                // run as well.
                                                builder.setPositiveListener(new DialogContinueListener() {
                                                    @Override
                                                    public void onClick(View view, Dialog dialog) {
                                                        dialog.dismiss();

                                                        // With both fields enabled, the first matching pair
                                                        // of modes is sent; for example, a list for one and
                                                        // a text box for two sends selectedAccount and
                                                        // field2Input's text.
                                                        if (field1Enabled && field2Enabled) {
                                                            if (field1Dropdown && field2Dropdown) {
                                                                submitRechargeFor(
                                                                        numberInput.getText().toString().trim(),
                                                                        amountInput.getText().toString().trim(),
                                                                        operatorId,
                                                                        selectedAccount,
                                                                        selectedPlan);

                                                                return;
                                                            }
                                                            else if(field1Dropdown&&field2Textbox){
                                                                submitRechargeFor(
                                                                        numberInput.getText().toString().trim(),
                                                                        amountInput.getText().toString().trim(),
                                                                        operatorId,
                                                                        selectedAccount,
                                                                        field2Input.getText().toString().trim());

                                                                return;
                                                            }
                                                            else if(field1Textbox&&field2Dropdown){
                                                                submitRechargeFor(
                                                                        numberInput.getText().toString().trim(),
                                                                        amountInput.getText().toString().trim(),
                                                                        operatorId,
                                                                        field1Input.getText().toString().trim(),
                                                                        selectedPlan);
                                                                return;
                                                            }
                                                            else  if(field1Textbox&&field2Textbox){
                                                                submitRechargeFor(
                                                                        numberInput.getText().toString().trim(),
                                                                        amountInput.getText().toString().trim(),
                                                                        operatorId,
                                                                        field1Input.getText().toString().trim(),
                                                                        field2Input.getText().toString().trim());
                                                                return;
                                                            }
                                                            // Both fields enabled but no pair of modes matched,
                                                            // so nothing is sent.
                                                            return;
                                                        }

                                                        else{
                                                            // Only one field enabled: its value goes in its own
                                                            // position and the other position is an empty
                                                            // string.
                                                            if(field1Enabled){
                                                                if(field1Textbox){
                                                                    submitRechargeFor(
                                                                            numberInput.getText().toString().trim(),
                                                                            amountInput.getText().toString().trim(),
                                                                            operatorId,
                                                                            field1Input.getText().toString().trim(),
                                                                            "");
                                                                    return;
                                                                }
                                                                 else if(field1Dropdown){
                                                                    submitRechargeFor(
                                                                            numberInput.getText().toString().trim(),
                                                                            amountInput.getText().toString().trim(),
                                                                            operatorId,
                                                                            selectedAccount,
                                                                            "");
                                                                    return;
                                                                }
                                                            }
                                                            else {
                                                                if(field2Enabled){
                                                                    if(field2Textbox){
                                                                        submitRechargeFor(
                                                                                numberInput.getText().toString().trim(),
                                                                                amountInput.getText().toString().trim(),
                                                                                operatorId,
                                                                                "",
                                                                                field2Input.getText().toString().trim());

                                                                        return;
                                                                    }
                                                                    else if(field2Dropdown){
                                                                        submitRechargeFor(
                                                                                numberInput.getText().toString().trim(),
                                                                                amountInput.getText().toString().trim(),
                                                                                operatorId,
                                                                                "",
                                                                                selectedPlan);
                                                                        return;
                                                                    }

                                                                }

                                                            }

                                                        }
                                                        // Reached when neither field is enabled, or when an
                                                        // enabled field has neither mode flag; both optional
                                                        // values go out as empty strings.
                                                        submitRechargeFor(
                                                                numberInput.getText().toString().trim(),
                                                                amountInput.getText().toString().trim(),
                                                                operatorId,
                                                                "",
                                                        "");

                                                    }
                                                });
                                                builder.build();
                                                builder.show();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs right after the confirmation opens, or after a validator failed, hiding
                    // the keyboard that the validators may have requested.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(TAG + "  rechclk()");
                    ErrorLogger.logException(e);
                }
            }
            break;
        }
    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG + "  onClk");
        ErrorLogger.logException(e);
    }

}
/**
 * Shared watcher for the four text inputs; the view passed in picks the branch, so one class
 * serves every field.
 */
public class FieldTextWatcher implements TextWatcher {
    public View v;
    public FieldTextWatcher(View view) {
        this.v = view;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Only onTextChanged acts; the other two callbacks are empty.
        switch (this.v.getId()) {
            case R.id.input_amount:
                // Typing 0 first fails validateAmount against a minimum of 1, then the field is
                // cleared, which calls this watcher again with empty text, hiding the error and
                // resetting the label. Text such as 05 is kept, because the test compares the
                // whole trimmed string with "0".
                if (!amountInput.getText().toString().trim().isEmpty()) {
                    validateAmount();
                    if (amountInput.getText().toString().trim().equals("0")) {
                        amountInput.setText("");
                    } else {
                        // For an amount of 150, the button shows the recharges string, two spaces,
                        // the prefix and 150.
                        rechargeButton.setText(getString(R.string.recharges) + "  " + AppConfig.rupeePrefix + amountInput.getText().toString().trim());
                    }
                } else {

                    amountErrorView.setVisibility(View.GONE);

                    rechargeButton.setText(getString(R.string.recharges));
                }
                break;
            case R.id.input_number:
                try {
                    // An empty number hides the error without validating, so clearing the field
                    // never shows a message.
                    if (!numberInput.getText().toString().trim().isEmpty()) {

                        validateNumber();
                    } else {

                        numberErrorView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(TAG + "  input_pn");
                    ErrorLogger.logException(e);
                }


                break;
            case R.id.input_field1:
                try {
                    // Empty text hides the error; validateField1 itself shows an error only when
                    // the field is a required text box.
                    if (!field1Input.getText().toString().trim().isEmpty()) {
                        validateField1();
                    } else {

                        field1ErrorView.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(TAG + "  input_pn");
                    ErrorLogger.logException(e);
                }
                break;
            case R.id.input_field2:
                try {
                    if (!field2Input.getText().toString().trim().isEmpty()) {
                        validateField2();
                    } else {

                        field2ErrorView.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(TAG + "  input_pn");
                    ErrorLogger.logException(e);
                }
                break;
        }
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
}
/**
 * Accepts an amount at or above minAmount and strictly below maxAmount. Every failure shows
 * amountError and moves focus and the keyboard to the amount field.
 */
public final boolean validateAmount() {
    try{
    // With minAmount 10 and maxAmount 5000: 9.99 fails here, 10 and 4999.5 pass, and 5000 fails in
    // the next test. Empty text fails here before any parsing.
    if (amountInput.getText().toString().trim().length() < 1 || Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(Integer.toString(minAmount))) {
        amountErrorView.setText(amountError);
        amountErrorView.setVisibility(View.VISIBLE);
        focusAndShowKeyboard(amountInput);
        return false;
    } else if (Double.parseDouble(amountInput.getText().toString().trim()) >= Double.parseDouble(Integer.toString(maxAmount))) {
        amountErrorView.setText(amountError);
        amountErrorView.setVisibility(View.VISIBLE);
        focusAndShowKeyboard(amountInput);
        return false;
    } else {
        amountErrorView.setVisibility(View.GONE);
    }
    }catch (Exception e){
        e.printStackTrace();
        ErrorLogger.log(TAG+"  validateAmount");
        ErrorLogger.logException(e);
        return false;
    }
    return true;
}
/**
 * Validate the input number
 *
 * @return a boolean value if validation was successful or failed
 */
public final boolean validateNumber() {

    try {
        // Length bounds on the trimmed text are inclusive; with a minimum and maximum of 10, only
        // exactly ten characters pass. The content is not checked, only its length.
        if (numberInput.getText().toString().trim().length() < minNumberLength) {

            numberErrorView.setText(numberError);
            numberErrorView.setVisibility(View.VISIBLE);
            focusAndShowKeyboard(numberInput);
            return false;
        } else if (numberInput.getText().toString().trim().length() > maxNumberLength) {
            numberErrorView.setText(numberError);
            numberErrorView.setVisibility(View.VISIBLE);
            focusAndShowKeyboard(numberInput);
            return false;

        } else {
            // On success, the number field still takes focus and the keyboard mode is set to
            // visible, so the onClick handlers hide the keyboard afterwards.
            numberErrorView.setVisibility(View.GONE);
            focusAndShowKeyboard(numberInput);
        }


    } catch (Exception e) {
        // A failure here is logged, and the method still reaches the final return of true.
        e.printStackTrace();
        ErrorLogger.log(TAG + "  validateNumber");
        ErrorLogger.logException(e);
    }
    return true;
}
/**
 * Validate the operator to make sure its not empty
 *
 * @return a boolean value if validation was successful or failed
 */
public final boolean validateOperator() {

    try {
        // operatorId is null when the intent lacked the extra, and empty when the extras could not
        // be read; both block the recharge with a dialog.
        if (operatorId == null || operatorId.equals("")) {

            MessageDialog pDialog = new MessageDialog(context, 3);
            pDialog.setTitleText(context.getResources().getString(R.string.oops));
            pDialog.setContentText(context.getResources().getString(R.string.select_op_again));
            pDialog.show();
            return false;

        }
    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG + "  validateOP");
        ErrorLogger.logException(e);
        return false;

    }
    return true;
}
/**
 * Validates the text field 1
 *
 * @return true or false
 */
public final boolean validateField1() {
    try {
        // Only a required text box is checked, and only for text left after trimming; a list-type
        // field one is handled by validateDropdown1 instead.
        if (field1Required && field1Textbox) {
            if (field1Input.getText().toString().trim().length() < 1) {

                field1ErrorView.setText(field1Error);
                field1ErrorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(field1Input);
                return false;
            } else {
                field1ErrorView.setVisibility(View.GONE);
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG + " VTO");
        ErrorLogger.logException(e);
        return false;
    }
    return true;
}
/**
 * Validates the text field 2
 *
 * @return true or false
 */
public final boolean validateField2() {
    try {
        // Same rule as validateField1, applied to field two.
        if (field2Required && field2Textbox) {
            if (field2Input.getText().toString().trim().length() < 1) {

                field2ErrorView.setText(field2Error);
                field2ErrorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(field2Input);
                return false;
            } else {
                field2ErrorView.setVisibility(View.GONE);
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG + " VDT");
        ErrorLogger.logException(e);
        return false;
    }
    return true;
}
/**
 * Validate dropdown 1
 *
 * @return true or false
 */
public final boolean validateDropdown1() {
    try {
        // A required list passes once an option has been picked, since the item click writes the
        // option's name into dropdownInput1.
        if (field1Required && field1Dropdown) {
            if (dropdownInput1.getText().toString().trim().length() < 1) {
                MessageDialog pDialog = new MessageDialog(context, 3);
                pDialog.setTitleText(context.getResources().getString(R.string.oops));
                // The field's label is the whole message, so the hint text itself tells the user
                // which list still needs a choice.
                pDialog.setContentText(dropdownHint1);

                pDialog.show();
                return false;
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG + " VDO");
        ErrorLogger.logException(e);
        return false;
    }
    return true;
}
/**
 * Validate dropdown 2
 *
 * @return true or false
 */
public final boolean validateDropdown2() {
    try {
        if (field2Required && field2Dropdown) {
            // Same rule as validateDropdown1, applied to the second list and its label.
            if (dropdownInput2.getText().toString().trim().length() < 1) {
                MessageDialog pDialog = new MessageDialog(context, 3);
                pDialog.setTitleText(context.getResources().getString(R.string.oops));
                pDialog.setContentText(dropdownHint2);

                pDialog.show();
                return false;
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG + " VDT");
        ErrorLogger.logException(e);
        return false;
    }
    return true;
}


/**
 * The parameter is the operator code. The method finds that operator's plan code and label in the
 * stored DTH operator JSON and shows the plan button only when both are non-empty.
 */
public final void loadPlanInfo(String planinfo) {
    try {
        records = new ArrayList<>();
        String mplanDthOpData = session.getMplanDthOp();
        // Text shorter than two characters is skipped as no data; an empty array, written as two
        // brackets, parses to no records.
        if (mplanDthOpData.length() > 1) {

            JSONArray plan = new JSONArray(mplanDthOpData);
            for (int i = 0; i < plan.length(); i++) {
                JSONObject object = plan.getJSONObject(i);
                PlanPrice record = new PlanPrice();
                // getString throws when any of the four keys is missing. That stops the loop with
                // the earlier records kept, and the catch runs, so the selected values and the
                // button's visibility are left as they were.
                record.setOperator(object.getString("operator"));
                record.setCode(object.getString("code"));
                record.setCustInfo(object.getString("custinfo"));
                record.setPlan(object.getString("plan"));
                records.add(record);

            }
        }

        //fetch the op details
        if (records.size() > 0 && records != null) {
            // Every matching record overwrites the previous one, so the last match wins.
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).getCode().equals(planinfo)) {
                    selectedPlanLabel = records.get(i).getPlan();
                    selectedCode = records.get(i).getCode();
                }
            }

            if (selectedCode.length() > 0 && selectedPlanLabel.length() > 0) {
                findViewById(R.id.mdi_dthplan).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.mdi_dthplan).setVisibility(View.INVISIBLE);
            }
        } else {
            // With no records, the values are reset but the plan button keeps the visibility set
            // in the layout.
            selectedCode = "";
            selectedPlanLabel = "";
        }
    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG);
        ErrorLogger.logException(e);
    }
}
/**
 * Rebuilds the same record list and returns the custinfo of the last record that matches the
 * operator code and has non-empty custinfo, or an empty string on failure; onCreate ignores the
 * return value.
 */
public final String findCustomerInfo(String operatorCode) {
    try {
        records = new ArrayList<>();
        String mplanDthOpData = session.getMplanDthOp();
        if (mplanDthOpData.length() > 1) {

            JSONArray plan = new JSONArray(mplanDthOpData);
            for (int i = 0; i < plan.length(); i++) {
                JSONObject object = plan.getJSONObject(i);
                PlanPrice record = new PlanPrice();
                record.setOperator(object.getString("operator"));
                record.setCode(object.getString("code"));
                record.setCustInfo(object.getString("custinfo"));
                record.setPlan(object.getString("plan"));
                records.add(record);

            }
        }

        //fetch the op details
        if (records.size() > 0 && records != null) {
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).getCode().equals(operatorCode)) {

                    // Records with empty custinfo are skipped, so they never erase a value found
                    // earlier.
                    if (records.get(i).getCustInfo().length() > 0) {
                        customerInfo = records.get(i).getCustInfo();
                        dthHeavyInfo = records.get(i).getCustInfo();
                    }

                }
            }

            // INVISIBLE keeps the customer-info button's space in the layout, while GONE removes
            // the other lookup button entirely.
            if (customerInfo.length() > 0) {
                findViewById(R.id.mdi_customerinfo).setVisibility(View.VISIBLE);
                findViewById(R.id.mdi_dthheavy).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.mdi_customerinfo).setVisibility(View.INVISIBLE);
                findViewById(R.id.mdi_dthheavy).setVisibility(View.GONE);
            }
        } else {
            // Only customerInfo is reset here; dthHeavyInfo keeps its earlier value.
            customerInfo = "";
        }
    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG);
        ErrorLogger.logException(e);
        return "";
    }
    return customerInfo;
}
/**
 * Posts one recharge. optional and optional1 go out as the two field parameters, and the reply is
 * delivered to the ApiResponse onResult through responseListener.
 */
public final void submitRechargeFor(String number, String amount, String operatorCode, String optional, String optional1) {
    try {
        // Without connectivity, a dialog is shown and no progress spinner is started, so no
        // callback is needed to clear it.
        if (NetworkUtils.ConnectivityChecker.isConnected(context)) {

            progressDialog.setMessage(AppConfig.pleaseWaitText);
            showProgress();
            Map<String, String> params = new HashMap<>();
            params.put(AppConfig.apiTokenKey, session.getUserApiToken());
            params.put(AppConfig.mnKey, number);
            params.put(AppConfig.opKey, operatorCode);
            params.put(AppConfig.amtKey, amount);
            params.put(AppConfig.field1Key, optional);
            params.put(AppConfig.field2Key, optional1);
            params.put(AppConfig.formatKey, AppConfig.jsonKey);
            // The post is asynchronous; progress stays up until the reply reaches onResult.
            RechargeResponseHandler.getInstance(context).postRequest(responseListener, AppConfig.rechargeUrl, params);
        } else {
            MessageDialog pDialog = new MessageDialog(context, 3);
            pDialog.setTitleText(getString(R.string.oops));
            pDialog.setContentText(getString(R.string.network_conn));
            pDialog.show();
        }

    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG + "  oRC");
        ErrorLogger.logException(e);
    }
}
/**
 * Opens a searchable list of field-one options for the current operator. Picking a row fills
 * dropdownInput1 and selectedAccount at once; the dialog buttons only close it.
 */
public void showDropdownDialog1(final Context context) {

    try {

        // custom dialog
        View layout = View.inflate(context, R.layout.abc_unit, null);

        // Rebuilds filteredNames1 so that each dialog starts from the full list, even after an
        // earlier search narrowed it.
        loadOperatorNames1();
        ifscSelectView = layout.findViewById(R.id.ifsc_select);
        bankList = layout.findViewById(R.id.banklist);
        bankAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, filteredNames1);
        searchField = layout.findViewById(R.id.search_field);
        searchField.setHint(dropdownHint1);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ListView listView;
                ArrayAdapter realposter;

                // An empty search restores the full list for the operator.
                if (s.length() == 0) {

                    loadOperatorNames1();
                    listView = bankList;
                    realposter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, filteredNames1);
                } else {
                    // Something has been typed in the search widget

                    loadOperatorNames1();

                    // Each keystroke filters from the full list rather than from the previous
                    // result. With Alpha, Beta and Gamma, typing a keeps all three, because the
                    // match is a case-insensitive substring, and typing am keeps only Gamma.
                    ArrayList<String> filtered = new ArrayList<>(filteredNames1.size());
                    for (int x = 0; x < filteredNames1.size(); x++) { // We have something to look for so lets loop over the whole list
                        String item = filteredNames1.get(x);
                        if (item.toLowerCase().contains(s.toString().toLowerCase())) { // If the value in the EditText search is found in the list String
                            filtered.add(item); // Add it to filtered
                        }
                    }

                    // The field is replaced by the filtered list so that the item click indexes
                    // the same list the view is showing.
                    filteredNames1.clear(); // Clear away all old values
                    filteredNames1 = filtered; // Keep only the filtered values
                    listView = bankList;
                    realposter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, filteredNames1);
                }

                // Assign new values to the ListView
                listView.setAdapter(realposter);
                bankAdapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        bankList.setAdapter(bankAdapter);

        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // Maps the clicked row back to an option by comparing names. With two options of
                // the same name, the first option's value is used.
                if (AppData.fieldOneOptions != null && AppData.fieldOneOptions.size() > 0) {
                    int x = 0;
                    for (; x < AppData.fieldOneOptions.size(); x++) {
                        // Looping over the options to find a match
                        if (AppData.fieldOneOptions.get(x).getName().equals(filteredNames1.get(position))) {
                            // When the current option is the one the user has just chosen
                            dropdownInput1.setText(AppData.fieldOneOptions.get(x).getName());
                            selectedAccount = AppData.fieldOneOptions.get(x).getValue();
                            ifscSelectView.setText(AppData.fieldOneOptions.get(x).getValue());
                            // Pushes x past the end so the loop stops after the first match.
                            x = x + AppData.fieldOneOptions.size();
                        }
                    }
                }
            }
        });


        // Create the alert dialog with layout and buttons
        dialogBuilder = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                    // Both buttons have empty handlers. The dialog closes on either, and Cancel
                    // does not undo a pick already made by tapping a row.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        // Create the alert dialog
        AlertDialog alertDialog = dialogBuilder.create();

        // Show the alert dialog
        alertDialog.show();
    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG);
        ErrorLogger.logException(e);
    }
}
/**
 * Same flow as showDropdownDialog1, but for field two: it reads AppData.fieldTwoOptions and
 * filteredNames2 and writes selectedPlan.
 */
public void showDropdownDialog2(final Context context) {

    try {

        // custom dialog
        View layout = View.inflate(context, R.layout.abc_unit, null);

        loadOperatorNames2();
        ifscSelectView = layout.findViewById(R.id.ifsc_select);
        bankList = layout.findViewById(R.id.banklist);
        bankAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, filteredNames2);
        searchField = layout.findViewById(R.id.search_field);
        searchField.setHint(dropdownHint2);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ListView listView;
                ArrayAdapter realposter;

                if (s.length() == 0) {

                    loadOperatorNames2();
                    listView = bankList;
                    realposter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, filteredNames2);
                } else {
                    // Something has been typed in the search widget

                    loadOperatorNames2();

                    // Filters from the full list on every keystroke, with the same
                    // case-insensitive substring match as the first dialog.
                    ArrayList<String> filtered = new ArrayList<>(filteredNames2.size());
                    for (int x = 0; x < filteredNames2.size(); x++) { // We have something to look for so lets loop over the whole list
                        String item = filteredNames2.get(x);
                        if (item.toLowerCase().contains(s.toString().toLowerCase())) { // If the value in the EditText search is found in the list String
                            filtered.add(item); // Add it to filtered
                        }
                    }

                    filteredNames2.clear(); // Clear away all old values
                    // Replaced so that row positions in the item click line up with the shown
                    // list.
                    filteredNames2 = filtered; // Keep only the filtered values
                    listView = bankList;
                    realposter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, filteredNames2);
                }

                // Assign new values to the ListView
                listView.setAdapter(realposter);
                bankAdapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        bankList.setAdapter(bankAdapter);

        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                if (AppData.fieldTwoOptions != null && AppData.fieldTwoOptions.size() > 0) {
                    int x = 0;
                    for (; x < AppData.fieldTwoOptions.size(); x++) {
                        // Looping over the options to find a match
                        if (AppData.fieldTwoOptions.get(x).getName().equals(filteredNames2.get(position))) {
                            // When the current option is the one the user has just chosen
                            dropdownInput2.setText(AppData.fieldTwoOptions.get(x).getName());
                            // Stores the option's value, which the Continue handler sends as the
                            // second field.
                            selectedPlan = AppData.fieldTwoOptions.get(x).getValue();
                            ifscSelectView.setText(AppData.fieldTwoOptions.get(x).getValue());
                            x = x + AppData.fieldTwoOptions.size();
                        }
                    }
                }
            }
        });


        // Create the alert dialog with layout and buttons
        dialogBuilder = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        // Create the alert dialog
        AlertDialog alertDialog = dialogBuilder.create();

        // Show the alert dialog
        alertDialog.show();
    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG);
        ErrorLogger.logException(e);
    }
}
/**
 * Sends a customer-info lookup with no body parameters, since the whole query is already in the
 * URL; the reply goes to the two-string onResult.
 */
public final void fetchCustomerDetails(String url) {
    try {
        if (NetworkUtils.ConnectivityChecker.isConnected(context)) {

            progressDialog.setMessage(AppConfig.pleaseWaitText);
            showProgress();
            HashMap<String, String> params = new HashMap<>();

            // Initialize a new request to fetch customer info
            PlanRequester.getInstance(context).request(fetchListener, url, params);


        } else {
            MessageDialog pDialog = new MessageDialog(context, 3);
            pDialog.setTitleText(getString(R.string.oops));
            pDialog.setContentText(getString(R.string.network_conn));
            pDialog.show();
        }

    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG + "  oRC");
        ErrorLogger.logException(e);
    }
}
/**
 * Same as fetchCustomerDetails but through OfferRequester; both show progress first, and onResult
 * dismisses it.
 */
public final void fetchDthInfo(String url) {
    try {
        if (NetworkUtils.ConnectivityChecker.isConnected(context)) {

            progressDialog.setMessage(AppConfig.pleaseWaitText);
            showProgress();
            HashMap<String, String> params = new HashMap<>();
            OfferRequester.getInstance(context).request(fetchListener, url, params);


        } else {
            MessageDialog pDialog = new MessageDialog(context, 3);
            pDialog.setTitleText(getString(R.string.oops));
            pDialog.setContentText(getString(R.string.network_conn));
            pDialog.show();
        }

    } catch (Exception e) {
        e.printStackTrace();
        ErrorLogger.log(TAG + "  oRC");
        ErrorLogger.logException(e);
    }
}
/**
 * Rebuilds filteredNames1 from the field-one options whose operator code equals operatorId,
 * keeping their order; with no options or no match, the list is empty.
 */
public final void loadOperatorNames1() {
    filteredNames1 = new ArrayList<>();
    if (AppData.fieldOneOptions != null && AppData.fieldOneOptions.size() > 0) {
        int x = 0;
        for (int i = 0; i < AppData.fieldOneOptions.size(); i++) {
            if (AppData.fieldOneOptions.get(i).getOpCode().equals(operatorId)) {
                // x always equals the current size, so each add appends.
                filteredNames1.add(x, AppData.fieldOneOptions.get(i).getName());
                x++;
            }
        }
    }
}
/**
 * Same as loadOperatorNames1, but for the field-two options and filteredNames2.
 */
public final void loadOperatorNames2() {
    filteredNames2 = new ArrayList<>();
    if (AppData.fieldTwoOptions != null && AppData.fieldTwoOptions.size() > 0) {
        int x = 0;
        for (int i = 0; i < AppData.fieldTwoOptions.size(); i++) {
            if (AppData.fieldTwoOptions.get(i).getOpCode().equals(operatorId)) {
                filteredNames2.add(x, AppData.fieldTwoOptions.get(i).getName());
                x++;
            }
        }
    }
}
/**
 * The guard stops a second show when several requests start before one finishes.
 */
public final void showProgress() {
    if (!progressDialog.isShowing())
        progressDialog.show();
}
/**
 * Safe to call from every reply, including replies that arrive when no spinner is showing.
 */
public final void dismissProgress() {
    if (progressDialog.isShowing())
        progressDialog.dismiss();
}
/**
 * The keyboard mode is switched to always-visible only when the view actually takes focus; a view
 * that cannot be focused leaves the mode unchanged.
 */
public final void focusAndShowKeyboard(final View v) {
    if (v.requestFocus()) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
}
