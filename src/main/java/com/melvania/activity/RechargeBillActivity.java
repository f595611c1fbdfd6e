/*
 * A pay screen for one operator, picked before this screen opened. onCreate reads the operator
 * code, icon, name and title from the launching intent. It then applies every enabled entry in
 * AppData.operatorFields with that code: the number and amount limits, the input types and the
 * labels, plus up to two extra fields that are text boxes or searchable dropdown pickers. Two
 * buttons drive the flow. View-bill validates and posts a bill request, and the bill reply fills
 * the bill views and the amount. Recharge runs a chain of validators, asks for confirmation and
 * posts the payment. This activity is the listener for both replies, and each reply callback
 * closes the shared progress dialog.
 */
package com.melvania.activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melvania.R;
import com.crashlytics.android.Crashlytics;

import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import app.core.listener.ApiResponseListener;
import app.listener.ResponseListener;
import app.core.model.ApiResponse;
import app.api.BillRequestSender;
import app.api.RechargeResponseHandler;
import app.session.SessionStore;
import app.core.data.AppData;
import app.core.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RechargeBillActivity
        extends AppCompatActivity
        implements View.OnClickListener, ApiResponseListener, ResponseListener {

    /**
     * Prefix for the Crashlytics log lines written by the catch blocks below.
     */
    public static final String TAG = RechargeBillActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate. Dialogs, network checks and the picker filters all use it,
     * so clicks must not run before onCreate has set it.
     */
    public Context context;
    public Toolbar toolbar;
    public ProgressDialog progressDialog;
    public SessionStore session;
    /**
     * onCreate points both listeners at this activity. requestRecharge hands rechargeListener to
     * RechargeResponseHandler, so its replies reach the three-argument onResult.
     * requestBillDetails hands billListener to BillRequestSender, so its replies reach the
     * two-argument onResult.
     */
    public ApiResponseListener rechargeListener;
    public ResponseListener billListener;

    /**
     * Holds the builder of the picker dialog opened last. Both pickers overwrite it each time they
     * open.
     */
    public AlertDialog.Builder dialogBuilder;
    public ListView bankListView;
    public EditText searchField;

    /**
     * Stays empty unless the intent supplies it; a missing extra makes it null. validateOperator
     * rejects both null and empty before any request. loadOperatorNames and loadBankNames keep
     * only the options whose operator code equals this value.
     */
    public String operatorCode = "";
    public String operatorIcon = "";

    public String title = "Pay";
    public String operatorName = "";

    /**
     * Each message starts as "invalid ". onCreate appends the label of the matching operator
     * entry, so a number label of "Account No" gives "invalid Account No".
     */
    public String numberError = "invalid ";
    public String field1Error = "invalid ";
    public String field2Error = "invalid ";
    public String amountError = "invalid ";

    /**
     * These defaults apply only when no enabled operator entry matches. validateNumber checks the
     * trimmed length inclusively at both ends: with 1 and 9, a 9-character number passes and a
     * 10-character number fails.
     */
    public int minNumberLength = 1, maxNumberLength = 9;
    /**
     * validateAmount accepts amounts with min <= amount < max. With these defaults, 1 and 99999.5
     * pass but 100000 fails.
     */
    public int minAmount = 1, maxAmount = 100000;

    /**
     * True when the matched operator entry enables bill fetching. onCreate then hides the amount
     * row and the pay button. They come back only when a bill reply carries an amount.
     */
    public boolean isViewBillMode = false;

    /**
     * onCreate sets isField1Present together with one of the dropdown or textbox flags, and clears
     * all three when the field is disabled. The recharge confirmation and view_bill read these
     * flags to decide which value each request carries.
     */
    public boolean isField1Present = false;
    public boolean isField1Dropdown = false;
    public boolean isField1Textbox = false;

    /**
     * Holds the value of the option picked in the first picker, not its display name, and is sent
     * in place of the shown text. It stays null until the user taps an option.
     */
    public String field1Value;
    public String field2Value;

    public boolean isField2Present = false;
    public boolean isField2Dropdown = false;
    public boolean isField2Textbox = false;

    /**
     * Copied from the operator entry. When a flag is false, the matching validator returns true
     * without looking at the field.
     */
    public boolean isField1Required = false;
    public boolean isField2Required = false;

    /**
     * The dropdown label serves three purposes: the hint of the dropdown view, the hint of the
     * picker's search box, and the alert text when a required dropdown is still empty.
     */
    public String dropField1Hint = "";
    public String dropField2Hint = "";

    /**
     * dropField1Input shows the name of the picked option and is filled only by the picker's item
     * click. validateDropdown1 checks that this text is not empty.
     */
    public LinearLayout dropField1Layout;
    public EditText dropField1Input;
    public LinearLayout field1Layout;
    public EditText field1Input;
    public TextView field1ErrorView;

    /**
     * These are the second-field counterparts of the first-field views: showBankPicker fills
     * dropField2Input, and validateField2 reports errors through field2ErrorView.
     */
    public LinearLayout dropField2Layout;
    public EditText dropField2Input;
    public LinearLayout field2Layout;
    public EditText field2Input;
    public TextView field2ErrorView;

    public ImageView iconView;
    public TextView balanceView;
    public TextView marqueeView;
    public TextView operatorView;

    public EditText numberInput;
    public EditText amountInput;
    public TextView numberErrorView;
    public TextView amountErrorView;
    public Button rechargeButton;

    public TextView customerNameView;
    public TextView billDueView;
    public TextView billDateView;
    public TextView billPeriodView;
    public TextView billMaxView;
    public TextView billAmountView;
    public TextView billStatusView;
    public TextView acPayView;
    public TextView acPartPaymentView;
    public TextView billNumberView;
    public TextView ifscSelectView;

    /**
     * loadOperatorNames and loadBankNames rebuild these lists from AppData. While the user types
     * in a picker search box, the matching list is replaced by its filtered copy. Picker item
     * clicks index into whichever list is current.
     */
    public ArrayList<String> operatorNames;
    public ArrayList<String> bankNames;
    /**
     * Created each time a picker opens and bound to the list as it stood then. The search watchers
     * install fresh adapters instead of refilling this one.
     */
    public ArrayAdapter<String> bankAdapter;

    /**
     * Shows a dialog listing this operator's first-field option names, with a search box that
     * narrows the list as the user types. Tapping a name looks it up in AppData.fieldOneOptions,
     * writes the name into dropField1Input and stores the option's value in field1Value. The
     * choice takes effect on the tap; the Select and Cancel buttons only close the dialog.
     */
    public void showOperatorPicker(Context context) {

        try {

            final View inflated = View.inflate(context, R.layout.abc_unit, null);
            // Reloads the names before the adapter is built, so the list always reflects the
            // current AppData options and operatorCode.
            loadOperatorNames();

            ifscSelectView = inflated.findViewById(R.id.ifsc_select);
            bankListView = inflated.findViewById(R.id.banklist);
            // The adapter wraps the list object that exists right now. Filtering later assigns a
            // new list to operatorNames and sets a new adapter, so this adapter keeps the
            // unfiltered names.
            bankAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, operatorNames);
            searchField = inflated.findViewById(R.id.search_field);
            searchField.setHint(dropField1Hint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int b, int c, int a) {

                }

                @Override
                public void onTextChanged(CharSequence s, int b, int c, int a) {

                    // Each keystroke filters the full list again rather than the previous result,
                    // so deleting characters widens the list. Example: with "Axis" and "Canara",
                    // typing "ax" keeps only "Axis", because "axis" contains "ax".
                    if (s.length() != 0) {

                        loadOperatorNames();
                        ArrayList<String> list = new ArrayList<>(operatorNames.size());
                        for (int i = 0; i < operatorNames.size(); i++) {
                            String bn = operatorNames.get(i);
                            // Only the stored name is lower-cased before the contains test; the
                            // typed text is compared exactly as entered.
                            if (bn.toLowerCase().contains(s)) {
                                list.add(bn);
                            }
                        }
                        // Empties the freshly loaded full list, then makes operatorNames refer to
                        // the filtered copy. From here on, item positions map onto the filtered
                        // names.
                        operatorNames.clear();
                        operatorNames = list;
                        // A new adapter over the filtered list keeps the positions the view
                        // reports in step with operatorNames in onItemClick.
                        bankListView.setAdapter(new ArrayAdapter<>(RechargeBillActivity.this.context, android.R.layout.simple_list_item_1, operatorNames));

                    } else {
                        // Clearing the search box reloads every name for this operator and shows
                        // them all again.
                        loadOperatorNames();
                        bankListView.setAdapter(new ArrayAdapter<>(RechargeBillActivity.this.context, android.R.layout.simple_list_item_1, operatorNames));
                    }
                    // Notifies the adapter made when the dialog opened. The list view itself shows
                    // whichever adapter was just set above.
                    bankAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            bankListView.setAdapter(bankAdapter);
            bankListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {


                    // The tapped position picks a name from operatorNames, which may be filtered.
                    // That name is then matched against every option, and the first option with an
                    // equal name wins, so two options sharing a name always resolve to the earlier
                    // one.
                    if (AppData.fieldOneOptions != null
                            && AppData.fieldOneOptions.size() > 0) {

                        for (int a = 0; a < AppData.fieldOneOptions.size(); a++) {

                            if (AppData.fieldOneOptions.get(a).getName().equals(operatorNames.get(i))) {
                                dropField1Input.setText(AppData.fieldOneOptions.get(a).getName());
                                field1Value = AppData.fieldOneOptions.get(a).getValue();
                                // ifscSelectView sits inside the dialog layout and shows the value
                                // of the picked option.
                                ifscSelectView.setText(AppData.fieldOneOptions.get(a).getValue());

                                break;
                            }
                        }

                    }

                }
            });

            // Both buttons have empty handlers, so pressing either one just closes the dialog. The
            // selection was already applied when the item was tapped.
            AlertDialog.Builder b = new AlertDialog.Builder(context)
                    .setView(inflated)
                    .setPositiveButton(
                            "Select",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    )
                    .setNegativeButton(
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    );

            dialogBuilder = b;
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();

        } catch (Exception e) {

            // If building the dialog fails, the error is printed and sent to Crashlytics, and no
            // picker appears.
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }

    }

    /**
     * Handles the four clickable views wired in onCreate. search and search_two open their picker
     * only when options exist. recharge validates, confirms and then posts the payment. view_bill
     * validates only the fields that apply and fetches the bill.
     */
    @Override
    public void onClick(View view) {

        try {

            switch (view.getId()) {

                case R.id.search:

                    try {

                        // With no first-field options loaded, tapping the search view does
                        // nothing.
                        if (AppData.fieldOneOptions != null
                                && AppData.fieldOneOptions.size() > 0) {

                            showOperatorPicker(context);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;

                case R.id.search_two:

                    try {

                        // The same guard applies to the second field's picker: it opens only when
                        // AppData.fieldTwoOptions holds at least one option.
                        if (AppData.fieldTwoOptions != null
                                && AppData.fieldTwoOptions.size() > 0) {

                            showBankPicker(context);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;

                case R.id.recharge:

                    try {
                        // && short-circuits, so checking stops at the first failure and only that
                        // field shows an error. The dropdown and field validators return true when
                        // their field is not required or is of the other kind, which lets this
                        // single chain serve every field layout.
                        if (validateOperator() && validateNumber() && validateDropdown1() && validateField1() && validateDropdown2() && validateField2() && validateAmount()) {

                            // The confirmation shows the operator icon, the amount prefixed with
                            // AppConfig.rupeePrefix, the operator name and the trimmed number.
                            dialog.confirm.ConfirmDialogBuilder builder = new dialog.confirm.ConfirmDialogBuilder(this);

                            builder.setIcon(iconView.getDrawable());
                            builder.setTitle(AppConfig.rupeePrefix + amountInput.getText().toString().trim());
                            builder.setMessage(operatorName);
                            builder.setDescription((numberInput.getText().toString().trim()));

                            builder.setNegativeButtonColor(R.color.red);
                            builder.setNegativeButtonText(getResources().getString(R.string.cancel));

                            builder.setNegativeListener(new dialog.confirm.DialogCancelListener() {
                                @Override
                                public void onClick(View view, Dialog dialog) {

                                    // Cancelling also empties the number and the amount, so the
                                    // user starts over.
                                    dialog.dismiss();
                                    numberInput.setText("");
                                    amountInput.setText("");
                                }
                            });

                            builder.setPositiveButtonText(getResources().getString(R.string.Continue));
                            builder.setPositiveButtonColor(R.color.green);
                            builder.setPositiveListener(new dialog.confirm.DialogContinueListener() {
                                @Override
                                public void onClick(View view, Dialog dialog) {

                                    // Each present field sends either its stored option value
                                    // (dropdown) or its trimmed text (textbox), and each absent
                                    // field sends "". Example: field one as a dropdown and field
                                    // two as a textbox sends field1Value and the text of
                                    // field2Input.
                                    dialog.dismiss();

                                    if (isField1Present && isField2Present) {

                                        if (isField1Dropdown && isField2Dropdown) {

                                            requestRecharge(
                                                    numberInput.getText().toString().trim(),
                                                    (amountInput.getText().toString().trim()),
                                                    (operatorCode),
                                                    field1Value,
                                                    (field2Value)
                                            );

                                        } else if (isField1Dropdown && isField2Textbox) {

                                            requestRecharge(
                                                    numberInput.getText().toString().trim(),
                                                    (amountInput.getText().toString().trim()),
                                                    (operatorCode),
                                                    field1Value,
                                                    field2Input.getText().toString().trim()
                                            );

                                        } else if (isField1Textbox && isField2Dropdown) {

                                            requestRecharge(
                                                    numberInput.getText().toString().trim(),
                                                    (amountInput.getText().toString().trim()),
                                                    (operatorCode),
                                                    field1Input.getText().toString().trim(),
                                                    field2Value
                                            );

                                        } else if (isField1Textbox && isField2Textbox) {

                                            requestRecharge(
                                                    numberInput.getText().toString().trim(),
                                                    (amountInput.getText().toString().trim()),
                                                    (operatorCode),
                                                    field1Input.getText().toString().trim(),
                                                    field2Input.getText().toString().trim()
                                            );

                                        }

                                    } else if (isField1Present) {

                                        // Only field one is configured. It is sent according to
                                        // its kind, and the second field value is an empty string.
                                        if (isField1Textbox) {

                                            requestRecharge(
                                                    numberInput.getText().toString().trim(),
                                                    (amountInput.getText().toString().trim()),
                                                    (operatorCode),
                                                    field1Input.getText().toString().trim(),
                                                    ""
                                            );

                                        } else if (isField1Dropdown) {

                                            requestRecharge(
                                                    numberInput.getText().toString().trim(),
                                                    (amountInput.getText().toString().trim()),
                                                    (operatorCode),
                                                    field1Value,
                                                    ""
                                            );

                                        } else
                                            requestRecharge(
                                                    numberInput.getText().toString().trim(),
                                                    (amountInput.getText().toString().trim()),
                                                    (operatorCode),
                                                    "",
                                                    ""
                                            );

                                    } else if (isField2Present) {

                                        // Only field two is configured, so the first field value
                                        // is an empty string.
                                        if (isField2Textbox) {

                                            requestRecharge(
                                                    numberInput.getText().toString().trim(),
                                                    (amountInput.getText().toString().trim()),
                                                    (operatorCode),
                                                    "",
                                                    field2Input.getText().toString().trim()
                                            );

                                        } else if (isField2Dropdown) {

                                            requestRecharge(
                                                    numberInput.getText().toString().trim(),
                                                    (amountInput.getText().toString().trim()),
                                                    (operatorCode),
                                                    "",
                                                    field2Value
                                            );

                                        } else
                                            requestRecharge(
                                                    numberInput.getText().toString().trim(),
                                                    (amountInput.getText().toString().trim()),
                                                    (operatorCode),
                                                    "",
                                                    ""
                                            );

                                    } else
                                        requestRecharge(
                                                numberInput.getText().toString().trim(),
                                                (amountInput.getText().toString().trim()),
                                                (operatorCode),
                                                "",
                                                ""
                                        );
                                }
                            });

                            // build() comes before show() on this confirm builder.
                            builder.build();
                            builder.show();
                        }

                        // The keyboard is hidden after every recharge tap, whether validation
                        // passed or not.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);

                        // This resets the window's soft-input mode to hidden. Validators call
                        // focusAndShowKeyboard, which may have switched it to always-visible.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    } catch (Exception e) {

                        e.printStackTrace();
                        // The message carries a short marker after TAG so logs from the recharge
                        // path can be told apart.
                        Crashlytics.log(TAG + "  rechclk()");
                        Crashlytics.logException(e);
                    }

                    break;

                case R.id.view_bill:

                    try {

                        // These branches match the recharge ones but never validate the amount,
                        // because the amount comes from the fetched bill. Each branch runs only
                        // the validators for the field kinds present, and an absent field is sent
                        // as "".
                        if (isField1Present && isField2Present) {

                            if (isField1Dropdown && isField2Dropdown) {

                                if (validateOperator() && validateNumber() && validateDropdown1() && validateDropdown2()) {

                                    requestBillDetails
                                            (
                                                    numberInput.getText().toString().trim(),
                                                    (operatorCode),
                                                    field1Value,
                                                    field2Value
                                            );

                                }

                            } else if (isField1Dropdown && isField2Textbox) {

                                if (validateOperator() && validateNumber() && validateDropdown1() && validateField2()) {

                                    requestBillDetails(
                                            numberInput.getText().toString().trim(),
                                            (operatorCode),
                                            field1Value,
                                            field2Input.getText().toString().trim()
                                    );

                                }

                            } else if (isField1Textbox && isField2Dropdown) {

                                if (validateOperator() && validateNumber() && validateField1() && validateDropdown2()) {

                                    requestBillDetails(
                                            numberInput.getText().toString().trim(),
                                            (operatorCode),
                                            field1Input.getText().toString().trim(),
                                            field2Value
                                    );

                                }

                            } else if (isField1Textbox && isField2Textbox) {

                                if (validateOperator() && validateNumber() && validateField1() && validateField2()) {

                                    requestBillDetails(
                                            numberInput.getText().toString().trim(),
                                            (operatorCode),
                                            field1Input.getText().toString().trim(),
                                            field2Input.getText().toString().trim()
                                    );

                                }

                            }

                        } else if (isField1Present) {

                            if (isField1Dropdown) {

                                if (validateOperator() && validateNumber() && validateDropdown1()) {

                                    requestBillDetails
                                            (
                                                    numberInput.getText().toString().trim(),
                                                    (operatorCode),
                                                    field1Value,
                                                    ""
                                            );

                                }

                            } else if (isField1Textbox) {

                                if (validateOperator() && validateNumber() && validateField1()) {

                                    requestBillDetails(
                                            numberInput.getText().toString().trim(),
                                            (operatorCode),
                                            field1Input.getText().toString().trim(),
                                            ""
                                    );

                                }

                            }

                        } else if (isField2Present) {

                            if (isField2Dropdown) {

                                if (validateOperator() && validateNumber() && validateDropdown2()) {

                                    requestBillDetails
                                            (
                                                    numberInput.getText().toString().trim(),
                                                    (operatorCode),
                                                    "",
                                                    field2Value
                                            );

                                }

                            } else if (isField2Textbox) {

                                if (validateOperator() && validateNumber() && validateField2()) {

                                    requestBillDetails(
                                            numberInput.getText().toString().trim(),
                                            (operatorCode),
                                            "",
                                            field2Input.getText().toString().trim()
                                    );

                                }

                            }

                        } else {

                            // With no extra fields configured, only the operator and the number
                            // are checked before fetching.
                            if (validateOperator() && validateNumber()) {

                                requestBillDetails(
                                        numberInput.getText().toString().trim(),
                                        (operatorCode),
                                        "",
                                        ""
                                );

                            }

                        }

                        // As after a recharge tap, the keyboard is hidden after any view_bill tap,
                        // whatever the outcome.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);

                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;
            }

        } catch (Exception e) {

            // This outer catch logs any failure the inner handlers did not catch, such as a
            // missing view.
            e.printStackTrace();
            Crashlytics.log(TAG + "  onClk");
            Crashlytics.logException(e);
        }

    }

    /**
     * Builds the screen from the intent extras and from the operator's entry in
     * AppData.operatorFields. That entry's settings must be applied here before any button works,
     * because the validators and the request calls read the limits, flags and labels it sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so the keyboard starts out hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rechargebill);
        context = this;
        // Both listener fields must point at this activity before any request is made, or replies
        // would have nowhere to go.
        billListener = this;
        rechargeListener = this;
        session = new SessionStore(context);
        new AppInitializer(context);

        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so the user cannot dismiss it while a request is
        // running. Every path through both onResult methods calls dismissProgress first.
        progressDialog.setCancelable(false);

        try {

            // Without extras, the defaults stay: operatorCode "" and title "Pay". Each missing key
            // inside the extras gives null for its field.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {

                // vendorType is read here but nothing in this class uses it.
                String vendorType = (String) extras.get(AppConfig.vendorTypeKey);
                operatorCode = (String) extras.get(AppConfig.opCodeKey);
                operatorIcon = (String) extras.get(AppConfig.opIconKey);
                operatorName = (String) extras.get(AppConfig.opNameKey);
                title = (String) extras.get(AppConfig.titleKey);
            }
        } catch (Exception e) {

            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }

        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorprepaid);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        marqueeView = findViewById(R.id.marqueetext);
        marqueeView.setSingleLine(true);
        // The session notice is rendered as HTML on a single line. Marking the view as selected is
        // what lets a marquee-styled TextView scroll.
        marqueeView.setText(Html.fromHtml(session.buildAppNotice()));
        marqueeView.setSelected(true);

        balanceView = findViewById(R.id.balance);
        // Double.valueOf(...).toString() always prints at least one decimal place, so a balance of
        // 250 shows as the prefix followed by 250.0.
        balanceView.setText(AppConfig.rupeePrefix + Double.valueOf(session.getUserBalance()).toString());

        iconView = findViewById(R.id.icon);
        ImageLoader.loadImage(iconView, operatorIcon, null);

        operatorView = findViewById(R.id.input_op);
        operatorView.setText(operatorName);

        numberInput = findViewById(R.id.input_postpaidnumber);
        focusAndShowKeyboard(numberInput);
        numberErrorView = findViewById(R.id.errorpostpaidNumber);

        amountInput = findViewById(R.id.input_amount);
        amountErrorView = findViewById(R.id.errorinputAmount);
        rechargeButton = findViewById(R.id.recharge);

        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.view_bill).setOnClickListener(this);

        numberInput.addTextChangedListener(new FieldTextWatcher(numberInput));
        amountInput.addTextChangedListener(new FieldTextWatcher(amountInput));

        // Resets the mode to hidden, so the screen opens with the number field focused but the
        // keyboard closed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView caText = findViewById(R.id.ca_text);

        customerNameView = findViewById(R.id.bill_cust_name);
        billNumberView = findViewById(R.id.bill_number);
        billAmountView = findViewById(R.id.b_amt);
        billDateView = findViewById(R.id.billdate);
        billPeriodView = findViewById(R.id.billperiod);
        billStatusView = findViewById(R.id.b_status);
        billDueView = findViewById(R.id.b_due);
        billMaxView = findViewById(R.id.b_max);
        acPayView = findViewById(R.id.ac_pay);
        acPartPaymentView = findViewById(R.id.ac_part_ment);

        try {

            findViewById(R.id.view_bill).setOnClickListener(this);
            // The bill block stays hidden until a bill reply with data arrives.
            findViewById(R.id.txt).setVisibility(View.GONE);

            dropField1Layout = findViewById(R.id.show_drop_field_one);
            dropField1Input = findViewById(R.id.drop_field_one);
            findViewById(R.id.search).setOnClickListener(this);
            field1Layout = findViewById(R.id.field1);
            field1Input = findViewById(R.id.input_field1);
            field1ErrorView = findViewById(R.id.errorinputfield1);

            dropField2Layout = findViewById(R.id.show_drop_field_two);
            dropField2Input = findViewById(R.id.drop_field_two);
            findViewById(R.id.search_two).setOnClickListener(this);
            field2Layout = findViewById(R.id.field2);
            field2Input = findViewById(R.id.input_field2);
            field2ErrorView = findViewById(R.id.errorinputfield2);

            // Every entry whose code matches and whose enabled flag is the text "true" is applied
            // in list order. If several match, the last one's settings stand, and each match adds
            // another pair of field watchers.
            if (AppData.operatorFields != null
                    && AppData.operatorFields.size() > 0) {

                for (int i = 0; i < AppData.operatorFields.size(); i++) {

                    if (AppData.operatorFields.get(i).getOperatorCode().equals(operatorCode)
                            && AppData.operatorFields.get(i).getEnabled().equals("true")) {

                        numberInput.setHint(AppData.operatorFields.get(i).getNumberLabel());
                        minNumberLength = AppData.operatorFields.get(i).getNumberMinLength();
                        maxNumberLength = AppData.operatorFields.get(i).getNumberMaxLength();

                        // Number types other than ALPHANUMERIC and NUMERIC leave the layout's
                        // input type unchanged.
                        if (AppData.operatorFields.get(i).getNumberType().equals("ALPHANUMERIC"))
                            numberInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        else if (AppData.operatorFields.get(i).getNumberType().equals("NUMERIC"))
                            numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                        amountInput.setHint(AppData.operatorFields.get(i).getAmountLabel());
                        minAmount = AppData.operatorFields.get(i).getAmountMin();
                        maxAmount = AppData.operatorFields.get(i).getAmountMax();

                        //FIELD ONE

                        if (AppData.operatorFields.get(i).getFieldOneEnabled().equals("true")
                                && AppData.operatorFields.get(i).getFieldOneType().equals("textbox")) {

                            isField1Present = true;
                            isField1Textbox = true;
                            field1Layout.setVisibility(View.VISIBLE);
                            field1Input.setHint(AppData.operatorFields.get(i).getFieldOneLabel());

                            // Any input type other than ALPHANUMERIC or NUMERIC falls back to
                            // plain text.
                            if (AppData.operatorFields.get(i).getFieldOneInputType().equals("ALPHANUMERIC"))
                                field1Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            else if (AppData.operatorFields.get(i).getFieldOneInputType().equals("NUMERIC"))
                                field1Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            else
                                field1Input.setInputType(InputType.TYPE_CLASS_TEXT);

                            isField1Required = AppData.operatorFields.get(i).isFieldOneRequired();
                        } else if (AppData.operatorFields.get(i).getFieldOneEnabled().equals("true")
                                && AppData.operatorFields.get(i).getFieldOneType().equals("dropdown")) {

                            isField1Present = true;
                            isField1Dropdown = true;
                            dropField1Layout.setVisibility(View.VISIBLE);
                            dropField1Hint = AppData.operatorFields.get(i).getFieldOneLabel();
                            dropField1Input.setHint(dropField1Hint);

                            // Loads the dropdown names up front; each picker reloads them again
                            // when it opens.
                            loadOperatorNames();

                            isField1Required = AppData.operatorFields.get(i).isFieldOneRequired();
                        } else {

                            // A disabled or unrecognised field-one type hides both the textbox row
                            // and the dropdown row and clears every flag.
                            isField1Present = false;
                            isField1Textbox = false;
                            field1Layout.setVisibility(View.GONE);

                            isField1Dropdown = false;
                            dropField1Layout.setVisibility(View.GONE);
                        }

                        //FIELD TWO

                        if (AppData.operatorFields.get(i).getFieldTwoEnabled().equals("true")
                                && AppData.operatorFields.get(i).getFieldTwoType().equals("textbox")) {

                            isField2Present = true;
                            isField2Textbox = true;
                            field2Layout.setVisibility(View.VISIBLE);
                            field2Input.setHint(AppData.operatorFields.get(i).getFieldTwoLabel());

                            if (AppData.operatorFields.get(i).getFieldTwoInputType().equals("ALPHANUMERIC"))
                                field2Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            else if (AppData.operatorFields.get(i).getFieldTwoInputType().equals("NUMERIC"))
                                field2Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            else
                                field2Input.setInputType(InputType.TYPE_CLASS_TEXT);

                            isField2Required = AppData.operatorFields.get(i).isFieldTwoRequired();
                        } else if (AppData.operatorFields.get(i).getFieldTwoEnabled().equals("true")
                                && AppData.operatorFields.get(i).getFieldTwoType().equals("dropdown")) {

                            isField2Present = true;
                            isField2Dropdown = true;
                            dropField2Layout.setVisibility(View.VISIBLE);
                            dropField2Hint = AppData.operatorFields.get(i).getFieldTwoLabel();
                            dropField2Input.setHint(dropField2Hint);

                            // Loads the second-field names up front, in the same way as the first
                            // field.
                            loadBankNames();

                            isField2Required = AppData.operatorFields.get(i).isFieldTwoRequired();
                        } else {

                            isField2Present = false;
                            isField2Textbox = false;
                            field2Layout.setVisibility(View.GONE);

                            isField2Dropdown = false;
                            dropField2Layout.setVisibility(View.GONE);
                        }

                        // Decides whether the screen starts in fetch-first mode or with the amount
                        // field and pay button visible.
                        isViewBillMode = AppData.operatorFields.get(i).isEnableFetchBill();

                        if (isViewBillMode) {

                            // In fetch mode the amount row, its error line and the pay button are
                            // hidden. The two-argument onResult shows the pay button again when
                            // the bill carries an amount.
                            findViewById(R.id.view_bill).setVisibility(View.VISIBLE);
                            findViewById(R.id.Amt).setVisibility(View.GONE);
                            findViewById(R.id.errorinputAmount).setVisibility(View.GONE);

                            findViewById(R.id.recharge).setVisibility(View.GONE);
                        } else {

                            findViewById(R.id.view_bill).setVisibility(View.GONE);
                            findViewById(R.id.Amt).setVisibility(View.VISIBLE);
                            findViewById(R.id.recharge).setVisibility(View.VISIBLE);
                        }

                        // The labels are appended even for disabled fields. Those messages are
                        // never shown, because the validators skip fields that are absent.
                        numberError = "invalid " + AppData.operatorFields.get(i).getNumberLabel();
                        field1Error = "invalid " + AppData.operatorFields.get(i).getFieldOneLabel();
                        field2Error = "invalid " + AppData.operatorFields.get(i).getFieldTwoLabel();
                        amountError = "invalid " + AppData.operatorFields.get(i).getAmountLabel();

                        // Field watchers are added only inside a matching entry, so with no match
                        // the extra fields are never validated as the user types.
                        field1Input.addTextChangedListener(new FieldTextWatcher(field1Input));
                        field2Input.addTextChangedListener(new FieldTextWatcher(field2Input));
                    }
                }
            }

        } catch (Exception e) {

            // A failure while reading the operator entry leaves the remaining defaults and flags
            // as they were.
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows the dialog only if it is not already showing, so back-to-back requests never stack
     * dialogs.
     */
    public final void showProgress() {

        if (!progressDialog.isShowing()) progressDialog.show();
    }

    /**
     * Posts a payment when the network is available, first showing the progress dialog. The reply
     * arrives in onResult(String, String, ApiResponse). Without a network, an alert is shown and
     * no progress dialog appears, so nothing needs to be dismissed.
     */
    public final void requestRecharge(String number, String amount, String operator, String field1, String field2) {

        try {

            if (NetworkUtils.ConnectivityChecker.isNetworkAvailable(context)) {

                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();

                // Both field keys are always sent, with "" for fields that are not configured. The
                // API token comes from the session.
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.mnKey, number);
                params.put(AppConfig.opKey, operator);
                params.put(AppConfig.amtKey, amount);
                params.put(AppConfig.field1Key, field1);
                params.put(AppConfig.field2Key, field2);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                // rechargeListener is this activity, so the handler's reply lands in the
                // three-argument onResult below.
                RechargeResponseHandler
                        .getInstance(context)
                        .postRequest(
                                rechargeListener,
                                AppConfig.rechargeUrl,
                                params
                        );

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
     * Handles payment replies and always closes the progress dialog first. A "RECHARGE" reply with
     * a container picks the dialog from the status. "ERROR" shows the raw response text. Any other
     * type, or a "RECHARGE" reply without a container, shows the generic server message.
     */
    @Override
    public void onResult(String type, String response, ApiResponse responseContainer) {

        try {

            dismissProgress();

            if (type.equals("RECHARGE") && responseContainer != null) {
                SweetAlertDialog dialog;
                // SUCCESS, PENDING and FAILED each store the balance from the reply and refresh
                // the label. Any other status shows its message and leaves the balance untouched.
                if (responseContainer.getStatus().equals("SUCCESS")) {

                    session.setUserBalance(responseContainer.getBalance());
                    balanceView.setText(AppConfig.rupeePrefix + Double.valueOf(session.getUserBalance()).toString());
                    //show success dialog
                    dialog = new SweetAlertDialog(context, 2);
                    dialog.setTitleText(responseContainer.getStatus());
                    dialog.setContentText(responseContainer.getMessage());
                } else if (responseContainer.getStatus().equals("PENDING")) {

                    session.setUserBalance(responseContainer.getBalance());
                    balanceView.setText(AppConfig.rupeePrefix + Double.valueOf(session.getUserBalance()).toString());
                    //show pending dialog
                    dialog = new SweetAlertDialog(context, 2);
                    // For PENDING, the title comes from a string resource rather than the raw
                    // status.
                    dialog.setTitleText(getString(R.string.pending));
                    dialog.setContentText(responseContainer.getMessage());
                } else if (responseContainer.getStatus().equals("FAILED")) {

                    session.setUserBalance(responseContainer.getBalance());
                    balanceView.setText(AppConfig.rupeePrefix + Double.valueOf(session.getUserBalance()).toString());
                    //show failure dialog
                    dialog = new SweetAlertDialog(context, 1);
                    dialog.setTitleText(responseContainer.getStatus());
                    dialog.setContentText(responseContainer.getMessage());
                } else {

                    //otherwise show error dialog
                    dialog = new SweetAlertDialog(context, 1);
                    dialog.setTitleText(responseContainer.getStatus());
                    dialog.setContentText(responseContainer.getMessage());
                }
                // After any RECHARGE reply the number and amount are cleared. The amount watcher
                // then resets the pay button label.
                dialog.show();
                numberInput.setText("");
                amountInput.setText("");
            } else if (type.equals("ERROR")) {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(response);
                dialog.show();
            } else {
                //show some other api error
                SweetAlertDialog dialog;
                dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.server));
                dialog.show();
            }

        } catch (Exception e) {

            e.printStackTrace();
            Crashlytics.log(TAG + "  oR");
            Crashlytics.logException(e);
        }

    }

    /**
     * Mirrors requestRecharge without the amount. It posts to viewBillUrl through
     * BillRequestSender, and the reply comes back to the two-argument onResult.
     */
    public final void requestBillDetails(String number, String operator, String field1, String field2) {

        try {

            if (NetworkUtils.ConnectivityChecker.isNetworkAvailable(context)) {

                // This message is a literal, whereas requestRecharge uses
                // AppConfig.pleaseWaitText.
                progressDialog.setMessage("Please wait...");
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.mnKey, number);
                params.put(AppConfig.opKey, operator);
                params.put(AppConfig.field1Key, field1);
                params.put(AppConfig.field2Key, field2);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                BillRequestSender
                        .getInstance(context)
                        .postRequest(
                                billListener,
                                AppConfig.viewBillUrl,
                                params
                        );

            } else {

                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }

        } catch (Exception e) {

            e.printStackTrace();
            Crashlytics.log(TAG + " GETALOP");
            Crashlytics.logException(e);
        }
    }

    /**
     * Handles bill replies and closes the progress dialog first. For "BILL", the response text
     * "true" means the details are in AppData.billDetails, and only the first entry is read.
     * "false" shows that entry's message, and any other text shows a generic error.
     */
    @Override
    public void onResult(String type, String response) {

        try {

            dismissProgress();

            if (type.equals("BILL")) {

                try {
                    if (response.equals("true")) {

                        // A "true" reply with no bill entries changes nothing on screen.
                        if (AppData.billDetails != null && AppData.billDetails.size() > 0) {

                            findViewById(R.id.txt).setVisibility(View.VISIBLE);

                            // Each text detail falls back to "N/A" when it is null or empty.
                            if (AppData.billDetails.get(0).getCustomerName() != null && AppData.billDetails.get(0).getCustomerName().length() > 0)
                                customerNameView.setText(AppData.billDetails.get(0).getCustomerName());
                            else
                                customerNameView.setText("N/A");

                            if (AppData.billDetails.get(0).getBillNumber() != null && AppData.billDetails.get(0).getBillNumber().length() > 0)
                                billNumberView.setText("Bill Number : " + AppData.billDetails.get(0).getBillNumber());
                            else
                                billNumberView.setText("Bill Number : N/A");

                            // When the bill has an amount, it is copied into amountInput with the
                            // cursor at the end, the field gets focus, and the pay button appears.
                            // Setting the text fires the amount watcher, which validates against
                            // the limits and updates the button label. For example, "450" makes
                            // the label read the pay text plus the prefix and 450.
                            if (AppData.billDetails.get(0).getBillAmount() != null && AppData.billDetails.get(0).getBillAmount().length() > 0) {
                                billAmountView.setText("\u20b9 " + AppData.billDetails.get(0).getBillAmount());
                                amountInput.setText(AppData.billDetails.get(0).getBillAmount());
                                amountInput.setSelection(AppData.billDetails.get(0).getBillAmount().length());
                                focusAndShowKeyboard(amountInput);
                                findViewById(R.id.recharge).setVisibility(View.VISIBLE);
                            } else {

                                // Without an amount, the pay button is hidden, so in fetch mode no
                                // payment can be made from this bill.
                                billAmountView.setText("N/A");
                                amountInput.setText("");
                                findViewById(R.id.recharge).setVisibility(View.GONE);
                            }

                            if (AppData.billDetails.get(0).getBillDate() != null
                                    && AppData.billDetails.get(0).getBillDate().length() > 0)
                                billDateView.setText("Bill Date : " + AppData.billDetails.get(0).getBillDate());
                            else
                                billDateView.setText("Bill Date : N/A");

                            if (AppData.billDetails.get(0).getBillPeriod() != null
                                    && AppData.billDetails.get(0).getBillPeriod().length() > 0)
                                billPeriodView.setText("Bill Period : " + AppData.billDetails.get(0).getBillPeriod());
                            else
                                billPeriodView.setText("Bill Period : N/A");

                            // The status view is always hidden here, whatever the bill holds.
                            billStatusView.setVisibility(View.GONE);

                            // The due date is shown only when it is non-null, non-empty and not
                            // the text "NA"; otherwise the view is emptied and hidden.
                            if (AppData.billDetails.get(0).getDueDate() != null
                                    && !AppData.billDetails.get(0).getDueDate().equals("NA")
                                    && AppData.billDetails.get(0).getDueDate().length() > 0) {
                                String date_ = AppData.billDetails.get(0).getDueDate();
                                billDueView.setVisibility(View.VISIBLE);
                                billDueView.setText("Bill Due Date : " + AppData.billDetails.get(0).getDueDate());
                            } else {
                                billDueView.setText("");
                                billDueView.setVisibility(View.GONE);
                            }

                            AppData.billDetails.get(0).getMaxBillAmount();

                            // The maximum amount line appears only when the bill supplies a
                            // non-empty value.
                            if (AppData.billDetails.get(0).getMaxBillAmount() != null
                                    && AppData.billDetails.get(0).getMaxBillAmount().length() > 0) {
                                billMaxView.setVisibility(View.VISIBLE);
                                billMaxView.setText("Max Bill Amt : " + AppData.billDetails.get(0).getMaxBillAmount());
                            } else {
                                billMaxView.setText("");
                                billMaxView.setVisibility(View.GONE);
                            }

                            // The account-pay and part-payment views are always hidden after a
                            // bill loads.
                            acPayView.setVisibility(View.GONE);
                            acPartPaymentView.setVisibility(View.GONE);

                        }

                    } else if (response.equals("false")) {

                        SweetAlertDialog dialog;
                        dialog = new SweetAlertDialog(context, 3);
                        dialog.setTitleText(getString(R.string.oops));
                        //dialog message
                        dialog.setContentText(AppData.billDetails.get(0).getMessage());
                        dialog.show();
                    } else {
                        //show some other api error
                        SweetAlertDialog dialog;
                        dialog = new SweetAlertDialog(context, 3);
                        dialog.setTitleText(getString(R.string.oops));
                        dialog.setContentText(getString(R.string.something));
                        dialog.show();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    // Failures while filling the bill views are logged here, so the outer handler
                    // never sees them.
                    Crashlytics.log(TAG + " BILL ST");
                    Crashlytics.logException(e);
                }

            } else if (type.equals("ERROR")) {

                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(response);
                dialog.show();
            } else {
                //show other error
                SweetAlertDialog dialog;
                // Reply types other than "BILL" and "ERROR" also show the raw response text.
                dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(response);
                dialog.show();
            }

        } catch (Exception e) {

            e.printStackTrace();
            Crashlytics.log(TAG + " ONST");
            Crashlytics.logException(e);
        }
    }

    /**
     * Checks that the trimmed number length lies within [minNumberLength, maxNumberLength]. It
     * shows the number error when the length is outside that range and hides it otherwise. Every
     * outcome, including success, moves focus to the number field. Example with 10 and 10: "98765"
     * fails as too short, and "9876543210" passes.
     */
    public final boolean validateNumber() {

        try {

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
                numberErrorView.setVisibility(View.GONE);
                focusAndShowKeyboard(numberInput);
                return true;
            }
        } catch (Exception e) {

            e.printStackTrace();
            Crashlytics.log(TAG + "  validateNumber");
            Crashlytics.logException(e);
            return true;
        }
    }

    /**
     * Rejects an empty amount, an amount below minAmount, and an amount at or above maxAmount.
     * Example with 10 and 5000: "9.5" fails, "10" passes, "4999.99" passes, "5000" fails. Text
     * that is not a number makes parseDouble throw; the catch returns false and no error text is
     * shown.
     */
    public final boolean validateAmount() {

        try {

            if (amountInput.getText().toString().trim().length() < 1) {
                amountErrorView.setText(amountError);
                amountErrorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(amountInput);

                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(Integer.toString(minAmount))) {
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

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  validateAmount");
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Fails with an alert asking the user to choose the operator again when operatorCode is null
     * or empty, as happens when the intent lacked it.
     */
    public final boolean validateOperator() {

        try {

            if (operatorCode == null
                    || operatorCode.equals("")) {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(context.getResources().getString(R.string.oops));
                dialog.setContentText(context.getResources().getString(R.string.select_op_again));
                dialog.show();
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  validateOP");
            Crashlytics.logException(e);
            return false;
        }
    }

    //Text Box
    public final boolean validateField1() {

        // Only a required textbox is checked, and any non-blank trimmed text passes. When the
        // field is optional or a dropdown, the method returns true without touching the error
        // view.
        try {

            if (isField1Required && isField1Textbox) {

                if (field1Input.getText().toString().trim().length() < 1) {

                    field1ErrorView.setText(field1Error);
                    field1ErrorView.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(field1Input);
                    return false;
                } else {

                    field1ErrorView.setVisibility(View.GONE);
                    return true;
                }
            } else {

                return true;
            }
        } catch (Exception e) {

            e.printStackTrace();
            Crashlytics.log(TAG + " VTO");
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * The same rule applied to the second textbox: only when the field is required and a textbox
     * must its trimmed text be non-empty.
     */
    public final boolean validateField2() {

        try {

            if (isField2Required && isField2Textbox) {

                if (field2Input.getText().toString().trim().length() < 1) {

                    field2ErrorView.setText(field2Error);
                    field2ErrorView.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(field2Input);
                    return false;
                } else {

                    field2ErrorView.setVisibility(View.GONE);
                    return true;
                }
            } else {

                return true;
            }
        } catch (Exception e) {

            e.printStackTrace();
            Crashlytics.log(TAG + " VDT");
            Crashlytics.logException(e);
            return false;
        }

    }

    /**
     * Only a required dropdown is checked, and it passes once the picker has put a name in
     * dropField1Input. A failure shows an alert using the field's label instead of an inline error
     * line.
     */
    public final boolean validateDropdown1() {

        try {

            if (isField1Required && isField1Dropdown) {

                if (dropField1Input.getText().toString().trim().length() < 1) {

                    SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                    dialog.setTitleText(context.getResources().getString(R.string.oops));
                    dialog.setContentText(dropField1Hint);
                    dialog.show();
                    return false;
                } else {

                    return true;
                }
            } else {

                return true;
            }
        } catch (Exception e) {

            e.printStackTrace();
            Crashlytics.log(TAG + " VDO");
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * The same rule as validateDropdown1, applied to the second picker's text and label.
     */
    public final boolean validateDropdown2() {

        try {

            if (isField2Required && isField2Dropdown) {

                if (dropField2Input.getText().toString().trim().length() < 1) {

                    SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                    dialog.setTitleText(context.getResources().getString(R.string.oops));
                    dialog.setContentText(dropField2Hint);
                    dialog.show();
                    return false;
                } else {

                    return true;
                }
            } else {

                return true;
            }
        } catch (Exception e) {

            e.printStackTrace();
            Crashlytics.log(TAG + " VDT");
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Safe to call when no dialog is up, so the reply handlers can call it on every path.
     */
    public final void dismissProgress() {

        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * One watcher class serves the number, amount and both extra text fields, switching on the id
     * of the watched view. It revalidates each non-empty change and hides the error when the field
     * is cleared. An empty field therefore never shows an error while typing, and required checks
     * happen only when a button is pressed.
     */
    public class FieldTextWatcher implements TextWatcher {

        /**
         * The watched view; its id picks the branch below, so each instance must be attached to
         * the same view it was built with.
         */
        public View view;

        public FieldTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            switch (view.getId()) {

                case R.id.input_postpaidnumber:

                    try {
                        // Typing revalidates the number on each change, and each call also
                        // refocuses the field.
                        if (!numberInput.getText().toString().trim().isEmpty()) {
                            validateNumber();
                        } else {
                            numberErrorView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG + "  input_pn");
                        Crashlytics.logException(e);
                    }

                    break;

                //Field One Text Box
                case R.id.input_field1:
                    try {

                        if (!field1Input.getText().toString().trim().isEmpty()) {

                            validateField1();
                        } else {

                            field1ErrorView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        Crashlytics.log(TAG + "  input_pn");
                        Crashlytics.logException(e);
                    }

                    break;

                //Field Two Text Box
                case R.id.input_field2:
                    try {

                        if (!field2Input.getText().toString().trim().isEmpty()) {

                            validateField2();
                        } else {

                            field2ErrorView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        Crashlytics.log(TAG + "  input_pn");
                        Crashlytics.logException(e);
                    }

                    break;

                case R.id.input_amount:

                    // A non-empty amount is validated on each change. An empty one hides the error
                    // and restores the plain pay label.
                    if (!amountInput.getText().toString().trim().isEmpty()) {

                        validateAmount();

                        // A lone "0" is erased. Setting the text re-enters this watcher with an
                        // empty field, which hides the error and resets the label.
                        if (amountInput.getText().toString().trim().equals("0"))
                            amountInput.setText("");

                        else {

                            // The label shows the pay text, two spaces, then the prefix and the
                            // typed amount, even when validation just failed.
                            rechargeButton.setText(
                                    getString(R.string.rech_pay)
                                            + "  "
                                            + (AppConfig.rupeePrefix + amountInput.getText().toString().trim())
                            );
                        }
                    } else {

                        amountErrorView.setVisibility(View.GONE);
                        rechargeButton.setText(getString(R.string.rech_pay));
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    }

    /**
     * The second-field version of showOperatorPicker, built from AppData.fieldTwoOptions and
     * bankNames, with results going to dropField2Input and field2Value. It shares ifscSelectView,
     * bankListView, searchField, bankAdapter and dialogBuilder with the first picker, so those
     * fields always refer to whichever picker opened last.
     */
    public void showBankPicker(Context context) {

        try {

            final View inflated = View.inflate(context, R.layout.abc_unit, null);
            loadBankNames();

            ifscSelectView = inflated.findViewById(R.id.ifsc_select);
            bankListView = inflated.findViewById(R.id.banklist);
            bankAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, bankNames);
            searchField = inflated.findViewById(R.id.search_field);
            searchField.setHint(dropField2Hint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int b, int c, int a) {

                }

                @Override
                public void onTextChanged(CharSequence s, int b, int c, int a) {

                    if (s.length() != 0) {

                        // Each keystroke reloads the full name list and filters it again, so
                        // removing characters widens the results.
                        loadBankNames();
                        ArrayList<String> list = new ArrayList<>(bankNames.size());
                        for (int i = 0; i < bankNames.size(); i++) {
                            String bn = bankNames.get(i);
                            if (bn.toLowerCase().contains(s)) {
                                list.add(bn);
                            }
                        }
                        // The full list is emptied and replaced by the filtered copy, which item
                        // clicks then index by position.
                        bankNames.clear();
                        bankNames = list;
                        bankListView.setAdapter(new ArrayAdapter<>(RechargeBillActivity.this.context, android.R.layout.simple_list_item_1, bankNames));

                    } else {
                        loadBankNames();
                        bankListView.setAdapter(new ArrayAdapter<>(RechargeBillActivity.this.context, android.R.layout.simple_list_item_1, bankNames));
                    }
                    bankAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            bankListView.setAdapter(bankAdapter);
            bankListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {


                    if (AppData.fieldTwoOptions != null
                            && AppData.fieldTwoOptions.size() > 0) {

                        for (int a = 0; a < AppData.fieldTwoOptions.size(); a++) {

                            // The tapped name is matched against all second-field options, and the
                            // first equal name sets both the shown text and field2Value.
                            if (AppData.fieldTwoOptions.get(a).getName().equals(bankNames.get(i))) {
                                dropField2Input.setText(AppData.fieldTwoOptions.get(a).getName());
                                field2Value = AppData.fieldTwoOptions.get(a).getValue();
                                ifscSelectView.setText(AppData.fieldTwoOptions.get(a).getValue());

                                break;
                            }
                        }

                    }

                }
            });

            AlertDialog.Builder b = new AlertDialog.Builder(context)
                    .setView(inflated)
                    .setPositiveButton(
                            "Select",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    )
                    .setNegativeButton(
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    );

            dialogBuilder = b;
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();

        } catch (Exception e) {

            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }

    }

    /**
     * Builds a new list, leaving any adapter that holds the old list untouched. It fills the list
     * with the names of first-field options whose operator code equals operatorCode, in source
     * order; because index rises with every add, each name is appended. The list is empty when no
     * options are loaded.
     */
    public final void loadOperatorNames() {

        operatorNames = new ArrayList<>();

        if (AppData.fieldOneOptions != null
                && AppData.fieldOneOptions.size() > 0) {

            int index = 0;

            for (int i = 0; i < AppData.fieldOneOptions.size(); i++) {

                if (AppData.fieldOneOptions.get(i).getOperatorCode().equals(operatorCode)) {

                    operatorNames.add(index, AppData.fieldOneOptions.get(i).getName());
                    index++;
                }
            }
        }
    }

    /**
     * Does the same for second-field options, rebuilding bankNames from AppData.fieldTwoOptions
     * filtered by operatorCode.
     */
    public final void loadBankNames() {

        bankNames = new ArrayList<>();

        if (AppData.fieldTwoOptions != null
                && AppData.fieldTwoOptions.size() > 0) {

            int index = 0;

            for (int i = 0; i < AppData.fieldTwoOptions.size(); i++) {

                if (AppData.fieldTwoOptions.get(i).getOperatorCode().equals(operatorCode)) {

                    bankNames.add(index, AppData.fieldTwoOptions.get(i).getName());
                    index++;
                }
            }
        }
    }

    /**
     * Switches the window's soft-input mode to always-visible only when the view actually takes
     * focus; when focus is refused, the mode stays as it was.
     */
    public final void focusAndShowKeyboard(final View view) {

        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

}
