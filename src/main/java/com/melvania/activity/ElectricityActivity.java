/*
 * Runs a screen for paying one operator's bill. It reads the operator code, name and icon from the
 * launching Intent and builds the form from the AppData.operatorFields entries with that code.
 * Each entry can turn on up to two extra customer fields, and each field is either a text box or a
 * searchable picker filled from AppData.fieldOneOptions or fieldTwoOptions. The view-bill button
 * checks the active fields and posts them to AppConfig.viewBillUrl, and a BILL result fills a bill
 * card and pre-fills the amount. The pay button runs the same checks plus mobile and amount and
 * posts to AppConfig.rechargeUrl; a RECHARGE result updates the stored balance, shows an alert and
 * rebuilds the form through resetForm, which clears the field flags that both buttons branch on.
 */
package com.melvania.activity;

import androidx.appcompat.app.AlertDialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import com.melvania.R;
import config.AppConfig;
import config.AppInitializer;
import config.MessageResolver;
import config.NetworkUtils;
import app.core.listener.ApiResponseListener;
import app.listener.ResponseListener;
import app.core.model.ApiResponse;
import app.session.SessionStore;
import app.api.BillRequestSender;
import app.api.RechargeResponseHandler;
import app.core.data.AppData;
import app.core.util.ImageLoader;
import com.crashlytics.android.Crashlytics;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements both listener interfaces so one instance receives both kinds of result; onCreate
 * stores this in responseListener and rechargeListener before any request can be sent.
 */
public class ElectricityActivity extends AppCompatActivity implements View.OnClickListener, ApiResponseListener, ResponseListener {

    /**
     * Used as the prefix of every Crashlytics.log call, each with a short suffix that marks which
     * method caught the exception.
     */
    public static final String TAG = ElectricityActivity.class.getSimpleName();
    /**
     * Set to this in onCreate; every dialog, alert and request helper uses it, so none of them may
     * run before onCreate.
     */
    public Context context;
    public ResponseListener responseListener;
    /**
     * Created non-cancelable in onCreate, shown by fetchBill and submitRecharge, and dismissed at
     * the start of each onResult overload.
     */
    public ProgressDialog progressDialog;
    public SessionStore session;
    public Toolbar toolbar;
    public TextView balanceText, operatorText;
    public TextView marqueeText;
    public ImageView iconView;
    /**
     * searchField belongs to whichever picker dialog opened last; dropFieldOne and dropFieldTwo
     * show the chosen option's name, while its code is kept in dropOneValue and dropTwoValue.
     */
    public EditText searchField, dropFieldOne, dropFieldTwo, textFieldOne, textFieldTwo, mobileField, accountField, amountField;
    public TextInputLayout accountInputLayout, amountInputLayout, fieldOneInputLayout,
            fieldTwoInputLayout, mobileInputLayout;

    /**
     * Holds the builder of the most recent picker dialog; showDropOneDialog and showDropTwoDialog
     * both overwrite it.
     */
    public AlertDialog.Builder alertDialog;
    /**
     * Option names for the current operator. loadDropOneItems rebuilds the list, and the search
     * filter replaces it while the user types, so a clicked position indexes into the list
     * currently displayed.
     */
    public ArrayList<String> dropOneItems;
    public ArrayList<String> dropTwoItems;
    /**
     * listView, listAdapter and selectedCodeText are shared by the two picker dialogs and
     * reassigned each time either one opens.
     */
    public ListView listView;
    public ArrayAdapter<String> listAdapter;
    public TextView selectedCodeText;

    public LinearLayout dropOneLayout, dropTwoLayout, textOneLayout, textTwoLayout, accountLayout, buttonLayout, billDetailsLayout, payLayout, mobileLayout;
    public CardView billCard;
    public TextView customerNameText, billNumberText, billAmountText, billDateText, billPeriodText, billStatusText, dueDateText, maxAmountText, payText, partPaymentText;

    public ApiResponseListener rechargeListener;

    /**
     * operatorCode selects which AppData entries apply. The constructor sets it to an empty
     * string, and onCreate may replace it with null when the Intent extra is missing, which is why
     * callers check both. The dropdown hints start as "no" and are replaced by the operator's
     * field labels; they also serve as the alert text when a dropdown is left empty.
     */
    public String operatorCode, iconUrl, operatorName, dropOneValue, dropTwoValue, dropOneHint = "no", dropTwoHint = "no";
    /**
     * Set only by loadOperatorFields and cleared only by resetForm; onClick takes its validators
     * and request parameters for view-bill and pay from these six flags. A field can be a dropdown
     * or a textbox but not both, because its type string can match only one branch.
     */
    public boolean firstFieldEnabled = false, secondFieldEnabled = false, firstIsDropdown = false,
            secondIsDropdown = false, firstIsTextbox = false, secondIsTextbox = false;

    /**
     * Empty strings rather than null let resetForm and the loaders compare operatorCode before
     * onCreate reads the Intent.
     */
    public ElectricityActivity() {
        this.operatorCode = "";
        this.operatorName = "";
        this.iconUrl = "";
    }

    /**
     * Opens a searchable list of field-one option names for the current operator. Clicking a row
     * writes the option's name into dropFieldOne and its code into dropOneValue and
     * selectedCodeText. The Select and Cancel buttons only close the dialog, so the choice is made
     * by the row click. Any exception is logged, and no dialog appears.
     */
    public void showDropOneDialog(final Context context) {
        try {
            // A fresh layout is inflated on each call, so search text and filtering do not carry
            // over from an earlier dialog.
            @SuppressLint("InflateParams") View view = View.inflate(context, R.layout.abc_unit, null);
            // Must run before the adapter is built, because the adapter captures the list object
            // that loadDropOneItems assigns to the field.
            loadDropOneItems();
            selectedCodeText = view.findViewById(R.id.ifsc_select);
            listView = view.findViewById(R.id.banklist);
            listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, dropOneItems);

            searchField = view.findViewById(R.id.search_field);
            searchField.setHint(dropOneHint);

            // Filters as the user types. Each keystroke reloads the full list first, so deleting
            // characters widens the result again instead of filtering a list that is already
            // short.
            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the search box brings back every option for the operator.
                    if (s.length() == 0) {
                        loadDropOneItems();
                        listView.setAdapter(new ArrayAdapter<>(ElectricityActivity.this.context, android.R.layout.simple_list_item_1, dropOneItems));
                    } else {
                        loadDropOneItems();
                        // Case-insensitive substring match: typing "nor" keeps "North Zone" and
                        // "Ranor" but drops "South Zone".
                        ArrayList<String> tempItems = new ArrayList<>(dropOneItems.size());
                        for (int i = 0; i < dropOneItems.size(); i++) {
                            String item = dropOneItems.get(i);
                            if (item.toLowerCase().contains(s.toString().toLowerCase())) {
                                tempItems.add(item);
                            }
                        }
                        dropOneItems.clear();
                        // The filtered list becomes dropOneItems, so the item-click handler below
                        // reads names at the positions shown on screen.
                        dropOneItems = tempItems;
                        listView.setAdapter(new ArrayAdapter<>(ElectricityActivity.this.context, android.R.layout.simple_list_item_1, dropOneItems));

                    }
                    listAdapter.notifyDataSetChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Options are matched by name alone, so if two entries in
                    // AppData.fieldOneOptions share a name, the first one's code is taken,
                    // whatever its operator.
                    if (AppData.fieldOneOptions != null && AppData.fieldOneOptions.size() > 0) {
                        for (int i = 0; i < AppData.fieldOneOptions.size(); i++) {
                            if (AppData.fieldOneOptions.get(i).getName().equals(dropOneItems.get(position))) {
                                dropFieldOne.setText(AppData.fieldOneOptions.get(i).getName());
                                dropOneValue = AppData.fieldOneOptions.get(i).getCode();
                                selectedCodeText.setText(AppData.fieldOneOptions.get(i).getCode());
                                break;
                            }
                        }
                    }
                }
            });

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            alertDialogBuilder.setView(view);
            // The handlers are empty because the builder's buttons close the dialog by default,
            // and the row click has already stored the selection.
            alertDialogBuilder.setPositiveButton("Select",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            alertDialog = alertDialogBuilder;
            alertDialog.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }

    }

    /**
     * Returns the form to what the operator's configuration describes. It clears the text inputs,
     * hides every section and bill view and clears all six field flags, then calls
     * loadOperatorFields to show only what the operator needs. The flags must be cleared first
     * because loadOperatorFields only ever sets them to true. Needs the views found in onCreate;
     * it is called there, from the cancel button and after a recharge result.
     */
    public final void resetForm() {
        try {
            accountField.setText("");
            textFieldOne.setText("");
            textFieldTwo.setText("");
            mobileField.setText("");

            accountLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            billDetailsLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
            billCard.setVisibility(View.GONE);

            dropOneLayout.setVisibility(View.GONE);
            textOneLayout.setVisibility(View.GONE);
            dropTwoLayout.setVisibility(View.GONE);
            textTwoLayout.setVisibility(View.GONE);
            firstFieldEnabled = false;
            firstIsDropdown = false;
            firstIsTextbox = false;
            secondFieldEnabled = false;
            secondIsDropdown = false;
            secondIsTextbox = false;

            // With no operator code every section, the button row included, stays hidden.
            if (operatorCode != null && !operatorCode.equals("")) {
                loadOperatorFields(operatorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " SELITEMLIS");
            Crashlytics.logException(e);
        }
    }

    /**
     * Scans AppData.operatorFields for entries whose code equals the argument and sets up field
     * one and field two as each entry configures. An active dropdown shows its picker row, stores
     * its label as the hint and preloads options; an active textbox shows its input with the label
     * as hint. An active field whose type is neither is marked enabled, but no subtype flag is set
     * and nothing is shown. The account row and button row appear for each match. The loop has no
     * break, so a later matching entry can enable more fields.
     */
    public final void loadOperatorFields(String code) {
        try {
            // Does nothing when the configuration list is null or empty, which leaves the form
            // hidden.
            if (!code.equals("") && code != null && AppData.operatorFields != null && AppData.operatorFields.size() > 0) {
                for (int i = 0; i < AppData.operatorFields.size(); i++) {
                    if (AppData.operatorFields.get(i).getOperatorCode().equals(code)) {

                        if (AppData.operatorFields.get(i).getField1Active().equals("true")) {
                            firstFieldEnabled = true;
                            if (AppData.operatorFields.get(i).getField1Type().equals("dropdown")) {
                                firstIsDropdown = true;
                                dropOneLayout.setVisibility(View.VISIBLE);
                                // The label is also kept in dropOneHint because the search box and
                                // validateDropOne reuse it.
                                dropOneHint = AppData.operatorFields.get(i).getField1Label();
                                dropFieldOne.setHint(dropOneHint);

                                loadDropOneItems();
                            } else if (AppData.operatorFields.get(i).getField1Type().equals("textbox")) {
                                firstIsTextbox = true;
                                textOneLayout.setVisibility(View.VISIBLE);
                                fieldOneInputLayout.setHint(AppData.operatorFields.get(i).getField1Label());
                            }
                        }

                        if (AppData.operatorFields.get(i).getField2Active().equals("true")) {
                            secondFieldEnabled = true;
                            if (AppData.operatorFields.get(i).getField2Type().equals("dropdown")) {
                                secondIsDropdown = true;
                                dropTwoLayout.setVisibility(View.VISIBLE);
                                dropTwoHint = AppData.operatorFields.get(i).getField2Label();
                                dropFieldTwo.setHint(dropTwoHint);
                                loadDropTwoItems();
                            } else if (AppData.operatorFields.get(i).getField2Type().equals("textbox")) {
                                secondIsTextbox = true;
                                textTwoLayout.setVisibility(View.VISIBLE);
                                fieldTwoInputLayout.setHint(AppData.operatorFields.get(i).getField2Label());
                            }
                        }

                        accountLayout.setVisibility(View.VISIBLE);
                        accountInputLayout.setHint(AppData.operatorFields.get(i).getNumberLabel());
                        AppData.operatorFields.get(i).getNumberLabel();
                        buttonLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " LOPT");
            Crashlytics.logException(e);
        }
    }

    /**
     * Moves focus to the given view and, only if focus was granted, sets the window to keep the
     * soft keyboard visible; the validators use it to put the cursor on the failing input.
     */
    public final void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Same flow as showDropOneDialog for field two: it reads AppData.fieldTwoOptions and writes
     * the chosen name into dropFieldTwo and the code into dropTwoValue. It reuses the shared
     * listView, listAdapter, searchField and selectedCodeText fields, so those refer to whichever
     * picker opened last.
     */
    public void showDropTwoDialog(final Context context) {
        try {
            @SuppressLint("InflateParams") View view = View.inflate(context, R.layout.abc_unit, null);
            loadDropTwoItems();
            selectedCodeText = view.findViewById(R.id.ifsc_select);
            listView = view.findViewById(R.id.banklist);
            listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, dropTwoItems);

            searchField = view.findViewById(R.id.search_field);
            searchField.setHint(dropTwoHint);

            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        loadDropTwoItems();
                        listView.setAdapter(new ArrayAdapter<>(ElectricityActivity.this.context, android.R.layout.simple_list_item_1, dropTwoItems));
                    } else {
                        // Reloading before filtering makes each keystroke filter the complete
                        // list; after typing "ab" and deleting the "b", the names are matched
                        // against "a" from the full set again.
                        loadDropTwoItems();
                        ArrayList<String> tempItems = new ArrayList<>(dropTwoItems.size());
                        for (int i = 0; i < dropTwoItems.size(); i++) {
                            String item = dropTwoItems.get(i);
                            if (item.toLowerCase().contains(s.toString().toLowerCase())) {
                                tempItems.add(item);
                            }
                        }
                        dropTwoItems.clear();
                        dropTwoItems = tempItems;
                        listView.setAdapter(new ArrayAdapter<>(ElectricityActivity.this.context, android.R.layout.simple_list_item_1, dropTwoItems));

                    }
                    listAdapter.notifyDataSetChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (AppData.fieldTwoOptions != null && AppData.fieldTwoOptions.size() > 0) {
                        for (int i = 0; i < AppData.fieldTwoOptions.size(); i++) {
                            // Name-only match: the first field-two option with the clicked name
                            // supplies the code.
                            if (AppData.fieldTwoOptions.get(i).getName().equals(dropTwoItems.get(position))) {
                                dropFieldTwo.setText(AppData.fieldTwoOptions.get(i).getName());
                                dropTwoValue = AppData.fieldTwoOptions.get(i).getCode();
                                selectedCodeText.setText(AppData.fieldTwoOptions.get(i).getCode());
                                break;
                            }
                        }
                    }
                }
            });

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            alertDialogBuilder.setView(view);
            alertDialogBuilder.setPositiveButton("Select",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            alertDialog = alertDialogBuilder;
            alertDialog.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }

    }

    /**
     * Rebuilds dropOneItems as a new list of the names of field-one options whose operator code
     * equals operatorCode, in source order. Example: options A(op1), B(op2), C(op1) with
     * operatorCode op1 give [A, C]. A null operatorCode or a missing option list gives an empty
     * list. Because the field gets a new object, adapters built earlier keep the old list.
     */
    public final void loadDropOneItems() {
        dropOneItems = new ArrayList<>();
        int i = 0;
        if (AppData.fieldOneOptions != null && AppData.fieldOneOptions.size() > 0) {
            for (int j = 0; j < AppData.fieldOneOptions.size(); j++) {
                if (AppData.fieldOneOptions.get(j).getOperatorCode().equals(operatorCode)) {
                    // i counts matches, so inserting at index i appends to the end.
                    dropOneItems.add(i, AppData.fieldOneOptions.get(j).getName());
                    i++;
                }
            }
        }
    }

    /**
     * Field-two counterpart of loadDropOneItems: it fills dropTwoItems from
     * AppData.fieldTwoOptions with the same operator filter.
     */
    public final void loadDropTwoItems() {
        dropTwoItems = new ArrayList<>();
        int i = 0;
        if (AppData.fieldTwoOptions != null && AppData.fieldTwoOptions.size() > 0) {
            for (int j = 0; j < AppData.fieldTwoOptions.size(); j++) {
                if (AppData.fieldTwoOptions.get(j).getOperatorCode().equals(operatorCode)) {
                    dropTwoItems.add(i, AppData.fieldTwoOptions.get(j).getName());
                    i++;
                }
            }
        }
    }

    /**
     * The isShowing check skips show when the dialog is already up. progressDialog is created in
     * onCreate, so this must not run earlier.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * The isShowing check makes a call do nothing when the dialog is not up, so each result can
     * call it unconditionally.
     */
    public final void dismissProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Fails when operatorCode is null or empty, which happens when the screen opened without an
     * operator code extra, and shows an alert asking the user to pick the operator again. Every
     * button path checks this first, so the other validators run only when an operator is set.
     */
    public final boolean validateOperator() {
        try {

            if (operatorCode == null || operatorCode.equals("")) {
                SweetAlertDialog alert = new SweetAlertDialog(context, 3);
                alert.setTitleText(context.getResources().getString(R.string.oops));
                alert.setContentText(context.getResources().getString(R.string.select_op_again));
                alert.show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  validateOP");
            Crashlytics.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Checks that a field-one option was picked by testing the visible text of dropFieldOne; the
     * alert body is the field's label from dropOneHint. Any exception also returns false, so no
     * request is sent.
     */
    public final boolean validateDropOne() {
        try {

            if (dropFieldOne.getText().toString().trim().length() < 1) {
                SweetAlertDialog alert = new SweetAlertDialog(context, 3);
                alert.setTitleText(context.getResources().getString(R.string.oops));
                alert.setContentText(dropOneHint);
                alert.show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " VDO");
            Crashlytics.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Field-two counterpart of validateDropOne, using dropFieldTwo and dropTwoHint.
     */
    public final boolean validateDropTwo() {
        try {

            if (dropFieldTwo.getText().toString().trim().length() < 1) {
                SweetAlertDialog alert = new SweetAlertDialog(context, 3);
                alert.setTitleText(context.getResources().getString(R.string.oops));
                alert.setContentText(dropTwoHint);
                alert.show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " VDT");
            Crashlytics.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Requires at least one non-space character in textFieldOne. On failure it shows the error on
     * its input layout and focuses the field; otherwise it removes any earlier error.
     */
    public final boolean validateTextFieldOne() {
        try {

            if (textFieldOne.getText().toString().trim().length() < 1) {
                fieldOneInputLayout.setError(getString(R.string.please));
                focusView(textFieldOne);
                return false;
            } else {
                fieldOneInputLayout.setErrorEnabled(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " VTO");
            Crashlytics.logException(e);
            return false;
        }
        return true;
    }

    /**
     * The same check for textFieldTwo and its input layout.
     */
    public final boolean validateTextFieldTwo() {
        try {

            if (textFieldTwo.getText().toString().trim().length() < 1) {
                fieldTwoInputLayout.setError(getString(R.string.please));
                focusView(textFieldTwo);
                return false;
            } else {
                fieldTwoInputLayout.setErrorEnabled(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " VDT");
            Crashlytics.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Requires a non-blank account number. Every bill and pay path calls it after the
     * operator-specific field checks, so the error shown is for the first failing field in form
     * order.
     */
    public final boolean validateAccount() {
        try {
            if (accountField.getText().toString().trim().length() < 1) {
                accountInputLayout.setError(getString(R.string.please));
                focusView(accountField);
                return false;
            } else {
                accountInputLayout.setErrorEnabled(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " VNO");
            Crashlytics.logException(e);

            return false;
        }
        return true;
    }

    /**
     * Only checks that the amount is non-blank. FieldTextWatcher also calls it on each edit of the
     * amount.
     */
    public final boolean validateAmount() {
        try {
            if (amountField.getText().toString().trim().length() < 1) {
                amountInputLayout.setError(getString(R.string.err_msg_amount));
                focusView(amountField);
                return false;
            } else {
                amountInputLayout.setErrorEnabled(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " VA");
            Crashlytics.logException(e);

            return false;
        }

        return true;
    }

    /**
     * Applies only when the session's getShow() is "true", the same setting that makes the mobile
     * row visible in onCreate. In that case the number must be non-blank and longer than nine
     * characters: "98765" fails with the second message and "9876543210" passes. When the row is
     * hidden, the field is emptied and the check passes.
     */
    public final boolean validateMobile() {
        try {
            if (session.getShow().equals("true")) {
                if (mobileField.getText().toString().trim().length() < 1) {
                    mobileInputLayout.setError(getString(R.string.err_msg_cust_number));
                    focusView(mobileField);
                    return false;
                } else if (!(mobileField.getText().toString().trim().length() > 9)) {
                    mobileInputLayout.setError(getString(R.string.err_msg_cust_numberp));
                    focusView(mobileField);
                    return false;
                } else {
                    mobileInputLayout.setErrorEnabled(false);
                }
            } else {
                // Clearing the field fires FieldTextWatcher, but it skips validation for empty
                // text, so this does not loop back here.
                mobileField.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " VN");
            Crashlytics.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Posts a bill lookup with the session's API token, the account number, the operator code,
     * both customer parameters (empty strings for inactive fields) and the response format. When
     * offline it shows an alert and no progress. The response goes to responseListener, which
     * onCreate sets to this activity; the progress dialog stays up until an onResult overload
     * dismisses it.
     */
    public final void fetchBill(String accountNumber, String operatorCode, String
            customerParameterOne, String customerParameterTwo) {
        try {

            if (NetworkUtils.Companion.isConnected(context)) {

                progressDialog.setMessage("Please wait...");
                showProgress();

                // AppConfig supplies the request key names; field1Key and field2Key carry the two
                // customer parameters.
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put(AppConfig.apiTokenKey, session.getUserApiToken());
                paramsMap.put(AppConfig.mnKey, accountNumber);
                paramsMap.put(AppConfig.opKey, operatorCode);
                paramsMap.put(AppConfig.field1Key, customerParameterOne);
                paramsMap.put(AppConfig.field2Key, customerParameterTwo);
                paramsMap.put(AppConfig.formatKey, AppConfig.jsonKey);

                BillRequestSender.getInstance(context).postRequest(responseListener, AppConfig.viewBillUrl, paramsMap);
            } else {
                SweetAlertDialog alert = new SweetAlertDialog(context, 3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(getString(R.string.network_conn));
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " GETALOP");
            Crashlytics.logException(e);
        }
    }

    /**
     * Posts a payment with the same parameters as fetchBill plus the amount. accountNumber arrives
     * as the account and mobile joined by "|", e.g. "12345|9876543210", or "12345|" when the
     * mobile row is hidden and validateMobile has emptied the field. Results go to
     * rechargeListener, which onCreate sets to this activity.
     */
    public final void submitRecharge(String accountNumber, String amount, String operatorCode,
                                     String customerParameterOne, String customerParameterTwo) {
        try {

            if (NetworkUtils.Companion.isConnected(context)) {

                progressDialog.setMessage("Please wait...");
                showProgress();

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put(AppConfig.apiTokenKey, session.getUserApiToken());
                paramsMap.put(AppConfig.mnKey, accountNumber);
                paramsMap.put(AppConfig.opKey, operatorCode);
                paramsMap.put(AppConfig.amtKey, amount);
                paramsMap.put(AppConfig.field1Key, customerParameterOne);
                paramsMap.put(AppConfig.field2Key, customerParameterTwo);
                paramsMap.put(AppConfig.formatKey, AppConfig.jsonKey);

                RechargeResponseHandler.getInstance(context).postRequest(rechargeListener, AppConfig.rechargeUrl, paramsMap);
            } else {
                SweetAlertDialog alert = new SweetAlertDialog(context, 3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(getString(R.string.network_conn));
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " ONRC");
            Crashlytics.logException(e);
        }
    }

    /**
     * Dispatches the five buttons registered in onCreate. The search buttons open a picker only
     * when the global option list is non-empty; the picker can still be empty if no option belongs
     * to this operator. View-bill and pay each choose one of nine branches from the field flags
     * and run the matching validators left to right with short-circuit &&. They send only when all
     * pass, so only the first failure is reported.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {

                case R.id.search:
                    try {
                        if (AppData.fieldOneOptions != null && AppData.fieldOneOptions.size() > 0) {
                            showDropOneDialog(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.search_two:
                    try {
                        if (AppData.fieldTwoOptions != null && AppData.fieldTwoOptions.size() > 0) {
                            showDropTwoDialog(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Inactive fields are sent as empty strings; a dropdown sends its stored code and
                // a textbox its trimmed text. If an active field's type was neither dropdown nor
                // textbox, no inner branch matches and no request is made.
                case R.id.view_bill:
                    try {
                        if (firstFieldEnabled && secondFieldEnabled) {
                            if (firstIsDropdown && secondIsDropdown) {
                                if (validateOperator() && validateDropOne() && validateDropTwo() && validateAccount()) {
                                    fetchBill(accountField.getText().toString().trim(), operatorCode, dropOneValue, dropTwoValue);
                                }
                            } else if (firstIsDropdown && secondIsTextbox) {
                                if (validateOperator() && validateDropOne() && validateTextFieldTwo() && validateAccount()) {
                                    fetchBill(accountField.getText().toString().trim(), operatorCode, dropOneValue, textFieldTwo.getText().toString().trim());
                                }
                            } else if (firstIsTextbox && secondIsDropdown) {
                                if (validateOperator() && validateTextFieldOne() && validateDropTwo() && validateAccount()) {
                                    fetchBill(accountField.getText().toString().trim(), operatorCode, textFieldOne.getText().toString().trim(), dropTwoValue);
                                }
                            } else if (firstIsTextbox && secondIsTextbox) {
                                if (validateOperator() && validateTextFieldOne() && validateTextFieldTwo() && validateAccount()) {
                                    fetchBill(accountField.getText().toString().trim(), operatorCode, textFieldOne.getText().toString().trim(), textFieldTwo.getText().toString().trim());
                                }
                            }
                        } else if (firstFieldEnabled) {
                            if (firstIsDropdown) {
                                if (validateOperator() && validateDropOne() && validateAccount()) {
                                    fetchBill(accountField.getText().toString().trim(), operatorCode, dropOneValue, "");
                                }
                            } else if (firstIsTextbox) {
                                if (validateOperator() && validateTextFieldOne() && validateAccount()) {
                                    fetchBill(accountField.getText().toString().trim(), operatorCode, textFieldOne.getText().toString().trim(), "");
                                }
                            }
                        } else if (secondFieldEnabled) {
                            if (secondIsDropdown) {
                                if (validateOperator() && validateDropTwo() && validateAccount()) {
                                    fetchBill(accountField.getText().toString().trim(), operatorCode, "", dropTwoValue);
                                }
                            } else if (secondIsTextbox) {
                                if (validateOperator() && validateTextFieldTwo() && validateAccount()) {
                                    fetchBill(accountField.getText().toString().trim(), operatorCode, "", textFieldTwo.getText().toString().trim());
                                }
                            }
                        } else {
                            // No extra fields: only the operator and account are checked, and both
                            // customer parameters are sent empty.
                            if (validateOperator() && validateAccount()) {
                                fetchBill(accountField.getText().toString().trim(), operatorCode, "", "");
                            }
                        }

                        // Runs after every view-bill press, whether or not a request went out. It
                        // hides the keyboard and replaces the always-visible mode that focusView
                        // may have set.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(accountField.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Clears the amount, which resetForm does not touch, along with the other inputs,
                // then rebuilds the form; the rebuild also hides the bill card.
                case R.id.cancel:
                    accountField.setText("");
                    amountField.setText("");
                    mobileField.setText("");
                    resetForm();
                    break;
                // Same branching as view-bill, with validateMobile and validateAmount added at the
                // end. The && chain finishes before the body runs, so a hidden mobile row has
                // already been emptied when the number is built.
                case R.id.pay_btn:
                    try {
                        if (firstFieldEnabled && secondFieldEnabled) {
                            if (firstIsDropdown && secondIsDropdown) {
                                if (validateOperator() && validateDropOne() && validateDropTwo() && validateAccount() && validateMobile() && validateAmount()) {
                                    submitRecharge(accountField.getText().toString().trim() + "|" + mobileField.getText().toString().trim(), amountField.getText().toString().trim(), operatorCode, dropOneValue, dropTwoValue);
                                }
                            } else if (firstIsDropdown && secondIsTextbox) {
                                if (validateOperator() && validateDropOne() && validateTextFieldTwo() && validateAccount() && validateMobile() && validateAmount()) {
                                    submitRecharge(accountField.getText().toString().trim() + "|" + mobileField.getText().toString().trim(), amountField.getText().toString().trim(), operatorCode, dropOneValue, textFieldTwo.getText().toString().trim());
                                }
                            } else if (firstIsTextbox && secondIsDropdown) {
                                if (validateOperator() && validateTextFieldOne() && validateDropTwo() && validateAccount() && validateMobile() && validateAmount()) {
                                    submitRecharge(accountField.getText().toString().trim() + "|" + mobileField.getText().toString().trim(), amountField.getText().toString().trim(), operatorCode, textFieldOne.getText().toString().trim(), dropTwoValue);
                                }
                            } else if (firstIsTextbox && secondIsTextbox) {
                                if (validateOperator() && validateTextFieldOne() && validateTextFieldTwo() && validateAccount() && validateMobile() && validateAmount()) {
                                    submitRecharge(accountField.getText().toString().trim() + "|" + mobileField.getText().toString().trim(), amountField.getText().toString().trim(), operatorCode, textFieldOne.getText().toString().trim(), textFieldTwo.getText().toString().trim());
                                }
                            }
                        } else if (firstFieldEnabled) {
                            if (firstIsDropdown) {
                                if (validateOperator() && validateDropOne() && validateAccount() && validateMobile() && validateAmount()) {
                                    submitRecharge(accountField.getText().toString().trim() + "|" + mobileField.getText().toString().trim(), amountField.getText().toString().trim(), operatorCode, dropOneValue, "");
                                }
                            } else if (firstIsTextbox) {
                                if (validateOperator() && validateTextFieldOne() && validateAccount() && validateMobile() && validateAmount()) {
                                    submitRecharge(accountField.getText().toString().trim() + "|" + mobileField.getText().toString().trim(), amountField.getText().toString().trim(), operatorCode, textFieldOne.getText().toString().trim(), "");
                                }
                            }
                        } else if (secondFieldEnabled) {
                            if (secondIsDropdown) {
                                if (validateOperator() && validateDropTwo() && validateAccount() && validateMobile() && validateAmount()) {
                                    submitRecharge(accountField.getText().toString().trim() + "|" + mobileField.getText().toString().trim(), amountField.getText().toString().trim(), operatorCode, "", dropTwoValue);
                                }
                            } else if (secondIsTextbox) {
                                if (validateOperator() && validateTextFieldTwo() && validateAccount() && validateMobile() && validateAmount()) {
                                    submitRecharge(accountField.getText().toString().trim() + "|" + mobileField.getText().toString().trim(), amountField.getText().toString().trim(), operatorCode, "", textFieldTwo.getText().toString().trim());
                                }
                            }
                        } else {
                            if (validateOperator() && validateAccount() && validateMobile() && validateAmount()) {
                                submitRecharge(accountField.getText().toString().trim() + "|" + mobileField.getText().toString().trim(), amountField.getText().toString().trim(), operatorCode, "", "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " ONCK");
            Crashlytics.logException(e);
        }
    }

    /**
     * Handles the two-string callback. For tag BILL, data "true" fills the bill card from the
     * first AppData.billDetails entry, "false" shows that entry's message, and any other value
     * shows a generic retry alert. Tag ERROR shows data as the message, and any other tag shows a
     * server alert. The progress dialog is dismissed first so it does not sit over the alert.
     */
    @Override
    public void onResult(String tag, String data) {
        try {
            dismissProgress();
            if (tag.equals("BILL")) {
                try {
                    if (data.equals("true")) {

                        // When data is "true" but billDetails is null or empty, nothing is shown
                        // and no alert appears.
                        if (AppData.billDetails != null && AppData.billDetails.size() > 0) {
                            billDetailsLayout.setVisibility(View.VISIBLE);
                            payLayout.setVisibility(View.VISIBLE);
                            billCard.setVisibility(View.VISIBLE);

                            // Each of these labels falls back to "N/A" when its value is null or
                            // empty, so it shows a placeholder instead of a blank.
                            if (AppData.billDetails.get(0).getCustomerName() != null && AppData.billDetails.get(0).getCustomerName().length() > 0) {
                                customerNameText.setText(AppData.billDetails.get(0).getCustomerName());
                            } else {
                                customerNameText.setText(new StringBuilder().append("N/A").toString());
                            }

                            if (AppData.billDetails.get(0).getBillNumber() != null && AppData.billDetails.get(0).getBillNumber().length() > 0) {
                                billNumberText.setText(new StringBuilder().append("Bill Number :").append(" ").append(AppData.billDetails.get(0).getBillNumber()).toString());
                            } else {
                                billNumberText.setText(new StringBuilder().append("Bill Number : N/A").toString());
                            }

                            if (AppData.billDetails.get(0).getAmount() != null && AppData.billDetails.get(0).getAmount().length() > 0) {
                                billAmountText.setText(new StringBuilder().append("\u20b9").append(" ").append(AppData.billDetails.get(0).getAmount()).toString());
                                // Pre-fills the amount with the billed value, which fires
                                // FieldTextWatcher. A bill amount of "0" is therefore erased at
                                // once, and an empty amount leaves validateAmount to fail when the
                                // user presses pay.
                                amountField.setText(AppData.billDetails.get(0).getAmount());
                            } else {
                                billAmountText.setText(new StringBuilder().append("N/A").toString());
                                amountField.setText("");
                            }

                            if (AppData.billDetails.get(0).getBillDate() != null && AppData.billDetails.get(0).getBillDate().length() > 0) {
                                billDateText.setText(new StringBuilder().append("Bill Date : ").append(AppData.billDetails.get(0).getBillDate()).toString());
                            } else {
                                billDateText.setText(new StringBuilder().append("Bill Date : N/A").toString());
                            }

                            if (AppData.billDetails.get(0).getBillPeriod() != null && AppData.billDetails.get(0).getBillPeriod().length() > 0) {
                                billPeriodText.setText(new StringBuilder().append("Bill Period : ").append(AppData.billDetails.get(0).getBillPeriod()).toString());
                            } else {
                                billPeriodText.setText(new StringBuilder().append("Bill Period : N/A").toString());
                            }

                            billStatusText.setVisibility(View.GONE);

                            // The due date row is hidden when the value is null, empty or the
                            // literal "NA"; otherwise it shows "Bill Due Date : " followed by the
                            // value.
                            if (AppData.billDetails.get(0).getDueDate() != null && !AppData.billDetails.get(0).getDueDate().equals("NA") && AppData.billDetails.get(0).getDueDate().length() > 0) {
                                String dueDate = AppData.billDetails.get(0).getDueDate();
                                dueDateText.setVisibility(View.VISIBLE);
                                dueDateText.setText(new StringBuilder().append("Bill Due Date : ").append(AppData.billDetails.get(0).getDueDate()).toString());
                            } else {
                                dueDateText.setText("");
                                dueDateText.setVisibility(View.GONE);
                            }

                            // The max amount row follows the same show-or-hide rule, without the
                            // "NA" case.
                            if (AppData.billDetails.get(0).getMaxAmount() != null && AppData.billDetails.get(0).getMaxAmount() != null && AppData.billDetails.get(0).getMaxAmount().length() > 0) {
                                maxAmountText.setVisibility(View.VISIBLE);
                                maxAmountText.setText(new StringBuilder().append("Max Bill Amt : ").append(AppData.billDetails.get(0).getMaxAmount()).toString());
                            } else {
                                maxAmountText.setText("");
                                maxAmountText.setVisibility(View.GONE);
                            }
                            payText.setVisibility(View.GONE);
                            partPaymentText.setVisibility(View.GONE);
                        }
                    } else {

                        SweetAlertDialog alert;
                        // On "false" the message comes from billDetails; if that list is empty,
                        // the get throws and the catch below shows the generic alert instead.
                        if (data.equals("false")) {
                            alert = new SweetAlertDialog(context, 3);
                            alert.setTitleText(getString(R.string.oops));
                            alert.setContentText(AppData.billDetails.get(0).getMessage());
                        } else {
                            alert = new SweetAlertDialog(context, 3);
                            alert.setTitleText(getString(R.string.oops));
                            alert.setContentText(getString(R.string.something_try));
                        }
                        alert.show();
                    }

                } catch (Exception e) {
                    SweetAlertDialog alert = new SweetAlertDialog(context, 3);
                    alert.setTitleText(getString(R.string.oops));
                    alert.setContentText(getString(R.string.something_try));
                    alert.show();
                    e.printStackTrace();
                    Crashlytics.log(TAG + " BILL ST");
                    Crashlytics.logException(e);

                }
            } else if (tag.equals("ERROR")) {
                SweetAlertDialog alert = new SweetAlertDialog(context, 3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(data);
                alert.show();
            } else {
                SweetAlertDialog alert = new SweetAlertDialog(context, 3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(getString(R.string.server));
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " ONST");
            Crashlytics.logException(e);
        }
    }

    /**
     * Handles the recharge callback. For tag RECHARGE with a response, the statuses SUCCESS,
     * PENDING and FAILED each copy the returned balance into the session and the header. An alert
     * is then shown with a title from MessageResolver and the response message as body; any other
     * status shows the alert without touching the balance. The inputs are then cleared, and
     * resetForm rebuilds the form. Tag ERROR shows the endPoint string as the message.
     */
    @Override
    public void onResult(String tag, String endPoint, ApiResponse apiResponse) {
        try {
            dismissProgress();

            if (tag.equals("RECHARGE") && apiResponse != null) {

                SweetAlertDialog alert;

                // SUCCESS and PENDING use the same dialog type; FAILED and unknown statuses use
                // another.
                if (apiResponse.getStatus().equals("SUCCESS")) {

                    session.setUserBalance(apiResponse.getBalance());
                    // The stored balance is parsed as a double, so "150" shows as rupeePrefix
                    // followed by "150.0". A balance that cannot be parsed throws into the outer
                    // catch before any alert is built.
                    balanceText.setText(AppConfig.rupeePrefix + (Double.valueOf(session.getUserBalance())).toString());

                    alert = new SweetAlertDialog(context, 2);
                    alert.setTitleText(MessageResolver.resolve(context, apiResponse.getCode()));
                    alert.setContentText(apiResponse.getMessage());
                } else if (apiResponse.getStatus().equals("PENDING")) {
                    session.setUserBalance(apiResponse.getBalance());
                    balanceText.setText(AppConfig.rupeePrefix + (Double.valueOf(session.getUserBalance())).toString());

                    alert = new SweetAlertDialog(context, 2);
                    alert.setTitleText(MessageResolver.resolve(context, apiResponse.getCode()));
                    alert.setContentText(apiResponse.getMessage());
                } else if (apiResponse.getStatus().equals("FAILED")) {

                    session.setUserBalance(apiResponse.getBalance());
                    balanceText.setText(AppConfig.rupeePrefix + (Double.valueOf(session.getUserBalance())).toString());

                    alert = new SweetAlertDialog(context, 1);
                    alert.setTitleText(MessageResolver.resolve(context, apiResponse.getCode()));
                    alert.setContentText(apiResponse.getMessage());
                } else {

                    alert = new SweetAlertDialog(context, 1);
                    alert.setTitleText(MessageResolver.resolve(context, apiResponse.getCode()));
                    alert.setContentText(apiResponse.getMessage());
                }
                alert.show();

                // Whatever the status, the form is then emptied and rebuilt, so the user re-enters
                // the details for another payment.
                accountField.setText("");
                amountField.setText("");
                mobileField.setText("");
                resetForm();
            } else if (tag.equals("ERROR")) {
                SweetAlertDialog alert = new SweetAlertDialog(context, 3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(endPoint);
                alert.show();
            } else {
                SweetAlertDialog alert = new SweetAlertDialog(context, 3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(getString(R.string.server));
                alert.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " ONR");
            Crashlytics.logException(e);
        }
    }


    /**
     * Sets up the screen in a fixed order: keyboard mode, layout, the shared context and listener
     * fields, session and progress dialog, the operator extras, and then every view lookup. Only
     * after all views exist does resetForm build the form and the button listeners get attached.
     * Calling resetForm earlier would reach unassigned view fields and only log the exception.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Keeps the keyboard closed when the screen opens; the view-bill handler sets the same
        // mode after each press.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity);

        context = this;
        responseListener = this;
        rechargeListener = this;
        session = new SessionStore(context);

        new AppInitializer(context);

        // Non-cancelable so the user cannot dismiss the progress while a request is pending;
        // dismissProgress closes it when a result arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        try {
            // Operator code, name and icon URL come from the launching Intent. Without extras they
            // stay empty from the constructor. With extras but a missing key the cast yields null,
            // which resetForm and validateOperator both treat as no operator.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                @SuppressWarnings("unused") String vendorTyep = (String) bundle.get(AppConfig.vendorTypeKey);
                String opCode = (String) bundle.get(AppConfig.opCodeKey);
                String opIcon = (String) bundle.get(AppConfig.opIconKey);
                String opName = (String) bundle.get(AppConfig.opNameKey);
                operatorCode = opCode;
                operatorName = opName;
                iconUrl = opIcon;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.electricityLabel);

        /*Toolbar setting*/
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        balanceText = findViewById(R.id.balance);
        balanceText.setText(AppConfig.rupeePrefix + (Double.valueOf(session.getUserBalance())).toString());

        marqueeText = findViewById(R.id.marqueetext);
        marqueeText.setSingleLine(true);
        // The notice built by the session is rendered as HTML; a TextView needs both single-line
        // mode and the selected state for a marquee to scroll.
        marqueeText.setText(Html.fromHtml(session.buildAppNotice()));
        marqueeText.setSelected(true);

        balanceText = findViewById(R.id.balance);
        balanceText.setText(AppConfig.rupeePrefix + (Double.valueOf(session.getUserBalance())).toString());

        iconView = findViewById(R.id.icon);
        ImageLoader.load(iconView, iconUrl, null);

        operatorText = findViewById(R.id.input_op);
        operatorText.setText(operatorName);

        accountLayout = findViewById(R.id.accountnumber);
        accountInputLayout = findViewById(R.id.input_layout_accountnumber);
        accountField = findViewById(R.id.input_accountnumber);

        buttonLayout = findViewById(R.id.button);
        dropOneLayout = findViewById(R.id.show_drop_field_one);
        dropFieldOne = findViewById(R.id.drop_field_one);
        textOneLayout = findViewById(R.id.show_text_field_one);
        fieldOneInputLayout = findViewById(R.id.input_layout_field_one);
        textFieldOne = findViewById(R.id.text_field_one);
        dropTwoLayout = findViewById(R.id.show_drop_field_two);
        dropFieldTwo = findViewById(R.id.drop_field_two);
        textTwoLayout = findViewById(R.id.show_text_field_two);
        fieldTwoInputLayout = findViewById(R.id.input_layout_field_two);
        textFieldTwo = findViewById(R.id.text_field_two);

        amountInputLayout = findViewById(R.id.input_layout_amount);
        amountField = findViewById(R.id.input_amount);

        billCard = findViewById(R.id.txt);
        billDetailsLayout = findViewById(R.id.ec);
        payLayout = findViewById(R.id.pay);

        @SuppressWarnings("unused") TextView caText = findViewById(R.id.ca_text);
        customerNameText = findViewById(R.id.bill_cust_name);
        billNumberText = findViewById(R.id.bill_number);
        billAmountText = findViewById(R.id.b_amt);
        billDateText = findViewById(R.id.billdate);
        billPeriodText = findViewById(R.id.billperiod);
        billStatusText = findViewById(R.id.b_status);
        dueDateText = findViewById(R.id.b_due);
        maxAmountText = findViewById(R.id.b_max);
        payText = findViewById(R.id.ac_pay);
        partPaymentText = findViewById(R.id.ac_part_ment);

        mobileLayout = findViewById(R.id.show_text_field_mobile);
        mobileInputLayout = findViewById(R.id.input_layout_field_mobile);
        mobileField = findViewById(R.id.text_field_mobile);

        // The mobile row appears only under the same session setting that makes validateMobile
        // require a number.
        if (session.getShow().equals("true")) {
            mobileLayout.setVisibility(View.VISIBLE);
        }

        // Runs after every view is found because it touches nearly all of them and loads the
        // operator's fields.
        resetForm();

        // Listeners are attached last, so no button can fire before the form and flags are set up.
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.search_two).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.view_bill).setOnClickListener(this);
        findViewById(R.id.pay_btn).setOnClickListener(this);


        // Only mobile and amount are validated as the user types; other fields are checked when a
        // button is pressed.
        mobileField.addTextChangedListener(new FieldTextWatcher(mobileField));
        amountField.addTextChangedListener(new FieldTextWatcher(amountField));
    }


    /**
     * Implementing TextWatcher Class
     */

    public class FieldTextWatcher implements TextWatcher {

        /**
         * The input this watcher reports on; its id selects the branch in onTextChanged.
         */
        public View watchedView;

        public FieldTextWatcher(View view) {
            watchedView = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Validates as the user types and skips blank text, so an empty field shows no error until
         * a button is pressed. For the amount, a value of exactly "0" after trimming is erased;
         * setText then re-enters this method with empty text, which the blank check stops. Mobile
         * validation is wrapped so that an exception there is logged without interrupting typing.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            switch (watchedView.getId()) {

                case (R.id.input_amount):
                    if (!amountField.getText().toString().trim().isEmpty()) {
                        validateAmount();
                        if (amountField.getText().toString().trim().equals("0")) {
                            amountField.setText("");
                        }
                    }
                    break;
                case (R.id.text_field_mobile):
                    try {
                        if (!mobileField.getText().toString().trim().isEmpty()) {
                            validateMobile();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG + "  input_pn");
                        Crashlytics.logException(e);
                    }
                    break;
            }
        }

        public void afterTextChanged(Editable s) {

        }
    }
}
