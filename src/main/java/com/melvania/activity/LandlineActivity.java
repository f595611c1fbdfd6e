/*
 * Pays a landline bill. The operator code, name and icon arrive as intent extras, and the user
 * enters a number, an account number and an amount. Pressing the recharge button runs three checks
 * and then shows a confirmation dialog. Continuing builds a form request, sent through
 * RechargeResponseHandler with this activity as the listener. The reply arrives in onResult, which
 * hides the progress dialog shown before the request, stores and shows the returned balance, and
 * clears the inputs. opCode and opName are set once in onCreate and read later by validation, the
 * confirmation dialog and the request.
 */
package com.melvania.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.melvania.R;

import app.api.RechargeResponseHandler;
import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import app.core.util.ImageLoader;
import app.core.listener.ApiResponseListener;
import app.core.model.ApiResponse;
import app.session.SessionStore;
import com.crashlytics.android.Crashlytics;
import dialog.confirm.ConfirmDialogBuilder;
import dialog.confirm.DialogCancelListener;
import dialog.confirm.DialogContinueListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener for the recharge button and its own ApiResponseListener
 * for the recharge reply.
 */
public class LandlineActivity extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {

    private Toolbar toolbar;
    /**
     * pnumber is bound to input_postpaidnumber, acnumber to input_ac_number and amt to
     * input_amount; the field amt is shadowed by a parameter of the same name in
     * makeJsonObjectRequest.
     */
    private EditText pnumber, acnumber, amt;
    private TextView nerrNumber, balance, herramount, input_op;
    private ImageView icon;
    TextView msg;
    Context context;
    ProgressDialog pDialog;
    SessionStore sessionStore;
    public static final String TAG = LandlineActivity.class.getSimpleName();
    /**
     * These start as empty strings, so with no extras validateOP sees an empty opCode; a missing
     * extra key can leave opCode null, which validateOP also checks. mainBal holds the value
     * stored under opIconKey and is used only as the image source for the operator icon.
     */
    private String mainBal = "", opName = "", opCode = "";
    /**
     * Set to this in onCreate and handed to RechargeResponseHandler, so the reply comes back to
     * onResult.
     */
    ApiResponseListener apiResponseListener;

    /**
     * Moves focus to the view and, only if focus was granted, asks for the keyboard to be shown;
     * later calls that set SOFT_INPUT_STATE_ALWAYS_HIDDEN override this.
     */
    private void VibrateAndAlert(View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keyboard hidden is requested before super.onCreate and again at the end of onCreate,
        // because VibrateAndAlert(pnumber) switches the mode to visible in between.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline);
        context = this;
        apiResponseListener = this;
        sessionStore = new SessionStore(context);
        new AppInitializer(context);
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        // Extras are read with casts to String; a wrong type throws, is logged to Crashlytics, and
        // leaves the remaining fields at their defaults.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String vendorType = (String) extras.get(AppConfig.vendorTypeKey);
                opCode = (String) extras.get(AppConfig.opCodeKey);
                mainBal = (String) extras.get(AppConfig.opIconKey);
                opName = (String) extras.get(AppConfig.opNameKey);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
        CoordinatorLayout coordinator = findViewById(R.id.coordinatorprepaid);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.TITLE_LANDLINE_HOME));
        // toolbar becomes the action bar, with up navigation shown
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        msg = (TextView) findViewById(R.id.marqueetext);
        msg.setSingleLine(true);
        // The notice is parsed as HTML; single-line mode plus setSelected(true) is what lets a
        // TextView marquee scroll.
        msg.setText(Html.fromHtml(sessionStore.buildAppNotice()));
        msg.setSelected(true);

        balance = findViewById(R.id.balance);
        // The stored balance goes through Double.valueOf and back to text, so a stored "150" is
        // shown as the prefix followed by "150.0".
        balance.setText(AppConfig.rupeePrefix + Double.valueOf(sessionStore.getUserBalance()).toString());
        icon = (ImageView) findViewById(R.id.icon);

        ImageLoader.loadImage(icon, mainBal, null);

        input_op = (TextView) findViewById(R.id.input_op);
        input_op.setText(opName);

        pnumber = (EditText) findViewById(R.id.input_postpaidnumber);
        // Focuses the number field; the keyboard request made here is undone by the hidden mode
        // set at the end of onCreate.
        VibrateAndAlert(pnumber);

        nerrNumber = (TextView) findViewById(R.id.errorpostpaidNumber);

        acnumber = (EditText) findViewById(R.id.input_ac_number);

        amt = (EditText) findViewById(R.id.input_amount);

        herramount = (TextView) findViewById(R.id.errorinputAmount);

        Button rech = (Button) findViewById(R.id.recharge);
        findViewById(R.id.recharge).setOnClickListener(LandlineActivity.this);

        // Each watcher re-checks its own field while typing; acnumber has no watcher and is never
        // validated.
        pnumber.addTextChangedListener(new FieldWatcher(pnumber));
        amt.addTextChangedListener(new FieldWatcher(amt));

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.recharge:
                    try {

                        // Checks short-circuit in this order: with no operator code, only the
                        // operator dialog appears, and the number and amount error labels are not
                        // updated.
                        if (validateOP() && validateNumber() && validateAmount()) {

                            final ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(this);
                            confirmDialogBuilder.setIcon(icon.getDrawable());
                            // The dialog shows the trimmed amount with the currency prefix as its
                            // title, the operator name as its message and the trimmed number as
                            // its description.
                            confirmDialogBuilder.setTitle(AppConfig.rupeePrefix + amt.getText().toString().trim());
                            confirmDialogBuilder.setMessage(opName);
                            confirmDialogBuilder.setDescription(pnumber.getText().toString().trim());
                            confirmDialogBuilder.setNegativeButtonColor(R.color.red);
                            confirmDialogBuilder.setNegativeButtonText(getResources().getString(R.string.cancel));

                            confirmDialogBuilder.setNegativeListener(
                                    new DialogCancelListener() {
                                        @Override
                                        public void onClick(View view, Dialog dialog) {
                                            // Cancelling clears the number and amount but keeps
                                            // the account number.
                                            dialog.dismiss();
                                            pnumber.setText("");
                                            amt.setText("");
                                        }
                                    });

                            confirmDialogBuilder.setPositiveButtonText(getResources().getString(R.string.Continue));
                            confirmDialogBuilder.setPositiveButtonColor(R.color.green);

                            confirmDialogBuilder.setPositiveListener(
                                    new DialogContinueListener() {
                                        @Override
                                        public void onClick(View view, Dialog dialog) {
                                            dialog.dismiss();
                                            // A number like "0123-456789" is split into "0123",
                                            // sent as the dist value, and "456789", sent as the
                                            // number. With limit -1, a trailing "-" still gives an
                                            // empty second piece instead of a missing one, and
                                            // pieces after the second are ignored.
                                            if (pnumber.getText().toString().trim().contains("-")) {
                                                String[] parts = pnumber.getText().toString().trim().split("-", -1);
                                                String dd = parts[0];
                                                String nn = parts[1];
                                                makeJsonObjectRequest(nn, amt.getText().toString().trim(), opCode, dd, acnumber.getText().toString().trim());
                                            } else {
                                                // Without a "-", the whole trimmed entry is the
                                                // number and dist is sent as an empty string.
                                                makeJsonObjectRequest(pnumber.getText().toString().trim(), amt.getText().toString().trim(), opCode, "", acnumber.getText().toString().trim());
                                            }

                                        }
                                    }
                            );
                            confirmDialogBuilder.build();
                            confirmDialogBuilder.show();
                        }
                        // Runs whether or not validation passed, so a failed check that asked for
                        // the keyboard through VibrateAndAlert ends with the keyboard hidden
                        // again.
                        InputMethodManager keyboard = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        keyboard.hideSoftInputFromWindow(amt.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.log(TAG + "  rechclk()");
                        Crashlytics.logException(ex);
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG + "  onClk");
            Crashlytics.logException(ex);
        }
    }

    /**
     * Returns false and shows a dialog asking to select the operator again when opCode is null or
     * empty. An exception while building that dialog also yields false.
     */
    private boolean validateOP() {
        boolean valid = true;
        try {
            if (opCode == null || opCode.equals("")) {
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(context.getResources().getString(R.string.oops));
                messageDialog.setContentText(context.getResources().getString(R.string.select_op_again));
                messageDialog.show();
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG + "  validateOP");
            Crashlytics.logException(ex);
            valid = false;
        }
        return valid;

    }

    /**
     * Only emptiness after trimming is checked: "   " fails and shows the error label, while any
     * non-blank text passes and hides it.
     */
    private boolean validateNumber() {
        boolean valid = true;
        try {
            String number = pnumber.getText().toString().trim();
            if (number.length() < 1) {
                nerrNumber.setText(getString(R.string.err_msg_number));
                nerrNumber.setVisibility(View.VISIBLE);
                VibrateAndAlert(pnumber);
                valid = false;
            } else {
                nerrNumber.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG + "  validateNumber");
            Crashlytics.logException(ex);
            valid = true;
        }
        return valid;
    }

    /**
     * Rejects only an empty amount. A lone "0" is cleared by FieldWatcher rather than rejected
     * here, and other values are not range-checked before sending.
     */
    private boolean validateAmount() {
        boolean valid = true;
        try {
            String number = amt.getText().toString().trim();
            if (number.length() < 1) {
                herramount.setText(getString(R.string.err_msg_amount));
                herramount.setVisibility(View.VISIBLE);
                VibrateAndAlert(amt);
                valid = false;
            } else {
                herramount.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG + "  validateAmount");
            Crashlytics.logException(ex);
            valid = true;
        }
        return valid;
    }

    /**
     * One watcher class serves both fields, choosing its branch by the id of the view it was built
     * with; ids other than the two handled do nothing.
     */
    private class FieldWatcher implements TextWatcher {
        private View view;

        private FieldWatcher(View view) {
            this.view = view;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.input_amount:
                    // Typing "0" first passes validateAmount, then setText("") fires this method
                    // again with empty text, which takes the else branch and hides the amount
                    // error.
                    if (!amt.getText().toString().trim().isEmpty()) {
                        validateAmount();
                        if (amt.getText().toString().trim().equals("0")) {
                            amt.setText("");
                        }
                    } else {
                        herramount.setVisibility(View.GONE);
                    }
                    break;
                case R.id.input_postpaidnumber:
                    try {
                        // An emptied field hides its error instead of showing it, so the
                        // "required" message appears only from the recharge click.
                        if (!pnumber.getText().toString().trim().isEmpty()) {
                            validateNumber();
                        } else {
                            nerrNumber.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.log(TAG + "  input_pn");
                        Crashlytics.logException(ex);
                    }
                    break;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Parameters amt and opCode shadow the fields of the same names. dist goes into field1 and ac
     * into field2. The progress dialog shown here stays up until onResult hides it.
     */
    private void makeJsonObjectRequest(final String mno, final String amt, final String opCode, final String dist, final String ac) {
        try {
            // When there is no connection, nothing is sent and no progress dialog is shown, only a
            // warning dialog.
            if (NetworkUtils.ConnectivityChecker.isConnected(context)) {
                pDialog.setMessage(AppConfig.pleaseWaitText);
                showDialog();
                Map<String, String> mRequestParams = new HashMap<>();
                mRequestParams.put(AppConfig.apiTokenKey, sessionStore.getUserApiToken());
                mRequestParams.put(AppConfig.mnKey, mno);
                mRequestParams.put(AppConfig.opKey, opCode);
                mRequestParams.put(AppConfig.amtKey, amt);
                mRequestParams.put(AppConfig.field1Key, dist);
                mRequestParams.put(AppConfig.field2Key, ac);
                mRequestParams.put(AppConfig.formatKey, AppConfig.jsonKey);
                RechargeResponseHandler rHandler = RechargeResponseHandler.getInstance(context);
                rHandler.postRequest(apiResponseListener, AppConfig.rechargeUrl, mRequestParams);
            } else {
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG + "  oRC");
            Crashlytics.logException(ex);
        }

    }

    @Override
    public void onResult(String type, String message, ApiResponse apiResponse) {
        try {
            hideDialog();
            // SUCCESS, PENDING and FAILED all store the balance from the response and refresh the
            // label, each with its own dialog type. Any other status shows the status and message
            // without touching the balance.
            if (type.equals("RECHARGE") && apiResponse != null) {
                SweetAlertDialog messageDialog;
                if (apiResponse.getStatus().equals("SUCCESS")) {
                    sessionStore.setUserBalance(apiResponse.getBalance());
                    balance.setText(AppConfig.rupeePrefix + Double.valueOf(sessionStore.getUserBalance()).toString());
                    messageDialog = new SweetAlertDialog(context, 2);
                    messageDialog.setTitleText(apiResponse.getStatus());
                    messageDialog.setContentText(apiResponse.getMessage());
                } else if (apiResponse.getStatus().equals("PENDING")) {
                    sessionStore.setUserBalance(apiResponse.getBalance());
                    balance.setText(AppConfig.rupeePrefix + Double.valueOf(sessionStore.getUserBalance()).toString());
                    messageDialog = new SweetAlertDialog(context, 2);
                    messageDialog.setTitleText(apiResponse.getStatus());
                    messageDialog.setContentText(apiResponse.getMessage());
                } else if (apiResponse.getStatus().equals("FAILED")) {
                    sessionStore.setUserBalance(apiResponse.getBalance());
                    balance.setText(AppConfig.rupeePrefix + Double.valueOf(sessionStore.getUserBalance()).toString());
                    messageDialog = new SweetAlertDialog(context, 1);
                    messageDialog.setTitleText(apiResponse.getStatus());
                    messageDialog.setContentText(apiResponse.getMessage());
                } else {
                    messageDialog = new SweetAlertDialog(context, 3);
                    messageDialog.setTitleText(apiResponse.getStatus());
                    messageDialog.setContentText(apiResponse.getMessage());
                }
                messageDialog.show();
                // The number and amount are cleared after every RECHARGE reply, whatever the
                // status; the account number is kept.
                pnumber.setText("");
                amt.setText("");
            } else if (type.equals("ERROR")) {
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 1);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(message);
                messageDialog.show();
            } else {
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.server));
                messageDialog.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG + "  oR");
            Crashlytics.logException(ex);
        }

    }

    /**
     * The isShowing guards make showDialog and hideDialog safe to call repeatedly without double
     * show or dismiss.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

}
