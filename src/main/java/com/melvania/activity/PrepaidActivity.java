/*
 * Runs the prepaid recharge screen. It reads the chosen operator from the launching intent and
 * shapes the form from that operator's entry in AppData.operatorFields: number and amount limits,
 * plus up to two extra fields shown as text boxes or dropdowns. Input is checked live by
 * InputWatcher and again when Recharge is tapped; a confirmed recharge goes out through
 * sendRecharge, and the reply comes back to onResult(tag, msg, response), which updates the stored
 * balance and shows the outcome. The plan buttons open PlanActivity with the operator that
 * loadPlans found, and a value sent back through the PlanCallback onResult fills the amount. The
 * two dropdown pickers share one set of list, adapter and label fields.
 */
package com.melvania.activity;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AlertDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.melvania.R;
import com.melvania.plan.activity.PlanActivity;
import com.crashlytics.android.Crashlytics;

import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;

import app.session.SessionStore;
import app.plans.model.AddOnOffer;
import app.plans.callback.PlanCallback;
import app.api.RechargeResponseHandler;

import app.core.listener.ApiResponseListener;
import app.core.model.ApiResponse;
import app.core.data.AppData;
import app.core.util.ImageLoader;
import dialog.confirm.ConfirmDialogBuilder;
import dialog.confirm.DialogCancelListener;
import dialog.confirm.DialogContinueListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click handler for its buttons, as the listener for recharge replies
 * (ApiResponseListener) and as the plan callback, so every flow on this screen comes back into
 * this one instance.
 */
public class PrepaidActivity extends AppCompatActivity implements View.OnClickListener, ApiResponseListener, PlanCallback {
    /**
     * Prefix for every Crashlytics log line written by this screen.
     */
    public static final String TAG = PrepaidActivity.class.getSimpleName();

    public Toolbar toolbar;
    public EditText prepaidNumberInput, amountInput;
    public TextView prepaidNumberError, amountError, balanceText, operatorText, marqueeText;
    public Button rechargeButton;
    public ImageView operatorIcon;
    public ProgressDialog progressDialog;
    public SessionStore session;
    public Context context;
    public ApiResponseListener listener;
    public PlanCallback activityListener;
    /**
     * Operator identity taken from the intent extras in onCreate; operatorCode selects the field
     * configuration and the dropdown options, and it is the op value sent with the recharge.
     */
    public String operatorCode = "", operatorName = "", operatorIconUrl = "";
    /**
     * Filled by loadPlans from the session's plan operator list: the plan-side code and name that
     * are passed to PlanActivity, plus the simple and roffer flags that decide which plan buttons
     * are visible.
     */
    public String planOperatorCode = "", planOperatorName = "", simplePlan = "", rofferPlan = "";
    public LinearLayout dropFieldOneLayout, dropFieldTwoLayout, field1Layout, field2Layout;
    public EditText dropFieldOneInput, dropFieldTwoInput, field1Input, field2Input;
    public TextView searchLabelOne, field1Error, field2Error;
    public AlertDialog.Builder dialogBuilder;
    /**
     * Display names for the two dropdowns, rebuilt by loadOptionsOne/loadOptionsTwo and then
     * narrowed by the picker search, which replaces the list object.
     */
    public ArrayList<String> optionsOne, optionsTwo;
    public ArrayAdapter<String> optionsAdapterOne;
    public EditText searchField;
    public ListView optionsListOne;
    /**
     * Value (not the display name) of the option picked in each dropdown; this is what
     * sendRecharge sends for a dropdown field. It stays null until an option is tapped.
     */
    public String selectedValueOne, selectedValueTwo;
    /**
     * Per-field flags set from the operator configuration in onCreate. Enabled is true when the
     * field is active, and exactly one of Dropdown/Textbox is then true; the confirm handler uses
     * them to decide what to send for field1 and field2.
     */
    public boolean field1Enabled = false, field1Dropdown = false, field1Textbox = false;
    public boolean field2Enabled = false, field2Dropdown = false, field2Textbox = false;
    public String dropFieldOneHint = "", dropFieldTwoHint = "";
    /**
     * Replaced in onCreate with "invalid " followed by the configured label, for example "invalid
     * " plus the number label; the plain defaults remain when no configuration entry matches the
     * operator.
     */
    public String numberErrorMessage = "invalid ", field1ErrorMessage = "invalid ", field2ErrorMessage = "invalid ", amountErrorMessage = "invalid ";
    /**
     * Default length and amount bounds, overwritten by the matching operator configuration. With
     * the defaults, a number of 1 to 9 characters and an amount from 1 to 100000 pass validation.
     */
    public int numberMin = 1, numberMax = 9, amountMin = 1, amountMax = 100000;
    //Plans
    public List<AddOnOffer> operators;
    /**
     * Set only in the active branches of the field configuration; a hidden field keeps false, so
     * its validators always pass.
     */
    public boolean field1Required = false, field2Required = false;

    /**
     * Builds the screen in a fixed order: listeners and the session first, then the intent extras
     * and plan lookup, then view binding, then the per-operator field configuration. Each stage
     * has its own try/catch, so a failure in one is logged and the screen still opens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepaid);
        context = this;
        listener = this;
        activityListener = this;
        // Publishes this activity through a static field, so whatever calls AppConfig.planCallback
        // delivers its plan result to onResult(numberFrom, numberTo, amount) below.
        AppConfig.planCallback = activityListener;
        session = new SessionStore(context);
        new AppInitializer(context);
        progressDialog = new ProgressDialog(this);
        // Non-cancelable, so the user cannot dismiss the wait dialog while a recharge request is
        // in flight; it closes only through dismissProgress in onResult.
        progressDialog.setCancelable(false);
        try {
            Bundle bundle = getIntent().getExtras();
            String vendorType = "";
            if (bundle != null) {
                // Extras are read with unchecked String casts; a missing key leaves the field null
                // rather than "", which validateOperator treats the same as empty.
                vendorType = (String) bundle.get(AppConfig.vendorTypeKey);
                operatorCode = (String) bundle.get(AppConfig.opCodeKey);
                operatorIconUrl = (String) bundle.get(AppConfig.opIconKey);
                operatorName = (String) bundle.get(AppConfig.opNameKey);
                // Runs after setContentView because loadPlans shows or hides the plan buttons
                // through findViewById.
                loadPlans(operatorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprepaid);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.TITLE_MOBILE_HOME));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        marqueeText = (TextView) findViewById(R.id.marqueetext);
        marqueeText.setSingleLine(true);
        marqueeText.setText(Html.fromHtml(session.buildAppNotice()));
        marqueeText.setSelected(true);
        balanceText = (TextView) findViewById(R.id.balance);
        // Shows the balance stored in the session; onResult refreshes this text after each
        // recharge reply.
        balanceText.setText(AppConfig.rupeePrefix + Double.valueOf(session.getUserBalance()).toString());
        operatorIcon = (ImageView) findViewById(R.id.icon);
        // Loads the operator icon from the URL passed in the intent; the confirm dialog later
        // reuses this drawable.
        ImageLoader.load(operatorIcon, operatorIconUrl, null);
        operatorText = (TextView) findViewById(R.id.input_op);
        operatorText.setText(operatorName);
        prepaidNumberInput = (EditText) findViewById(R.id.input_prepaidnumber);
        focusAndShowKeyboard(prepaidNumberInput);
        prepaidNumberError = (TextView) findViewById(R.id.errorprepaidNumber);
        amountInput = (EditText) findViewById(R.id.input_amount);
        amountError = (TextView) findViewById(R.id.errorinputAmount);
        rechargeButton = (Button) findViewById(R.id.recharge);
        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.mdi_clipboard_account).setOnClickListener(this);
        //Browse Plan Button
        findViewById(R.id.mdi_browseplan).setOnClickListener(this);
        //ROffer Button
        findViewById(R.id.mdi_roffer).setOnClickListener(this);
        // Live validation for number and amount; the extra-field watchers are attached only when a
        // configuration entry matches, further down.
        prepaidNumberInput.addTextChangedListener(new InputWatcher(prepaidNumberInput));
        amountInput.addTextChangedListener(new InputWatcher(amountInput));
        focusAndShowKeyboard(prepaidNumberInput);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            //First Dropdown field
            dropFieldOneLayout = (LinearLayout) findViewById(R.id.show_drop_field_one);
            dropFieldOneInput = (EditText) findViewById(R.id.drop_field_one);
            findViewById(R.id.search).setOnClickListener(this);
            field1Layout = (LinearLayout) findViewById(R.id.field1);
            field1Input = (EditText) findViewById(R.id.input_field1);
            field1Error = (TextView) findViewById(R.id.errorinputfield1);
            //Second Dropdown field
            dropFieldTwoLayout = (LinearLayout) findViewById(R.id.show_drop_field_two);
            dropFieldTwoInput = (EditText) findViewById(R.id.drop_field_two);
            findViewById(R.id.search_two).setOnClickListener(this);
            field2Layout = (LinearLayout) findViewById(R.id.field2);
            field2Input = (EditText) findViewById(R.id.input_field2);
            field2Error = (TextView) findViewById(R.id.errorinputfield2);
            // Applies every configuration entry whose operator code matches and whose enabled flag
            // is the string "true", in list order, so a later matching entry overrides hints,
            // limits and flags set by an earlier one. With no match, the default limits and hidden
            // extra fields stay as they are.
            if (AppData.operatorFields != null && AppData.operatorFields.size() > 0) {
                for (int i = 0; i < AppData.operatorFields.size(); i++) {
                    if (AppData.operatorFields.get(i).getOperatorCode().equals(operatorCode) && AppData.operatorFields.get(i).getEnabled().equals("true")) {
                        prepaidNumberInput.setHint(AppData.operatorFields.get(i).getNumberLabel());
                        numberMin = AppData.operatorFields.get(i).getNumberMinLength();
                        numberMax = AppData.operatorFields.get(i).getNumberMaxLength();
                        // The number field's input type follows the configured type; any other
                        // value leaves the layout's input type unchanged.
                        if (AppData.operatorFields.get(i).getNumberType().equals("ALPHANUMERIC")) {
                            prepaidNumberInput.setInputType(1);
                        } else if (AppData.operatorFields.get(i).getNumberType().equals("NUMERIC"))
                            prepaidNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        amountInput.setHint(AppData.operatorFields.get(i).getAmountLabel());
                        amountMin = AppData.operatorFields.get(i).getAmountMin();
                        amountMax = AppData.operatorFields.get(i).getAmountMax();
                        // Field 1 is shown as a free-text box when active with type "textbox", as
                        // a dropdown when active with type "dropdown", and hidden with all flags
                        // cleared otherwise; field 2 below follows the same three-way rule.
                        if (AppData.operatorFields.get(i).getField1Active().equals("true") && AppData.operatorFields.get(i).getField1Type().equals("textbox")) {
                            field1Enabled = true;
                            field1Textbox = true;
                            field1Layout.setVisibility(View.VISIBLE);
                            field1Input.setHint(AppData.operatorFields.get(i).getField1Label());
                            // For the text box, an unknown input type falls back to plain text,
                            // unlike the number field above.
                            if (AppData.operatorFields.get(i).getField1InputType().equals("ALPHANUMERIC"))
                                field1Input.setInputType(1);
                            else if (AppData.operatorFields.get(i).getField1InputType().equals("NUMERIC"))
                                field1Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            else
                                field1Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            field1Required = AppData.operatorFields.get(i).isField1Required();
                        } else if (AppData.operatorFields.get(i).getField1Active().equals("true") && AppData.operatorFields.get(i).getField1Type().equals("dropdown")) {
                            field1Enabled = true;
                            field1Dropdown = true;
                            dropFieldOneLayout.setVisibility(View.VISIBLE);
                            dropFieldOneHint = AppData.operatorFields.get(i).getField1Label();
                            dropFieldOneInput.setHint(dropFieldOneHint);
                            // Builds the option names now, so the list for this operator exists
                            // before the picker is first opened.
                            loadOptionsOne();
                            field1Required = AppData.operatorFields.get(i).isField1Required();
                        } else {
                            field1Enabled = false;
                            field1Textbox = false;
                            field1Layout.setVisibility(View.GONE);
                            field1Dropdown = false;
                            dropFieldOneLayout.setVisibility(View.GONE);
                        }
                        if (AppData.operatorFields.get(i).getField2Active().equals("true") && AppData.operatorFields.get(i).getField2Type().equals("textbox")) {
                            field2Enabled = true;
                            field2Textbox = true;
                            field2Layout.setVisibility(View.VISIBLE);
                            field2Input.setHint(AppData.operatorFields.get(i).getField2Label());
                            if (AppData.operatorFields.get(i).getField2InputType().equals("ALPHANUMERIC"))
                                field2Input.setInputType(1);
                            else if (AppData.operatorFields.get(i).getField2InputType().equals("NUMERIC"))
                                field2Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            else
                                field2Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            field2Required = AppData.operatorFields.get(i).isField2Required();

                        } else if (AppData.operatorFields.get(i).getField2Active().equals("true") && AppData.operatorFields.get(i).getField2Type().equals("dropdown")) {
                            field2Enabled = true;
                            field2Dropdown = true;
                            dropFieldTwoLayout.setVisibility(View.VISIBLE);
                            dropFieldTwoHint = AppData.operatorFields.get(i).getField2Label();
                            dropFieldTwoInput.setHint(dropFieldTwoHint);
                            // Same as field 1: option names are built up front from
                            // AppData.fieldTwoOptions for this operator.
                            loadOptionsTwo();
                            field2Required = AppData.operatorFields.get(i).isField2Required();
                        } else {
                            field2Enabled = false;
                            field2Dropdown = false;
                            dropFieldTwoLayout.setVisibility(View.GONE);
                            field2Textbox = false;
                            field2Layout.setVisibility(View.GONE);
                        }
                        AppData.operatorFields.get(i).getAmtContent();
                        // Error texts are composed from the configured labels, so a validator
                        // shows, for example, "invalid " followed by the amount label.
                        numberErrorMessage = "invalid " + AppData.operatorFields.get(i).getNumberLabel();
                        field1ErrorMessage = "invalid " + AppData.operatorFields.get(i).getField1Label();
                        field2ErrorMessage = "invalid " + AppData.operatorFields.get(i).getField2Label();
                        amountErrorMessage = "invalid " + AppData.operatorFields.get(i).getAmountLabel();
                        // Watchers are attached to both text fields even when a field is hidden;
                        // validateField1/2 only act when the field is both required and a text
                        // box.
                        field1Input.addTextChangedListener(new InputWatcher(field1Input));
                        field2Input.addTextChangedListener(new InputWatcher(field2Input));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }


    /**
     * Routes taps from the recharge, contact, plan and dropdown search buttons. Each branch has
     * its own try/catch, and the outer one logs anything that escapes.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // Opens the plan screen in roffer mode; it differs from the Browse Plan branch
                // below only in the simpleRofferKey value. The plan operator code and name from
                // loadPlans are passed, not the intent's operatorCode.
                case R.id.mdi_roffer:
                    try {
                        // The plan screen receives the typed number, so it opens only when the
                        // number passes the length check; validateNumber also shows the inline
                        // error otherwise.
                        if (validateNumber()) {
                            Intent intent = new Intent(context, PlanActivity.class);
                            intent.putExtra(AppConfig.vendorTypeKey, AppConfig.mobileKey2);
                            intent.putExtra(AppConfig.simpleRofferKey, AppConfig.rofferKey);
                            intent.putExtra(AppConfig.opCodeKey, planOperatorCode);
                            intent.putExtra(AppConfig.opNameKey, planOperatorName);
                            intent.putExtra(AppConfig.inputNumberKey, prepaidNumberInput.getText().toString().trim());
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        }
                        // The keyboard is hidden whether or not the plan screen opened.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG + "  mdi_clipboard_account");
                        Crashlytics.logException(e);
                    }
                    break;
                case R.id.mdi_browseplan:
                    try {
                        if (validateNumber()) {
                            Intent intent = new Intent(context, PlanActivity.class);
                            intent.putExtra(AppConfig.vendorTypeKey, AppConfig.mobileKey2);
                            // Same extras as the roffer branch except simpleRofferKey, which
                            // carries simpleKey to request the plain plan list.
                            intent.putExtra(AppConfig.simpleRofferKey, AppConfig.simpleKey);
                            intent.putExtra(AppConfig.opCodeKey, planOperatorCode);
                            intent.putExtra(AppConfig.opNameKey, planOperatorName);
                            intent.putExtra(AppConfig.inputNumberKey, prepaidNumberInput.getText().toString().trim());
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG + "  mdi_clipboard_account");
                        Crashlytics.logException(e);
                    }
                    break;
                case R.id.mdi_clipboard_account:
                    try {
                        // Without READ_CONTACTS on API 23 and later, checkContactPermission shows
                        // a toast and nothing is launched; the permission is never requested here.
                        if (checkContactPermission()) {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                            // Request code 1 is the only case onActivityResult handles; the picked
                            // phone row is read there.
                            startActivityForResult(intent, 1);
                            //Clearing already entered values
                            prepaidNumberInput.setText("");
                            amountInput.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG + "  mdi_clipboard_account");
                        Crashlytics.logException(e);
                    }
                    break;
                case R.id.search:
                    try {
                        // The picker opens only when the shared option list has entries;
                        // showOperatorPickerOne then narrows it to this operator.
                        if (AppData.fieldOneOptions != null && AppData.fieldOneOptions.size() > 0) {
                            showOperatorPickerOne(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.search_two:
                    try {
                        if (AppData.fieldTwoOptions != null && AppData.fieldTwoOptions.size() > 0) {
                            showOperatorPickerTwo(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.recharge:
                    try {
                        // The validators run in this order and && stops at the first failure, so
                        // only that field's error or alert is shown per tap. Fields that are
                        // hidden or not required pass automatically.
                        if (validateOperator() && validateNumber() && validateDropField1() && validateField1() && validateDropField2() && validateField2() && validateAmount()) {
                            ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(this);
                            dialog.setIcon(operatorIcon.getDrawable());
                            // The confirm dialog shows the amount as title, the operator name as
                            // message and the number as description, all trimmed as they will be
                            // sent.
                            dialog.setTitle(AppConfig.rupeePrefix + amountInput.getText().toString().trim());
                            dialog.setMessage(operatorName);
                            dialog.setDescription(prepaidNumberInput.getText().toString().trim());
                            dialog.setNegativeButtonColor(R.color.red);
                            dialog.setNegativeButtonText(getResources().getString(R.string.cancel));
                            // Cancelling the confirmation also clears the number and amount, so
                            // the user must re-enter them.
                            dialog.setNegativeListener(new DialogCancelListener() {
                                @Override
                                public void onClick(View v, Dialog dialog) {
                                    dialog.dismiss();
                                    prepaidNumberInput.setText("");
                                    amountInput.setText("");
                                }
                            });
                            dialog.setPositiveButtonText(getResources().getString(R.string.Continue));
                            dialog.setPositiveButtonColor(R.color.green);
                            // Picks what to send for field1 and field2 from the flags: a dropdown
                            // sends its selected value, a text box its trimmed text, and a
                            // disabled field sends "". For example, with field 1 disabled and
                            // field 2 a text box, the call is sendRecharge(number, amount,
                            // operatorCode, "", field2 text).
                            dialog.setPositiveListener(new DialogContinueListener() {
                                @Override
                                public void onClick(View v, Dialog dialog) {
                                    dialog.dismiss();
                                    if (field1Enabled && field2Enabled) {
                                        if (field1Dropdown && field2Dropdown) {
                                            sendRecharge(prepaidNumberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, selectedValueOne, selectedValueTwo);
                                        } else if (field1Dropdown && field2Textbox) {
                                            sendRecharge(prepaidNumberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, selectedValueOne, field2Input.getText().toString().trim());
                                        } else if (field1Textbox && field2Dropdown) {
                                            sendRecharge(prepaidNumberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, field1Input.getText().toString().trim(), selectedValueTwo);
                                        } else if (field1Textbox && field2Textbox) {
                                            sendRecharge(prepaidNumberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, field1Input.getText().toString().trim(), field2Input.getText().toString().trim());
                                        }
                                    } else if (!field1Enabled) {
                                        if (field2Enabled) {
                                            if (field2Textbox)
                                                sendRecharge(prepaidNumberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, "", field2Input.getText().toString().trim());
                                            else if (field2Dropdown)
                                                sendRecharge(prepaidNumberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, "", selectedValueTwo);
                                            else
                                                sendRecharge(prepaidNumberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, "", "");
                                        } else {
                                            sendRecharge(prepaidNumberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, "", "");
                                        }
                                    } else if (field1Textbox) {
                                        sendRecharge(prepaidNumberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, field1Input.getText().toString().trim(), "");
                                    } else if (field1Dropdown) {
                                        sendRecharge(prepaidNumberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, selectedValueOne, "");
                                    } else {
                                        sendRecharge(prepaidNumberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, "", "");
                                    }
                                }
                            });
                            // build() must come before show() so the dialog is assembled with all
                            // the settings above.
                            dialog.build();
                            dialog.show();
                        }
                        // Runs after every Recharge tap, valid or not, so the keyboard is
                        // dismissed while the confirm dialog or an error is shown.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG + "  rechclk()");
                        Crashlytics.logException(e);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  onClk");
            Crashlytics.logException(e);
        }
    }

    /**
     * Handles only request code 1, the contact pick. It reads the phone number from the returned
     * row, removes spaces and dashes, and strips a trunk or country prefix before filling the
     * number field.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        try {

            super.onActivityResult(reqCode, resultCode, data);
            switch (reqCode) {
                case (1):
                    if (resultCode == Activity.RESULT_OK) {
                        // data.getData() is the URI of the picked phone row; the query returns
                        // that row's columns, and only the first row is read.
                        Uri contactData = data.getData();
                        Cursor c = context.getContentResolver().query(contactData, null, null, null, null);
                        // The string "null" marks that no row came back, so the block below is
                        // skipped and the field stays empty.
                        String number = "null";
                        if (c.moveToFirst()) {
                            number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        // The cursor is closed before the number is used, whether or not a row was
                        // found.
                        c.close();
                        if (!number.equals("null") && number != null) {
                            String r1 = number.replace(" ", "");
                            String lastNumber = r1.replace("-", "");
                            // Only numbers longer than 8 characters after cleanup are accepted;
                            // shorter ones produce a toast with the cleaned digits appended, and
                            // the field is left empty.
                            if (lastNumber.length() > 8) {
                                String r3 = lastNumber.substring(0, 1);
                                String r4 = lastNumber.substring(0, 3);
                                String r5 = lastNumber.substring(0, 4);
                                // Prefix checks run in this order: a leading "0" is removed;
                                // "+910" is checked before "+91" because a "+910" number also
                                // starts with "+91" and would otherwise keep its 0. Example:
                                // "+91-98765 43210" cleans to "+919876543210", matches "+91", and
                                // becomes "9876543210".
                                if (r3.equals("0")) {
                                    prepaidNumberInput.setText(lastNumber.substring(1));
                                } else if (r5.equals("+910")) {
                                    prepaidNumberInput.setText(lastNumber.substring(4));
                                } else if (r4.equals("+91")) {
                                    prepaidNumberInput.setText(lastNumber.substring(3));
                                } else {
                                    prepaidNumberInput.setText(lastNumber);
                                }
                            } else {
                                Toast.makeText(context, getString(R.string.err_msg_number_contact) + lastNumber, Toast.LENGTH_LONG).show();
                            }
                        }


                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  oAR");
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns true below API 23, where contact access needs no runtime grant, and true on later
     * versions only when READ_CONTACTS is granted. On denial it shows a toast and returns false;
     * it never requests the permission itself.
     */
    public final boolean checkContactPermission() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, context.getString(R.string.contact), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  logincheckPer()");
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Returns false and shows an alert when no operator code came with the intent, whether the
     * extra was null or empty.
     */
    public final boolean validateOperator() {
        boolean valid = true;
        try {
            if (operatorCode == null || operatorCode.equals("")) {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(context.getResources().getString(R.string.oops));
                dialog.setContentText(context.getResources().getString(R.string.select_op_again));
                dialog.show();
                valid = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  validateOP");
            Crashlytics.logException(e);
            valid = false;
        }
        return valid;
    }

    /**
     * Passes when the trimmed number length is within numberMin..numberMax inclusive; otherwise it
     * shows numberErrorMessage inline. With bounds 10..10, "98765" fails (5 < 10) and "9876543210"
     * passes. Every path moves focus back to the number field.
     */
    public final boolean validateNumber() {
        boolean valid = true;
        try {
            if (prepaidNumberInput.getText().toString().trim().length() < numberMin) {
                prepaidNumberError.setText(numberErrorMessage);
                prepaidNumberError.setVisibility(View.VISIBLE);
                valid = false;
                focusAndShowKeyboard(prepaidNumberInput);
            } else if (prepaidNumberInput.getText().toString().trim().length() > numberMax) {
                prepaidNumberError.setText(numberErrorMessage);
                prepaidNumberError.setVisibility(View.VISIBLE);
                valid = false;
                focusAndShowKeyboard(prepaidNumberInput);
            } else {
                valid = true;
                prepaidNumberError.setVisibility(View.GONE);
                focusAndShowKeyboard(prepaidNumberInput);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  validateNumber");
            Crashlytics.logException(e);
            valid = true;
        }
        return valid;
    }

    /**
     * Empty text fails first; otherwise the trimmed text is parsed as a double and compared with
     * amountMin and amountMax inclusive. With amountMin 10 and amountMax 5000, "5000" passes,
     * "5000.5" fails as above the maximum, and "9" fails as below the minimum.
     */
    public final boolean validateAmount() {
        boolean valid = true;
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                amountError.setText(amountErrorMessage);
                amountError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(amountInput);
                valid = false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(Integer.toString(amountMin))) {
                amountError.setText(amountErrorMessage);
                amountError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(amountInput);
                valid = false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(Integer.toString(amountMax))) {
                amountError.setText(amountErrorMessage);
                amountError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(amountInput);
                valid = false;
            } else {
                valid = true;
                amountError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  validateAmount");
            Crashlytics.logException(e);
            amountError.setText(amountErrorMessage);
            amountError.setVisibility(View.VISIBLE);
            valid = false;
        }
        return valid;
    }

    /**
     * Checks only a required text-box field 1 and then only for non-empty trimmed text; a
     * dropdown, optional or disabled field 1 returns true without touching the error view.
     */
    public final boolean validateField1() {
        boolean valid = true;
        try {
            if (field1Required && field1Textbox) {
                if (field1Input.getText().toString().trim().length() < 1) {
                    field1Error.setText(field1ErrorMessage);
                    field1Error.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(field1Input);
                    valid = false;
                } else {
                    valid = true;
                    field1Error.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " VTO");
            Crashlytics.logException(e);
            valid = false;
        }
        return valid;
    }

    /**
     * Mirror of validateField1 for field 2: a required text box must not be blank, and every other
     * case passes.
     */
    public final boolean validateField2() {
        boolean valid = true;
        try {
            if (field2Required && field2Textbox) {
                if (field2Input.getText().toString().trim().length() < 1) {
                    field2Error.setText(field2ErrorMessage);
                    field2Error.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(field2Input);
                    valid = false;
                } else {
                    valid = true;
                    field2Error.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " VDT");
            Crashlytics.logException(e);
            valid = false;
        }
        return valid;
    }

    /**
     * A required dropdown fails only while its display box is blank; the alert uses the field's
     * label as its message, since a dropdown has no inline error view. The check reads the shown
     * name, not selectedValueOne.
     */
    public final boolean validateDropField1() {
        boolean valid = true;
        try {
            if (field1Required && field1Dropdown) {
                if (dropFieldOneInput.getText().toString().trim().length() < 1) {
                    SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                    dialog.setTitleText(context.getResources().getString(R.string.oops));
                    dialog.setContentText(dropFieldOneHint);
                    dialog.show();
                    valid = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " VDO");
            Crashlytics.logException(e);
            valid = false;
        }
        return valid;
    }

    /**
     * Mirror of validateDropField1 for the second dropdown, using dropFieldTwoHint as the alert
     * text.
     */
    public final boolean validateDropField2() {
        boolean valid = true;
        try {
            if (field2Required && field2Dropdown) {
                if (dropFieldTwoInput.getText().toString().trim().length() < 1) {
                    SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                    dialog.setTitleText(context.getResources().getString(R.string.oops));
                    dialog.setContentText(dropFieldTwoHint);
                    dialog.show();
                    valid = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " VDT");
            Crashlytics.logException(e);
            valid = false;
        }
        return valid;
    }

    /**
     * One watcher class is shared by the number, amount and two extra text fields; the stored
     * view's id chooses which validator runs on each change.
     */
    public class InputWatcher implements TextWatcher {

        /**
         * The field this watcher was attached to; its id is matched in onTextChanged.
         */
        public View v;

        public InputWatcher(View v) {
            this.v = v;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Each case validates only non-empty text and hides the error when the field is
            // cleared, so emptying a field never leaves a stale error behind.
            switch (v.getId()) {
                case R.id.input_prepaidnumber:
                    try {
                        if (!prepaidNumberInput.getText().toString().trim().isEmpty()) {
                            validateNumber();
                        } else {
                            prepaidNumberError.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG + "  input_pn");
                        Crashlytics.logException(e);
                    }
                    break;
                // validateAmount runs first, then a lone "0" is wiped. Clearing the text fires
                // this watcher again with empty text, which hides the error just raised. Any other
                // amount is echoed on the Recharge button, for example "Recharge  " plus the rupee
                // prefix and "250".
                case R.id.input_amount:
                    if (!amountInput.getText().toString().trim().isEmpty()) {
                        validateAmount();
                        if (amountInput.getText().toString().trim().equals("0"))
                            amountInput.setText("");
                        else
                            rechargeButton.setText(getString(R.string.recharges) + "  " + AppConfig.rupeePrefix + amountInput.getText().toString().trim());
                    } else
                        amountError.setVisibility(View.GONE);
                    break;
                case R.id.input_field1:
                    try {
                        if (!field1Input.getText().toString().trim().isEmpty()) {
                            validateField1();
                        } else {
                            field1Error.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG + "  input_pn");
                        Crashlytics.logException(e);
                    }
                    break;
                case R.id.input_field2:
                    try {
                        if (!field2Input.getText().toString().trim().isEmpty()) {
                            validateField2();
                        } else {
                            field2Error.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG + "  input_pn");
                        Crashlytics.logException(e);
                    }
                    break;
            }
        }


        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Opens a search-and-pick dialog for dropdown 1. Typing filters the names, and tapping a name
     * copies that option's name into the dropdown box and its value into selectedValueOne. The
     * Select and Cancel buttons only close the dialog, because the choice is already stored on
     * tap.
     */
    public void showOperatorPickerOne(Context con) {
        try {
            View layout = View.inflate(con, R.layout.abc_unit, null);
            // Rebuilds optionsOne for the current operator before the adapter is created, so the
            // dialog starts with the full list.
            loadOptionsOne();
            searchLabelOne = (TextView) layout.findViewById(R.id.ifsc_select);
            optionsListOne = (ListView) layout.findViewById(R.id.banklist);
            optionsAdapterOne = new ArrayAdapter<String>(con, android.R.layout.simple_list_item_1, optionsOne);
            searchField = (EditText) layout.findViewById(R.id.search_field);
            searchField.setHint(dropFieldOneHint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Each keystroke rebuilds the full list and then keeps names whose lower-cased
                    // form contains the typed text. A new adapter is set on the list view because
                    // optionsOne is replaced by a new list object, which the old adapter does not
                    // hold.
                    int textLength = charSequence.length();
                    if (textLength == 0) {
                        loadOptionsOne();
                        optionsListOne.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, optionsOne));
                    } else {
                        loadOptionsOne();
                        ArrayList<String> filterList = new ArrayList<>(optionsOne.size());
                        for (int j = 0; j < optionsOne.size(); j++) {
                            String listItem = optionsOne.get(j);
                            if (listItem.toLowerCase().contains(charSequence)) {
                                filterList.add(listItem);
                            }
                        }
                        // optionsOne ends up as the filtered list, which keeps onItemClick's
                        // position i in step with the rows now on screen.
                        optionsOne.clear();
                        optionsOne = filterList;
                        optionsListOne.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, optionsOne));
                    }
                    optionsAdapterOne.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            optionsListOne.setAdapter(optionsAdapterOne);
            optionsListOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Resolves the tapped name back to its option by matching names in the shared
                    // list; the first option with that name wins, so duplicate names across
                    // operators map to the earliest entry.
                    if (AppData.fieldOneOptions != null && AppData.fieldOneOptions.size() > 0) {
                        for (int j = 0; j < AppData.fieldOneOptions.size(); j++) {
                            if (AppData.fieldOneOptions.get(j).getName().equals(optionsOne.get(i))) {
                                dropFieldOneInput.setText(AppData.fieldOneOptions.get(j).getName());
                                selectedValueOne = AppData.fieldOneOptions.get(j).getValue();
                                // Shows the chosen option's value in the dialog's label as
                                // confirmation, while the dropdown box gets the display name.
                                searchLabelOne.setText(AppData.fieldOneOptions.get(j).getValue());
                                break;
                            }
                        }
                    }
                }
            });
            dialogBuilder = new AlertDialog.Builder(con);
            dialogBuilder.setView(layout);
            dialogBuilder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            dialogBuilder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    /**
     * Same dialog for dropdown 2, built on optionsTwo and selectedValueTwo. It writes into the
     * same searchLabelOne, optionsListOne and optionsAdapterOne fields as picker one, so those
     * fields always refer to whichever picker was opened last.
     */
    public void showOperatorPickerTwo(Context con) {
        try {
            View layout = View.inflate(con, R.layout.abc_unit, null);
            loadOptionsTwo();
            searchLabelOne = (TextView) layout.findViewById(R.id.ifsc_select);
            optionsListOne = (ListView) layout.findViewById(R.id.banklist);
            optionsAdapterOne = new ArrayAdapter<String>(con, android.R.layout.simple_list_item_1, optionsTwo);
            searchField = (EditText) layout.findViewById(R.id.search_field);
            searchField.setHint(dropFieldTwoHint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    int textLength = charSequence.length();
                    if (textLength == 0) {
                        loadOptionsTwo();
                        optionsListOne.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, optionsTwo));
                    } else {
                        loadOptionsTwo();
                        // Same filtering as picker one: rebuild, keep names whose lower-cased form
                        // contains the typed text, and set a fresh adapter on the replaced list.
                        ArrayList<String> filterList = new ArrayList<>(optionsTwo.size());
                        for (int j = 0; j < optionsTwo.size(); j++) {
                            String listItem = optionsTwo.get(j);
                            if (listItem.toLowerCase().contains(charSequence)) {
                                filterList.add(listItem);
                            }
                        }
                        optionsTwo.clear();
                        optionsTwo = filterList;
                        optionsListOne.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, optionsTwo));
                    }
                    optionsAdapterOne.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            optionsListOne.setAdapter(optionsAdapterOne);
            optionsListOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Maps the tapped name to its option by name in AppData.fieldTwoOptions and
                    // stores that option's value for sendRecharge.
                    if (AppData.fieldTwoOptions != null && AppData.fieldTwoOptions.size() > 0) {
                        for (int j = 0; j < AppData.fieldTwoOptions.size(); j++) {
                            if (AppData.fieldTwoOptions.get(j).getName().equals(optionsTwo.get(i))) {
                                dropFieldTwoInput.setText(AppData.fieldTwoOptions.get(j).getName());
                                selectedValueTwo = AppData.fieldTwoOptions.get(j).getValue();
                                searchLabelOne.setText(AppData.fieldTwoOptions.get(j).getValue());
                                break;
                            }
                        }
                    }
                }
            });
            dialogBuilder = new AlertDialog.Builder(con);
            dialogBuilder.setView(layout);
            dialogBuilder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            dialogBuilder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    /**
     * Replaces optionsOne with a new list of the names in AppData.fieldOneOptions whose operator
     * code equals operatorCode, in source order. The insert index i always equals the current
     * size, so each add appends. An empty or null source yields an empty list.
     */
    public final void loadOptionsOne() {
        optionsOne = new ArrayList<>();
        int i = 0;
        if (AppData.fieldOneOptions != null && AppData.fieldOneOptions.size() > 0) {
            for (int j = 0; j < AppData.fieldOneOptions.size(); j++) {
                if (AppData.fieldOneOptions.get(j).getOperatorCode().equals(operatorCode)) {
                    optionsOne.add(i, AppData.fieldOneOptions.get(j).getName());
                    i = i + 1;
                }
            }
        }
    }

    /**
     * Same as loadOptionsOne for AppData.fieldTwoOptions, producing optionsTwo.
     */
    public final void loadOptionsTwo() {
        optionsTwo = new ArrayList<>();
        int i = 0;
        if (AppData.fieldTwoOptions != null && AppData.fieldTwoOptions.size() > 0) {
            for (int j = 0; j < AppData.fieldTwoOptions.size(); j++) {
                if (AppData.fieldTwoOptions.get(j).getOperatorCode().equals(operatorCode)) {
                    optionsTwo.add(i, AppData.fieldTwoOptions.get(j).getName());
                    i = i + 1;
                }
            }
        }
    }

    /**
     * Posts the recharge when the device is online; otherwise it shows a network alert and sends
     * nothing. The progress dialog is shown before posting and is closed when the reply reaches
     * onResult through listener, which is this activity.
     */
    public final void sendRecharge(final String accountNumber, final String amount, final String code, final String field1, final String field2) {
        try {
            if (NetworkUtils.ConnectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                // progress dialog
                showProgress();
                // Post param
                Map<String, String> params = new HashMap<String, String>();
                // Each request carries the session's API token along with the number, operator
                // code, amount, both extra fields ("" when unused) and a format flag asking for
                // JSON.
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.mnKey, accountNumber);
                params.put(AppConfig.opKey, code);
                params.put(AppConfig.amtKey, amount);
                params.put(AppConfig.field1Key, field1);
                params.put(AppConfig.field2Key, field2);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                RechargeResponseHandler.getInstance(context).postRequest(listener, AppConfig.rechargeUrl, params);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  oRC");
            Crashlytics.logException(e);
        }
    }

    /**
     * Receives the recharge reply. The progress dialog is closed first, whatever the outcome. Only
     * a "RECHARGE" tag with a non-null response counts as a recharge result; an "ERROR" tag shows
     * msg; anything else, including "RECHARGE" with a null response, shows the generic server
     * message.
     */
    @Override
    public void onResult(String tag, String msg, ApiResponse response) {
        try {
            dismissProgress();
            if (tag.equals("RECHARGE") && response != null) {
                // SUCCESS, PENDING and FAILED all take the balance from the response, store it in
                // the session and redraw it; any other status only shows its message and leaves
                // the balance as it was.
                if (response.getStatus().equals("SUCCESS")) {
                    session.setUserBalance(response.getBalance());
                    balanceText.setText(AppConfig.rupeePrefix + Double.valueOf(session.getUserBalance()).toString());
                    SweetAlertDialog dialog = new SweetAlertDialog(context, 2);
                    dialog.setTitleText(response.getStatus());
                    dialog.setContentText(response.getMessage());
                    dialog.show();
                } else if (response.getStatus().equals("PENDING")) {
                    session.setUserBalance(response.getBalance());
                    balanceText.setText(AppConfig.rupeePrefix + Double.valueOf(session.getUserBalance()).toString());
                    SweetAlertDialog dialog = new SweetAlertDialog(context, 2);
                    dialog.setTitleText(getString(R.string.pending));
                    dialog.setContentText(response.getMessage());
                    dialog.show();
                } else if (response.getStatus().equals("FAILED")) {
                    session.setUserBalance(response.getBalance());
                    balanceText.setText(AppConfig.rupeePrefix + Double.valueOf(session.getUserBalance()).toString());
                    SweetAlertDialog dialog = new SweetAlertDialog(context, 1);
                    dialog.setTitleText(response.getStatus());
                    dialog.setContentText(response.getMessage());
                    dialog.show();
                } else {
                    SweetAlertDialog dialog = new SweetAlertDialog(context, 1);
                    dialog.setTitleText(response.getStatus());
                    dialog.setContentText(response.getMessage());
                    dialog.show();
                }
                // Number and amount are cleared after every recharge result, whatever its status,
                // but not on the error paths below.
                prepaidNumberInput.setText("");
                amountInput.setText("");
            } else {
                if (tag.equals("ERROR")) {
                    SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                    dialog.setTitleText(getString(R.string.oops));
                    dialog.setContentText(msg);
                    dialog.show();
                } else {
                    SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                    dialog.setTitleText(getString(R.string.oops));
                    dialog.setContentText(getString(R.string.server));
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  oR");
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows the wait dialog only if it is not already up, so repeated calls do not stack it.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    /**
     * Closes the wait dialog only when it is showing, so onResult can call this on every reply.
     */
    public final void dismissProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Moves focus to the view and, only if it accepts focus, sets the window's soft-input mode to
     * always visible; it does not call the input method manager directly.
     */
    public final void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * PlanCallback result, reached through AppConfig.planCallback. The first argument, numberFrom,
     * is written into the amount field with the cursor placed at its end; numberTo and amount are
     * not read. Null or empty numberFrom leaves the field untouched.
     */
    @Override
    public void onResult(String numberFrom, String numberTo, String amount) {
        try {
            if (numberFrom != null && numberFrom.length() > 0) {
                amountInput.setText(numberFrom);
                // Placing the cursor at the end lets the user edit the filled amount directly; the
                // amount watcher has already validated it and updated the button label.
                amountInput.setSelection(amountInput.length());
                focusAndShowKeyboard(amountInput);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    /**
     * Parses the session's plan operator JSON into AddOnOffer objects, reusing their fields: label
     * holds "operator", price holds "code", validity holds "simple" and description holds
     * "roffer". It then finds the entry for the given code and shows each plan button only when
     * its flag string is non-empty.
     */
    public final void loadPlans(String code) {
        try {
            operators = new ArrayList<>();
            // A stored string of length 0 or 1 is not parsed, which leaves operators empty. A
            // missing key in any object makes getString throw, so the catch below skips the button
            // visibility updates.
            if (session.getMplanOp().length() > 1) {
                JSONArray jsonArray = new JSONArray(session.getMplanOp());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    AddOnOffer operator = new AddOnOffer();
                    operator.setLabel(object.getString("operator"));
                    operator.setPrice(object.getString("code"));
                    operator.setValidity(object.getString("simple"));
                    operator.setDescription(object.getString("roffer"));
                    operators.add(operator);
                }
            }
            if (operators != null && operators.size() > 0) {
                // The loop does not stop at the first match, so when several entries share the
                // code, the last one supplies the plan name, code and flags.
                for (int i = 0; i < operators.size(); i++) {
                    //check code exist or not
                    if (operators.get(i).getPrice().equals(code)) {
                        planOperatorName = operators.get(i).getLabel();
                        planOperatorCode = operators.get(i).getPrice();
                        simplePlan = operators.get(i).getValidity();
                        rofferPlan = operators.get(i).getDescription();
                    }
                }
                // Both buttons stay hidden unless a matching entry was found. For a match whose
                // "simple" is non-empty and whose "roffer" is empty, Browse Plan is shown and
                // ROffer is hidden.
                if (planOperatorCode.length() > 0 && planOperatorName.length() > 0) {
                    if (simplePlan.length() > 0) {
                        findViewById(R.id.mdi_browseplan).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.mdi_browseplan).setVisibility(View.GONE);
                    }
                    if (rofferPlan.length() > 0) {
                        findViewById(R.id.mdi_roffer).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.mdi_roffer).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.mdi_browseplan).setVisibility(View.GONE);
                    findViewById(R.id.mdi_roffer).setVisibility(View.GONE);
                }
            } else {
                // With no parsed entries, the plan fields are reset to "" and the buttons keep the
                // visibility set in the layout.
                planOperatorCode = "";
                planOperatorName = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }
}
