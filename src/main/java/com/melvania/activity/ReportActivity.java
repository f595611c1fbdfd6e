/*
 * Shows account balance reports for a date range the user picks. onCreate wires up the views, puts
 * today's date in both date fields and requests the main report at once; the two date pickers
 * rewrite those fields, and the view button requests the report again. Every server reply comes
 * back through onResult: "RPM" fills the main section from AppData.mainReport and, when the
 * session's DMR flag is "true", starts a second request whose "RPD" reply fills the DMR section
 * from AppData.dmrReport. The two date TextViews are where the sent dates are read from, and the
 * shared progress dialog is shown before each request and hidden when each reply arrives.
 */
package com.melvania.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.melvania.R;

import config.AppConfig;
import config.NetworkUtils;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.session.SessionStore;
import app.api.BalanceFetcher;
import app.api.ReportResponseHandler;
import crash.report.ErrorLogger;
import dialog.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements both listener interfaces, so the activity handles its own button taps and also
 * receives every server response in onResult.
 */
public class ReportActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = ReportActivity.class.getSimpleName();

    static {
        // Static so it runs once, before any instance of the activity inflates a layout that uses
        // vector drawables through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public Context context;
    public SessionStore userSession;
    public ResponseListener responseListener;
    public ProgressDialog progressDialog;
    public Toolbar toolbar;
    public TextView fromDateView;
    public TextView toDateView;
    public DatePickerDialog toDatePicker;
    public DatePickerDialog fromDatePicker;
    public Calendar calendar;
    /**
     * These defaults are replaced in onCreate with today's date. Months follow Calendar and
     * DatePickerDialog, so they are zero-based: January is 0.
     */
    public int fromDay = 1, fromMonth = 1, fromYear = 2017, toDay = 1, toMonth = 1, toYear = 2017;
    public TextView userView;
    public LinearLayout accountMainLayout;
    public TextView openingBalanceView, closingBalanceView, addBalanceView, balanceTransferView;
    public TextView totalRechargeView, addOldRefundView, commissionView, surchargeView;
    public LinearLayout dmrLayout;
    public TextView dmrOpeningBalanceView, dmrClosingBalanceView, dmrAddBalanceView, dmrBalanceTransferView;
    public TextView dmrTotalRechargeView, dmrAddOldRefundView, dmrCommissionView, dmrSurchargeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_report);

        //Set activity context
        context = ReportActivity.this;
        // This is the listener passed to both request helpers, so replies to both requests reach
        // this activity's onResult.
        responseListener = this;
        //Initialize session manager
        userSession = new SessionStore(getApplicationContext());

        progressDialog = new ProgressDialog(context);
        // With cancel turned off, the back key cannot close the dialog while a request is pending;
        // it closes only through hideProgress.
        progressDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.reportsTitle);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        calendar = Calendar.getInstance();
        // All six values come from the same Calendar instance, so both pickers first open on
        // today. Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);

        fromDateView = (TextView) findViewById(R.id.dt1);
        toDateView = (TextView) findViewById(R.id.dt2);
        userView = (TextView) findViewById(R.id.user);

        accountMainLayout = (LinearLayout) findViewById(R.id.account_main);

        openingBalanceView = (TextView) findViewById(R.id.main_openingbal);
        closingBalanceView = (TextView) findViewById(R.id.main_closingbalance);
        addBalanceView = (TextView) findViewById(R.id.main_addbalance);
        balanceTransferView = (TextView) findViewById(R.id.main_baltransfer);
        totalRechargeView = (TextView) findViewById(R.id.main_totalrecharge);
        addOldRefundView = (TextView) findViewById(R.id.main_addoldrefund);
        commissionView = (TextView) findViewById(R.id.main_commission);
        surchargeView = (TextView) findViewById(R.id.main_surcharge);

        dmrLayout = (LinearLayout) findViewById(R.id.account_dmr);

        dmrOpeningBalanceView = (TextView) findViewById(R.id.dmr_openingbal);
        dmrClosingBalanceView = (TextView) findViewById(R.id.dmr_closingbalance);
        dmrAddBalanceView = (TextView) findViewById(R.id.dmr_addbalance);
        dmrBalanceTransferView = (TextView) findViewById(R.id.dmr_baltransfer);
        dmrTotalRechargeView = (TextView) findViewById(R.id.dmr_totalrecharge);
        dmrAddOldRefundView = (TextView) findViewById(R.id.dmr_addoldrefund);
        dmrCommissionView = (TextView) findViewById(R.id.dmr_commission);
        dmrSurchargeView = (TextView) findViewById(R.id.dmr_surcharge);


        // The requests send these formatted texts, not the int fields, so the format of
        // AppConfig.dateFormatDmy decides the date format the server receives.
        fromDateView.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(new Date(System.currentTimeMillis())));
        toDateView.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(new Date(System.currentTimeMillis())));

        // The taps go to the date1 and date2 containers, not to the dt1 and dt2 text views that
        // show the dates.
        findViewById(R.id.date1).setOnClickListener(this);
        findViewById(R.id.date2).setOnClickListener(this);
        findViewById(R.id.btn_view).setOnClickListener(this);

        // Loads the report for today as soon as the screen opens, with no user action needed.
        requestReport(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim());
    }

    public final void showFromDatePicker() {
        try {
            fromDatePicker = new DatePickerDialog(ReportActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    // The picker month is zero-based, so one is added to build a month/day/year
                    // string for the Date(String) constructor. Example: picking 5 March 2024 gives
                    // selectedMonth 2, which produces "3/5/2024".
                    String dateString = (selectedMonth + 1) + "/" + selectedDay + "/" + selectedYear;
                    Date date = new Date(dateString);
                    fromDateView.setText((new SimpleDateFormat(AppConfig.dateFormatDmy)).format(date));
                    // Storing the chosen values makes the next opening of this picker start on the
                    // date picked last.
                    fromYear = selectedYear;
                    fromMonth = selectedMonth;
                    fromDay = selectedDay;
                }
            }, fromYear, fromMonth, fromDay);
            fromDatePicker.show();
            } catch (Exception e) {
                ErrorLogger.log(TAG);
                ErrorLogger.logException(e);
                e.printStackTrace();
            }
    }

    public final void showToDatePicker() {
        try {
            toDatePicker = new DatePickerDialog(ReportActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    // Same conversion as the from-picker. Example: 31 December 2023 gives
                    // selectedMonth 11, which produces "12/31/2023".
                    String dateString = (selectedMonth + 1) + "/" + selectedDay + "/" + selectedYear;
                    Date date = new Date(dateString);
                    toDateView.setText((new SimpleDateFormat(AppConfig.dateFormatDmy)).format(date));
                    // Only the to-date fields change here, so the two pickers keep their own
                    // positions.
                    toYear = selectedYear;
                    toMonth = selectedMonth;
                    toDay = selectedDay;
                }
            }, toYear, toMonth, toDay);
            toDatePicker.show();
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * onClick control input fields
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        try {
            // Any other view id falls through the switch and does nothing.
            switch (view.getId()) {

                case R.id.date1:
                    showFromDatePicker();
                    break;

                case R.id.date2:
                    showToDatePicker();
                    break;

                case R.id.btn_view:
                    // Reads the current text of both fields, so the request uses whatever the
                    // pickers last wrote, or today's date.
                    requestReport(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim());
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Method to send request to server
     */
    public final void requestReport(final String dt1, final String dt2) {
        try {
            // When there is no connection, nothing is sent and the progress dialog is never shown,
            // so nothing is waiting for onResult.
            if (NetworkUtils.instance.isConnected(getApplicationContext())) {
                // Set progressDialog message
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();

                // Sends the session's API token, both dates and the format key set to
                // AppConfig.jsonKey as plain string pairs.
                Map<String, String> pars = new HashMap<String, String>();
                pars.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                pars.put(AppConfig.dt1Key, dt1);
                pars.put(AppConfig.dt2Key, dt2);
                pars.put(AppConfig.formatKey, AppConfig.jsonKey);

                // Sent to todaysReportUrl through BalanceFetcher. The reply is expected to reach
                // onResult with the code "RPM".
                BalanceFetcher.getInstance(context).sendRequest(responseListener, AppConfig.todaysReportUrl, pars);
            } else {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Method to send request to server
     */
    public final void requestStatement(final String dt1, final String dt2) {
        try {
            if (NetworkUtils.instance.isConnected(getApplicationContext())) {
                // Set progressDialog message
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                // Shows the dialog again, because onResult dismissed it just before this chained
                // request began.
                showProgress();

                Map<String, String> pars = new HashMap<String, String>();
                pars.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                pars.put(AppConfig.dt1Key, dt1);
                pars.put(AppConfig.dt2Key, dt2);
                pars.put(AppConfig.formatKey, AppConfig.jsonKey);

                ReportResponseHandler.getInstance(context).postRequest(responseListener, AppConfig.todaysReportDmrUrl, pars);
            } else {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String response, String message) {
        try {
            // The dialog is hidden before branching, so every kind of reply closes it. A null
            // response throws inside the try and is only logged, and the dialog stays hidden.
            hideProgress();

            // The response is a status code. "RPM" marks the main report, "RPD" the DMR report,
            // "ERROR" a failure with a server message, and anything else gets a generic
            // server-error text.
            if (response.equals("RPM")) {

                showMainReport();

                // The session flag is compared with the literal string "true", so any other value
                // hides the DMR section. The second request starts before the section is shown, so
                // until "RPD" arrives the section keeps the values it showed last.
                if (userSession.getDmrEnabled().equals("true")) {
                    //Execute Request
                    requestStatement(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim());
                    dmrLayout.setVisibility(View.VISIBLE);
                } else {
                    dmrLayout.setVisibility(View.GONE);
                }

            } else  if (response.equals("RPD")) {

                // Shows the DMR section without touching the main section or the user field.
                showDmrReport();

            } else if (response.equals("ERROR")) {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                // Shows the message sent with the error reply instead of a fixed string.
                messageDialog.setContentText(message);
                messageDialog.show();

            } else {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                // Covers any reply that is none of the three known codes.
                messageDialog.setContentText(getString(R.string.server));
                messageDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reads only the shared AppData.mainReport, so that object must be filled before the "RPM"
     * reply is sent. If it is null, the exception is logged and the section keeps whatever fields
     * were already set.
     */
    public final void showMainReport() {
        try {
            accountMainLayout.setVisibility(View.VISIBLE);
            userView.setText(AppData.mainReport.getUser());
            openingBalanceView.setText(AppData.mainReport.getOpeningBalance());
            closingBalanceView.setText(AppData.mainReport.getClosingBalance());
            addBalanceView.setText(AppData.mainReport.getAddBalance());
            balanceTransferView.setText(AppData.mainReport.getBalanceTransfer());
            totalRechargeView.setText(AppData.mainReport.getTotalRecharge());
            addOldRefundView.setText(AppData.mainReport.getAddOldRefund());
            commissionView.setText(AppData.mainReport.getCommission());
            surchargeView.setText(AppData.mainReport.getSurcharge());
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same as showMainReport, but reads AppData.dmrReport. It does not set the user field, which
     * comes only from the main report.
     */
    public final void showDmrReport() {
        try {
            dmrLayout.setVisibility(View.VISIBLE);
            dmrOpeningBalanceView.setText(AppData.dmrReport.getOpeningBalance());
            dmrClosingBalanceView.setText(AppData.dmrReport.getClosingBalance());
            dmrAddBalanceView.setText(AppData.dmrReport.getAddBalance());
            dmrBalanceTransferView.setText(AppData.dmrReport.getBalanceTransfer());
            dmrTotalRechargeView.setText(AppData.dmrReport.getTotalRecharge());
            dmrAddOldRefundView.setText(AppData.dmrReport.getAddOldRefund());
            dmrCommissionView.setText(AppData.dmrReport.getCommission());
            dmrSurchargeView.setText(AppData.dmrReport.getSurcharge());
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Show progress dialog
     */
    public final void showProgress() {
        // The check stops a second show when one request follows another before the dialog closes.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Hide progress dialog
     */
    public final void hideProgress() {
        // Dismissing only a visible dialog lets onResult call this for every reply without
        // checking first.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
