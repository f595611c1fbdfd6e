/*
 * Shows the signed-in user's DMR account statement for a date range, with a text filter over the
 * loaded rows. onCreate sets both date fields to today and calls fetchRecords at once.
 * fetchRecords posts the token, dates, offset and page size through AccountFillsLoader, with this
 * activity as listener. The search icon and pull-to-refresh repeat the same fetch once both dates
 * pass validation. onResult builds the list from the shared AppData.accountFills on a "PAYMENT"
 * result and shows an error dialog for anything else. DateTextWatcher checks the date fields on
 * every edit, and the picker dialogs keep the stored day, month and year in step with the text.
 */
package com.melvania.activity;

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

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.melvania.R;

import app.adapter.AccountFillsAdapter;
import app.api.AccountFillsLoader;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;
import com.crashlytics.android.Crashlytics;
import app.core.listener.RecyclerItemClickListener;
import app.listener.ResponseListener;
import app.core.data.AppData;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DMRAccountFillsActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    public Context context;
    public static final String TAG = DMRAccountFillsActivity.class.getSimpleName();
    public ResponseListener responseListener;
    public ProgressDialog progressDialog;

    public SessionStore user;
    public SwipeRefreshLayout swipeRefresh;
    public Calendar calendar;


    public Toolbar toolbar;
    public LinearLayout searchBar;
    public EditText searchField;
    public AccountFillsAdapter adapter;
    public DatePickerDialog startDatePicker, endDatePicker;
    public EditText startDateField, endDateField;
    /**
     * Last chosen day, 0-based month and year for each picker, used to open the dialog on that
     * date. onCreate overwrites these initial values with the current date before any picker can
     * open.
     */
    public int startDay = 1, startMonth = 1, startYear = 2018, endDay = 1, endMonth = 1, endYear = 2018;

    static {
        // Runs once when the class loads and lets AppCompat load vector drawables from resources
        // on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    public void onResult(String result, String message) {
        try {
            // The refresh spinner is stopped on every result before branching, since fetchRecords
            // turned it on.
            swipeRefresh.setRefreshing(false);


            // A "PAYMENT" result rebuilds the list from the shared statement data and the current
            // date field texts.
            if (result.equals("PAYMENT")) {


                setupRecyclerView();
            } else if (result.equals("ELSE")) {

                SweetAlertDialog dialog = new SweetAlertDialog(DMRAccountFillsActivity.this, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();

            } else if (result.equals("ERROR")) {

                SweetAlertDialog dialog = new SweetAlertDialog(DMRAccountFillsActivity.this, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();

            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.server));
                dialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Offset and limit are sent as strings. Every caller here passes zeroText and pageSizeText, so
     * each fetch asks for the first page. The dates are sent as the trimmed text of the two
     * fields.
     */
    public final void fetchRecords(String offset, String limit, String fromDate, String toDate) {
        try {
            if (NetworkUtils.ConnectivityChecker.isNetworkAvailable(getApplicationContext())) {
                // The spinner goes on before the request is posted; onResult turns it off when the
                // reply arrives.
                swipeRefresh.setRefreshing(true);
                Map<String, String> params = new HashMap<String, String>();

                params.put(AppConfig.apiTokenKey, user.getUserApiToken());
                params.put(AppConfig.dt1Key, fromDate);
                params.put(AppConfig.dt2Key, toDate);
                params.put(AppConfig.offsetKey, offset);
                params.put(AppConfig.rowsKey, limit);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);


                AccountFillsLoader
                        .getInstance(getApplicationContext())
                        .postRequest(responseListener, AppConfig.myStatementDmrUrl, params);


            } else {
                // No request is posted on this path and onResult will not run for it, so the
                // spinner is cleared here.
                swipeRefresh.setRefreshing(false);
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();

            }


        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }


    }

    /**
     * Each call replaces the adapter with one built over AppData.accountFills and the current date
     * texts. It also registers one more click listener on the list and one more text watcher on
     * the search field.
     */
    public void setupRecyclerView() {
        try {
            AppConfig.enabledFlag = true;
            RecyclerView cartRecyclerView = (RecyclerView) findViewById(R.id.activity_listview);

            adapter = new AccountFillsAdapter(this, AppData.accountFills, startDateField.getText().toString().trim(), endDateField.getText().toString().trim());


            cartRecyclerView.setHasFixedSize(true);
            cartRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            cartRecyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            cartRecyclerView.setAdapter(adapter);
            cartRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, cartRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                // Item taps and long presses are handled but do nothing.
                @Override
                public void onItemClick(View view, int position) {

                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));

            //Adding text listener for search field
            searchField = (EditText) findViewById(R.id.search_field);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // The watcher reads the adapter field when the text changes, so it filters
                    // whichever adapter the latest result built. The query is lowercased with the
                    // default locale.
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

    public final void showStartDatePicker() {
        try {

            startDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    // DatePicker months are 0-based, so 1 is added to build a month/day/year
                    // string for the Date(String) constructor. For example, monthOfYear 2 and day
                    // 5 give "3/5/" plus the year. The date is then reformatted with
                    // dateFormatDmy.
                    Date d = new Date(monthOfYear + 1 + "/" + dayOfMonth + "/" + year);
                    // setText fires DateTextWatcher, so a picked date is validated and recoloured
                    // at once.
                    startDateField.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(d));
                    startDateField.setSelection(startDateField.getText().length());
                    startYear = year;
                    // The stored month stays 0-based, matching the DatePickerDialog constructor
                    // below and the Calendar.MONTH value set in onCreate.
                    startMonth = monthOfYear;
                    startDay = dayOfMonth;

                }
            }, startYear, startMonth, startDay);//Pass year,month,day
            startDatePicker.show();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public final void showEndDatePicker() {
        try {

            endDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    // Same conversion as the start picker: the month is shifted to 1-based only
                    // for parsing, and the stored month stays 0-based.
                    Date d = new Date(monthOfYear + 1 + "/" + dayOfMonth + "/" + year);
                    endDateField.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(d));
                    endDateField.setSelection(endDateField.getText().length());
                    endYear = year;
                    endMonth = monthOfYear;
                    endDay = dayOfMonth;

                }
            }, endYear, endMonth, endDay);//Pass year,month,day
            endDatePicker.show();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes this screen directly, without the double-press check used on the home
        // screen.
        finish();
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {


                case R.id.date_icon1:
                    showStartDatePicker();
                    break;

                case R.id.date_icon2:
                    showEndDatePicker();
                    break;


                case R.id.icon_search: {


                    try {

                        // && short-circuits: if the start date fails, the end date is not checked,
                        // so only the start field turns red and takes focus.
                        if (validateStartDate() && validateEndDate()) {

                            // A search always restarts at offset zero with the current field
                            // texts.
                            fetchRecords(AppConfig.zeroText, AppConfig.pageSizeText, startDateField.getText().toString().trim(), endDateField.getText().toString().trim());
                        }

                        // Hide keyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {

                    }

                    try {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        Crashlytics.log(TAG);
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                    break;
                }
                case R.id.search_btn: {

                    // Only reveals the bar; filtering starts as the user types.
                    searchBar.setVisibility(View.VISIBLE);
                }
                break;

                case R.id.search_x: {
                    searchBar.setVisibility(View.GONE);
                    try {
                        // Hide keyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {

                    }

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Clearing the text fires the search watcher, once setupRecyclerView has added
                    // it, so the adapter is filtered with an empty string.
                    searchField.setText("");

                }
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

        // Keeps the keyboard hidden on entry, so it opens only when focusField or the user asks
        // for it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_dmraccountfills);
        //Initialize Classes
        context = this;
        responseListener = this;

        //Refer session manager
        user = new SessionStore(getApplicationContext());

        //Refer Views
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

        //Tool bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(AppConfig.dmrAccountFillsTitle);
        setSupportActionBar(toolbar);
        //Navigation back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);


        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        startDateField = (EditText) findViewById(R.id.inputDate1);
        endDateField = (EditText) findViewById(R.id.inputDate2);

        // Picker state starts at today. Calendar.MONTH is 0-based, which is what DatePickerDialog
        // expects.
        calendar = Calendar.getInstance();
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        startMonth = calendar.get(Calendar.MONTH);
        startYear = calendar.get(Calendar.YEAR);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        endMonth = calendar.get(Calendar.MONTH);
        endYear = calendar.get(Calendar.YEAR);


        // Both fields start as today's date in dateFormatDmy, with the cursor placed at the end.
        startDateField.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(new Date(System.currentTimeMillis())));
        endDateField.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(new Date(System.currentTimeMillis())));
        startDateField.setSelection(startDateField.getText().length());
        endDateField.setSelection(endDateField.getText().length());


        // The watchers are attached after the initial text is set, so the default dates are not
        // validated by them.
        startDateField.addTextChangedListener(new DateTextWatcher(startDateField));
        endDateField.addTextChangedListener(new DateTextWatcher(endDateField));


        //setting listener
        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);


        findViewById(R.id.icon_search).setOnClickListener(this);


        // The first load uses today's range and runs without calling the validators.
        fetchRecords(AppConfig.zeroText, AppConfig.pageSizeText, startDateField.getText().toString().trim(), endDateField.getText().toString().trim());

        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh uses the same validation as the search icon and also
                    // restarts at offset zero.
                    if (validateStartDate() && validateEndDate()) {


                        fetchRecords(AppConfig.zeroText, AppConfig.pageSizeText, startDateField.getText().toString().trim(), endDateField.getText().toString().trim());

                    } else {
                        // Neither validator passed, so no fetch runs; the spinner the gesture
                        // started is stopped here.
                        swipeRefresh.setRefreshing(false);
                    }

                }
            });
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }


    }


    public final void focusField(final View field) {
        // The keyboard is forced visible only when the field actually takes focus.
        if (field.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Validating startDateField
     */
    public final boolean validateStartDate() {
        // Fails when the trimmed text is empty or DateValidator rejects it: the text turns red and
        // the field takes focus. A valid value turns the text back to black. The return value
        // tells callers whether the date may be sent.
        if (startDateField.getText().toString().trim().length() < 1 || !NetworkUtils.DateValidator.isValidDate(startDateField.getText().toString().trim())) {

            startDateField.setTextColor(Color.RED);
            focusField(startDateField);
            return false;

        } else {

            startDateField.setTextColor(Color.BLACK);


        }
        return true;
    }

    /**
     * Validating endDateField
     */
    public final boolean validateEndDate() {
        // Same rules as validateStartDate, applied to the end field.
        if (endDateField.getText().toString().trim().length() < 1 || !NetworkUtils.DateValidator.isValidDate(endDateField.getText().toString().trim())) {

            endDateField.setTextColor(Color.RED);
            focusField(endDateField);
            return false;

        } else {

            endDateField.setTextColor(Color.BLACK);


        }
        return true;
    }


    /**
     * Holds the field it was attached to. After each change it runs the validator that matches
     * that field's id, so the colour follows typing and picker input alike.
     */
    public class DateTextWatcher implements TextWatcher {

        public View view;

        public DateTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // Only the two date field ids are handled; a watcher on any other view does
                // nothing.
                switch (view.getId()) {


                    case R.id.inputDate1:
                        validateStartDate();
                        break;

                    case R.id.inputDate2:
                        validateEndDate();
                        break;
                }
            } catch (Exception e) {
                Crashlytics.log(TAG);
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }
}
