/*
 * Lists the funds received in a from/to date range, with a search box that filters the loaded
 * rows. onCreate fills both date fields with today's date in AppConfig.dateFormatDmy, wires the
 * pickers, the search bar and swipe-to-refresh, and at once requests the first page. Each request
 * goes through FundTransferApiClient with this activity as listener. A "DOWN" reply makes onResult
 * build the list from the shared AppData.fundReceivedStatements; other replies show an alert. The
 * static AppConfig.enabledFlag decides whether a request shows the blocking progress dialog, and
 * showFundList sets it. DateTextWatcher revalidates each date field on every edit.
 */
package com.melvania.activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvania.R;
import com.crashlytics.android.Crashlytics;

import adapter.FundTransferAdapter;
import app.api.FundTransferApiClient;
import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import app.core.data.AppData;
import app.core.listener.RecyclerItemClickListener;
import app.listener.ResponseListener;
import app.core.listener.AdapterListener;
import app.main.model.Transaction;
import app.session.SessionStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the list of received funds for a chosen date range.
 *
 */
public class FundReceivedActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, AdapterListener {
    public static final String TAG = FundReceivedActivity.class.getSimpleName();
    public ResponseListener responseListener;
    /**
     * Set to this and handed to the adapter as its AdapterListener; this class's onTransaction
     * does nothing.
     */
    public AdapterListener callbackListener;
    public ProgressDialog progressDialog;
    public Context context;
    public Toolbar toolbar;
    public SwipeRefreshLayout refreshLayout;
    public SessionStore session;
    public LinearLayout searchBar;
    public EditText fromDateField;
    public EditText toDateField;
    /**
     * Only used in onCreate to seed the picker values with today's date.
     */
    public Calendar calendar;
    /**
     * Day, month and year most recently chosen in the from picker. The month is zero-based, as
     * Calendar.MONTH and DatePickerDialog use it. onCreate replaces these 2018 defaults with today
     * before any picker can open.
     */
    public int fromDay = 1, fromMonthValue = 1, fromYearValue = 2018;
    /**
     * Same for the to picker, with the same zero-based month.
     */
    public int toDay = 1, toMonthValue = 1, toYearValue = 2018;
    public DatePickerDialog fromDatePicker;
    public DatePickerDialog toDatePicker;
    public EditText searchField;
    public FundTransferAdapter adapter;

    static {
        // Runs once when the class loads, before any instance, so AppCompat can inflate vector
        // drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public final void focusAndShowKeyboard(View view) {
        if (view.requestFocus())
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onTransaction(Transaction transaction) {
    }

    /**
     * The progress dialog and the swipe spinner are stopped before branching, so every reply ends
     * both. "DOWN" rebuilds the list. "ELSE" and "ERROR" show the server's data text. Any other
     * status ignores data and shows the generic server string.
     */
    @Override
    public void onResult(String response, String data) {
        SweetAlertDialog alert;
        try {
            hideProgress();
            refreshLayout.setRefreshing(false);
            if (response.equals("DOWN")) {
                showFundList();
            } else if (response.equals("ELSE")) {
                alert = new SweetAlertDialog(this,3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(data);
                alert.show();
            } else if (response.equals("ERROR")) {
                alert = new SweetAlertDialog(this,3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(data);
                alert.show();
            } else {
                alert = new SweetAlertDialog(this,3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(getString(R.string.server));
                alert.show();
            }

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the session's API token, offset, rows, both dates and the JSON format key. With
     * showProgress false the dialog is skipped, and the swipe spinner is the only busy sign. When
     * offline, the spinner is stopped here, because no reply will come to stop it.
     */
    public final void requestFunds(String offset,String rows,String dt1,String dt2,boolean showProgress) {
        try {
            // Check for network connectivity
            if (NetworkUtils.ConnectivityChecker.isConnected(getApplicationContext())) {
                if(showProgress) {
                    progressDialog.setMessage(AppConfig.pleaseWaitText);
                    showProgress();
                }
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.offsetKey, offset);
                params.put(AppConfig.rowsKey, rows);
                params.put(AppConfig.dt1Key, dt1);
                params.put(AppConfig.dt2Key, dt2);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                FundTransferApiClient.getInstance(this).sendStatusCheck(responseListener,AppConfig.fundReceivedStatementUrl,params);
            } else {
                refreshLayout.setRefreshing(false);
                SweetAlertDialog alert = new SweetAlertDialog(this,3);
                alert.setTitleText(getString(R.string.oops));
                alert.setContentText(getString(R.string.network_conn));
                alert.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public final void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Each successful load builds a new adapter over AppData.fundReceivedStatements, with the
     * current date text. The search watcher reads the adapter field when it fires, so filtering
     * always uses the newest adapter.
     */
    public void showFundList() {
        try {
            // Later requests show the progress dialog
            AppConfig.enabledFlag = true;
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
            adapter = new FundTransferAdapter(this,AppData.fundReceivedStatements,callbackListener,fromDateField.getText().toString().trim(),
                    toDateField.getText().toString().trim());
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // Both callbacks are empty, so tapping or long-pressing a row does nothing.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                }

                @Override
                public void onLongItemClick(View view, int position) {
                }
            }));

            searchField = (EditText) findViewById(R.id.search_field);
            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The query is lowercased with the default locale before it goes to
                    // adapter.filter.
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                }
            });

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Opens at the last date picked, or at today from onCreate.
     */
    public final void showFromDatePicker() {
        try {
            fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picker's month is zero-based, so it is incremented for the "M/d/yyyy"
                    // string. Picking 5 March 2024 gives monthOfYear 2, which builds "3/5/2024";
                    // that date is then reformatted with dateFormatDmy.
                    Date date = new Date((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                    // setText fires the field's DateTextWatcher, so the new date is revalidated at
                    // once.
                    fromDateField.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(date));
                    fromDateField.setSelection(fromDateField.getText().length());
                    fromYearValue = year;
                    // Stored without the increment, so the next opening starts on the same date.
                    fromMonthValue = monthOfYear;
                    fromDay = dayOfMonth;
                }
            }, fromYearValue, fromMonthValue, fromDay);

            fromDatePicker.show();

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.search_btn:
                    searchBar.setVisibility(View.VISIBLE);
                    break;

                case R.id.icon_search:
                    try {
                        // Submit form
                        if (validateFromDate() && validateToDate()) {
                            requestFunds(AppConfig.zeroText, AppConfig.pageSizeText, fromDateField.getText().toString().trim(),
                                    toDateField.getText().toString().trim(), AppConfig.enabledFlag);
                        }
                        // The keyboard is hidden whether or not validation passed.
                        InputMethodManager inm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    break;

                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager inmx = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inmx.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception ex) {
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Clearing the text fires the search watcher, once showFundList has added it,
                    // with an empty query.
                    searchField.setText("");
                    break;

                case R.id.date_icon1:
                    showFromDatePicker();
                    break;

                case R.id.date_icon2:
                    showToDatePicker();
                    break;

            }

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_fundtransfer);
        context = this;
        responseListener = this;
        callbackListener = this;
        session = new SessionStore(getApplicationContext());
        // Constructed for its side effects; the instance is not kept.
        new AppInitializer(getApplicationContext());
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.fundReceivedStatementTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        fromDateField = (EditText) findViewById(R.id.inputDate1);
        toDateField = (EditText) findViewById(R.id.inputDate2);

        calendar = Calendar.getInstance();
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonthValue = calendar.get(Calendar.MONTH);
        fromYearValue = calendar.get(Calendar.YEAR);

        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonthValue = calendar.get(Calendar.MONTH);
        toYearValue = calendar.get(Calendar.YEAR);

        // Both fields are filled before the DateTextWatchers are attached, so this first fill does
        // not run validation.
        fromDateField.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(new Date(System.currentTimeMillis())));
        toDateField.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(new Date(System.currentTimeMillis())));
        fromDateField.setSelection(fromDateField.getText().length());
        toDateField.setSelection(toDateField.getText().length());
        fromDateField.addTextChangedListener(new DateTextWatcher(fromDateField));
        toDateField.addTextChangedListener(new DateTextWatcher(toDateField));

        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);

        findViewById(R.id.icon_search).setOnClickListener(this);
        // Loads the first page with today as both dates, as soon as the screen opens.
        requestFunds(AppConfig.zeroText, AppConfig.pageSizeText, fromDateField.getText().toString().trim(),
                toDateField.getText().toString().trim(), AppConfig.enabledFlag);

        try {
            refreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Submit form
                            if (validateFromDate() && validateToDate()) {
                                requestFunds(AppConfig.zeroText, AppConfig.pageSizeText, fromDateField.getText().toString().trim(),
                                        toDateField.getText().toString().trim(), AppConfig.enabledFlag);
                            }else{
                                // A failed validation sends no request, so the spinner must be
                                // stopped here or it would keep turning.
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public final void showToDatePicker() {
        try {
            toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Date date = new Date((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                    toDateField.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(date));
                    toDateField.setSelection(toDateField.getText().length());
                    toYearValue = year;
                    toMonthValue = monthOfYear;
                    toDay = dayOfMonth;
                }
            }, toYearValue, toMonthValue, toDay);

            toDatePicker.show();

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public final void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Fails when the trimmed text is empty or NetworkUtils.DateValidator rejects it. A failure
     * turns the text red and focuses the field with the keyboard shown; a pass turns it black. No
     * error label is set, so the text color is the only sign.
     */
    public final boolean validateFromDate() {
        if (fromDateField.getText().toString().trim().length() < 1 || !NetworkUtils.DateValidator.isValidDate(fromDateField.getText().toString().trim())) {
            fromDateField.setTextColor(Color.RED);
            // Requesting focus on EditText
            focusAndShowKeyboard(fromDateField);
            return false;
        }
        fromDateField.setTextColor(Color.BLACK);
        return true;
    }

    /**
     * Same rule as validateFromDate, applied to the to field.
     */
    public final boolean validateToDate() {
        if (toDateField.getText().toString().trim().length() < 1 || !NetworkUtils.DateValidator.isValidDate(toDateField.getText().toString().trim())) {
            toDateField.setTextColor(Color.RED);
            // Requesting focus on EditText
            focusAndShowKeyboard(toDateField);
            return false;
        }
        toDateField.setTextColor(Color.BLACK);
        return true;
    }

    /**
     * Validates the date field it watches after each change.
     *
     */
    public class DateTextWatcher implements TextWatcher {

        /**
         * Its id chooses which validator runs, so one class serves both date fields; other ids
         * match no case.
         */
        public View view;

        public DateTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    case R.id.inputDate1:
                        validateFromDate();
                        break;

                    case R.id.inputDate2:
                        validateToDate();
                        break;
                }

            } catch (Exception ex) {
                Crashlytics.log(TAG);
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    }
}
