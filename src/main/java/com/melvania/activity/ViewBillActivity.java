/*
 * Lets the user look up an electricity bill by account number and operator. onCreate fills the
 * operator spinner through populateOperators, which keeps only the AppData.operatorFields entries
 * of type "Electricity" that are enabled, and puts a placeholder first. Choosing an operator
 * stores its code and turns it into billCode through AppInitializer. Pressing view_bill checks
 * both inputs, calls fetchBill with the trimmed account number and billCode, and then resets the
 * form. BillRequestSender reports back through onResult, which reads the first entry of
 * AppData.billDetails into a custom dialog, or shows an alert when the lookup fails or errors.
 */
package com.melvania.activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvania.R;
import com.crashlytics.android.Crashlytics;

import adapter.SpinnerAdapter;
import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.core.model.OperatorItem;
import app.api.BillRequestSender;
import app.session.SessionStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the ResponseListener for its own bill requests, so each lookup ends in onResult.
 */
public class ViewBillActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    public static final String TAG = ViewBillActivity.class.getSimpleName();
    public com.google.android.material.textfield.TextInputLayout accountNumber;
    public Toolbar toolbar;
    public Context context;
    public EditText account_number;
    public Spinner operator;
    /**
     * Label of the placeholder spinner entry; its code is "", which validateOperator treats as no
     * choice.
     */
    public String defaultOperator = "--Select Operator--";
    /**
     * Operator code of the current spinner choice; it stays null until the spinner reports a
     * selection.
     */
    public String selectedOperator;
    /**
     * Index 0 is always the placeholder, and positions match the spinner because the same list
     * backs its adapter.
     */
    public ArrayList<OperatorItem> operatorList;
    public AppInitializer billFetcher;
    public ProgressDialog progressDialog;
    public ResponseListener responseListener;
    public SessionStore session;
    /**
     * Passed to resolveBillCode; it matches the provider type that populateOperators keeps.
     */
    public String serviceType = "Electricity";
    /**
     * The code actually sent as the operator field in fetchBill, derived from selectedOperator.
     */
    public String billCode;

    public final void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public final void dismissProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * The keyboard is forced visible only when requestFocus reports that the view took focus.
     */
    public final void focusWithKeyboard(android.view.View view) {
        if (view.requestFocus())
            getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_viewbill);
        context = this;
        responseListener = this;
        session = new SessionStore(context);
        // Used only to turn an operator code into billCode in the spinner listener.
        billFetcher = new AppInitializer(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.viewBillTitle);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The keyboard is hidden before leaving, so it does not stay open on the previous
                // screen.
                getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                onBackPressed();
            }
        });
        androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorlayout = findViewById(R.id.coordinator);
        accountNumber = findViewById(R.id.input_layout_accountnumber);
        account_number = findViewById(R.id.input_accountnumber);
        operator = (Spinner) findViewById(R.id.operator);
        // The spinner is filled before its listener is attached.
        populateOperators();
        operator.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapter, android.view.View view, int i, long l) {
                try {
                    // Position i maps straight into operatorList; picking the placeholder at 0
                    // sets selectedOperator to "".
                    selectedOperator = operatorList.get(i).getCode();
                    if (operatorList != null) {
                        // billCode, not the raw operator code, is what the view_bill handler later
                        // sends.
                        billCode = billFetcher.resolveBillCode(context, selectedOperator, serviceType);
                    } else {
                        billCode = billFetcher.resolveDefaultBillCode(context, selectedOperator);
                    }
                } catch (Exception e) {
                    Crashlytics.log(TAG);
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterview) {
            }
        });
        findViewById(R.id.view_bill).setOnClickListener(this);
    }

    @Override
    public void onClick(android.view.View view) {
        try {
            switch (view.getId()) {
                case R.id.view_bill:
                    try {
                        // && stops after the first failed check, so when the account number is
                        // empty the operator is not checked and only one error shows.
                        if (validateAccountNumber() && validateOperator()) {
                            // The request is sent before the form is cleared; its outcome arrives
                            // later in onResult.
                            fetchBill(account_number.getText().toString().trim(), billCode);
                            account_number.setText("");
                            // Rebuilding the operator list sets a fresh adapter, which brings the
                            // spinner back to the placeholder.
                            populateOperators();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.cancel:
                    // Same reset as after a lookup, but no request is sent.
                    account_number.setText("");
                    populateOperators();
                    break;
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * accountno is the trimmed account number and accountop the resolved bill code; the result is
     * delivered to onResult.
     */
    public final void fetchBill(String accountno, String accountop) {
        try {
            // When offline only an alert is shown and no progress dialog appears, so onResult is
            // not expected.
            if (NetworkUtils.connectivityChecker.isOnline(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                // Sends the user token, account number and operator code, with field1, field2 and
                // format all set to AppConfig.jsonKey.
                Map<String, String> segmentmap = new HashMap<>();
                segmentmap.put(AppConfig.apiTokenKey, session.getUserApiToken());
                segmentmap.put(AppConfig.mnKey, accountno);
                segmentmap.put(AppConfig.opKey, accountop);
                segmentmap.put(AppConfig.field1Key, AppConfig.jsonKey);
                segmentmap.put(AppConfig.field2Key, AppConfig.jsonKey);
                segmentmap.put(AppConfig.formatKey, AppConfig.jsonKey);
                BillRequestSender.getInstance(context).sendRequest(responseListener, AppConfig.viewBillUrl, segmentmap);
            } else {
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (java.lang.Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String type, String msg) {
        try {
            // The progress dialog from fetchBill is closed first, whatever the outcome.
            dismissProgress();
            if ((type.equals("BILL"))) {
                try {
                    // Feature 1 removes the title bar, the 0-colour drawable makes the window
                    // background transparent, and -2 by -2 sizes it to wrap its content.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(R.layout.abc_android_v13_dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().setLayout(-2, -2);
                    dialog.setCancelable(true);
                    if (msg.equals("true")) {
                        // The full view needs amount, status and both payment flags on the first
                        // detail; for example an amount of 450.00 shows as "Bill Amount : ₹
                        // 450.00".
                        if (AppData.billDetails != null && AppData.billDetails.get(0).getBillAmount() != null && AppData.billDetails.get(0).getBillStatus() != null && AppData.billDetails.get(0).getAcceptPayment() != null && AppData.billDetails.get(0).getAcceptPartPayment() != null) {
                            dialog.show();
                            // Set after show, so touching outside does not close it; only the
                            // confirm button does.
                            dialog.setCanceledOnTouchOutside(false);
                            ((TextView) dialog.findViewById(R.id.bill_amt)).setText("Bill Amount : \u20b9 " + AppData.billDetails.get(0).getBillAmount() + "\n");
                            ((TextView) dialog.findViewById(R.id.bill_status)).setText("" + AppData.billDetails.get(0).getBillStatus() + "\n");
                            ((TextView) dialog.findViewById(R.id.accept_payment)).setText("Accept Payment\n" + AppData.billDetails.get(0).getAcceptPayment() + "\n");
                            ((TextView) dialog.findViewById(R.id.accept_part_payment)).setText("Accept Part Payment\n" + AppData.billDetails.get(0).getAcceptPartPayment() + "\n");
                            ((Button) dialog.findViewById(R.id.confirm_button)).setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(android.view.View view) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            // Without a status there is nothing to show, so the method returns
                            // with no dialog.
                            if (AppData.billDetails == null || AppData.billDetails.get(0).getBillStatus() == null) return;
                            dialog.show();
                            // This reduced dialog fills only the status text; the other fields
                            // keep their layout values.
                            dialog.setCanceledOnTouchOutside(false);
                            ((TextView) dialog.findViewById(R.id.bill_status)).setText("" + AppData.billDetails.get(0).getBillStatus());
                            ((Button) dialog.findViewById(R.id.confirm_button)).setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(android.view.View view) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    } else {
                        // A "BILL" result whose msg is not "true" means no bill data, shown as a
                        // failure alert.
                        final SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                        messageDialog.setTitleText(context.getResources().getString(R.string.failed));
                        messageDialog.setContentText(context.getResources().getString(R.string.no_data));
                        messageDialog.show();
                    }
                } catch (java.lang.Exception e) {
                    Crashlytics.log(TAG);
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            } else if ((type.equals("ERROR"))) {
                // Server error text is shown to the user without change.
                final SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(msg);
                messageDialog.show();
            } else {
                // Any other result code gets the generic server message.
                final SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.server));
                messageDialog.show();
            }
        } catch (java.lang.Exception ex) {
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds operatorList from the shared operator fields; if there are none, the list holds
     * only the placeholder and the spinner adapter is left unchanged.
     */
    public final void populateOperators() {
        try {
            if (AppData.operatorFields != null && AppData.operatorFields.size() > 0) {
                operatorList = new ArrayList<>();
                operatorList.add(0, new OperatorItem(defaultOperator, ""));
                // j is the next insert index after the placeholder. For fields [Electricity/true,
                // Water/true, Electricity/false, Electricity/true], only the first and last are
                // added, at indexes 1 and 2.
                int j = 1;
                for (int i = 0; i < AppData.operatorFields.size(); i++) {
                    // Both tests are exact, case-sensitive string matches; a null type or enabled
                    // value throws and ends in the catch below, so the spinner is not updated.
                    if (((AppData.operatorFields.get(i).getProviderType()).equals("Electricity")) && ((AppData.operatorFields.get(i).getEnabled()).equals("true"))) {
                        operatorList.add(j, new OperatorItem(AppData.operatorFields.get(i).getProviderName(), AppData.operatorFields.get(i).getOperatorCode()));
                        j++;
                    }
                }
                // The new adapter replaces the old one, so the spinner's selection starts again at
                // the placeholder.
                SpinnerAdapter spinneradapter = new SpinnerAdapter(this, R.id.txt, operatorList);
                operator.setAdapter(spinneradapter);
            } else {
                operatorList = new ArrayList<>();
                operatorList.add(0, new OperatorItem(defaultOperator, ""));
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    /**
     * Only whitespace counts as empty because the text is trimmed; "   " fails and "1" passes.
     */
    public final boolean validateAccountNumber() {
        try {
            if ((account_number.getText().toString().trim()).length() < 1) {
                accountNumber.setError(getString(R.string.err_msg_account_number));
                // Moves focus to the empty field and asks for the keyboard, so the user can type
                // at once.
                focusWithKeyboard(account_number);
                return false;
            } else {
                // Turns off the error display left by an earlier failed check.
                accountNumber.setErrorEnabled(false);
                return true;
            }
        } catch (Exception ex) {
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * An empty code, which is the placeholder's, gives an alert and false; any other code passes.
     */
    public final boolean validateOperator() {
        try {
            // If no selection has ever been reported, selectedOperator is null, the call throws,
            // and the catch below returns false.
            if ((selectedOperator).equals("")) {
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(context.getResources().getString(R.string.oops));
                messageDialog.setContentText(context.getResources().getString(R.string.select_op));
                messageDialog.show();
                return false;
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
