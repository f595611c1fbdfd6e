/*
 * Serves as the shared base for screens that load a wallet statement for a date range. onCreate
 * builds the toolbar, swipe refresh, search bar and two date fields preset to today, then calls
 * setUpFilters and fetchRecords. fetchRecords assembles the token, a first-page offset and row
 * count, both dates and any subclass filters, and passes them to the subclass's request. The
 * handler's answer reaches onResult, which on loadedTag puts a fresh adapter from createAdapter on
 * the list. The date icons open a picker, the search icon and the swipe revalidate both dates
 * before refresh, and every edit in the search field calls filter.
 */
package com.melvania.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvania.R;

import app.core.listener.AdapterListener;
import app.listener.ResponseListener;
import app.main.model.Transaction;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;
import crash.report.ErrorLogger;
import dialog.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A wallet statement between two dates (account fills, fund transfer and fund received statements,
 * DMR history): the screens differ in title, endpoint, answer tag and list adapter, and may add
 * their own views and filters to the dates.
 */
public abstract class StatementActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, AdapterListener {
    public static final String TAG = StatementActivity.class.getSimpleName();

    public SessionStore session;
    public ProgressDialog progressDialog;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout searchBar;
    public EditText searchField, startDateField, endDateField;

    /** The toolbar title. */
    public abstract String title();

    /** The tag the handler answers with when rows came. */
    public abstract String loadedTag();

    /** Posts the statement request through the screen's handler. */
    public abstract void request(Map<String, String> params);

    /** Shows the rows the handler stored, for these dates. */
    public abstract RecyclerView.Adapter<?> createAdapter(String dt1, String dt2);

    /** Filters the shown rows by the search text. */
    public abstract void filter(String text);

    /** The screen's layout, with the toolbar, date, search and list views. */
    public int layout() {
        // A subclass layout that overrides this must keep every view id that onCreate looks up;
        // otherwise findViewById returns null and the calls made on it throw.
        return R.layout.activity_statement;
    }

    /** Sets up the screen's own views, before the first request. */
    public void setUpFilters() {
    }

    /** Adds the screen's own filters to the request. */
    public void putFilters(Map<String, String> params) {
    }

    /** Requests again, from the swipe and the search icon once the dates are valid. */
    public void refresh() {
        // Subclasses may override this; the default posts the same request that onCreate sends.
        fetchRecords();
    }

    /** The tag logged when the date picker fails. */
    public String logTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // layout() is applied before any findViewById, so the subclass layout is in place when
        // views are looked up.
        setContentView(layout());
        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, including the clear done by the search_x click,
                // which then calls filter with an empty string. filter always receives text
                // lower-cased in the default locale.
                filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        startDateField = (EditText) findViewById(R.id.inputDate1);
        endDateField = (EditText) findViewById(R.id.inputDate2);
        // Both dates start as today in AppConfig.dateFormatDmy, the same pattern that
        // showDatePicker parses and writes. The first fetch in onCreate sends them without going
        // through validateDate.
        String today = new SimpleDateFormat(AppConfig.dateFormatDmy).format(new Date(System.currentTimeMillis()));
        startDateField.setText(today);
        endDateField.setText(today);

        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);
        findViewById(R.id.icon_search).setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both dates must pass. Otherwise the spinner started by the swipe is stopped
                // here, because no request is sent and onResult will not stop it.
                if (validateDate(startDateField) && validateDate(endDateField)) {
                    refresh();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        // setUpFilters runs before the first fetch, so the subclass's views exist when
        // fetchRecords calls putFilters.
        setUpFilters();
        fetchRecords();
    }

    /**
     * This always asks for the first page, with offset zeroText and row count pageSizeText;
     * nothing here requests further pages.
     */
    public final void fetchRecords() {
        if (NetworkUtils.ConnectivityChecker.isConnected(getApplicationContext())) {
            progressDialog.setMessage(AppConfig.pleaseWaitText);
            progressDialog.show();
            Map<String, String> params = new HashMap<>();
            params.put(AppConfig.apiTokenKey, session.getUserApiToken());
            params.put(AppConfig.offsetKey, AppConfig.zeroText);
            params.put(AppConfig.rowsKey, AppConfig.pageSizeText);
            params.put(AppConfig.dt1Key, startDateField.getText().toString().trim());
            params.put(AppConfig.dt2Key, endDateField.getText().toString().trim());
            // putFilters runs after the common entries and could overwrite them. The format entry
            // is put afterwards, so it always holds the JSON value.
            putFilters(params);
            params.put(AppConfig.formatKey, AppConfig.jsonKey);
            request(params);
        } else {
            // Stops a swipe spinner that would otherwise keep turning, since no request is sent.
            swipeRefresh.setRefreshing(false);
            MessageDialog dialog = new MessageDialog(this, 3);
            dialog.setTitleText(getString(R.string.oops));
            dialog.setContentText(getString(R.string.network_conn));
            dialog.show();
        }
    }

    @Override
    public void onResult(String response, String message) {
        // The dialog and the swipe spinner are both cleared whatever the status, since either may
        // have accompanied the request.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        swipeRefresh.setRefreshing(false);
        if (response.equals(loadedTag())) {
            // A shared static flag set on each successful load; nothing here resets it.
            AppConfig.enabledFlag = true;
            // The list is set up again with a new adapter on every success, replacing earlier
            // rows. createAdapter receives the dates as the fields hold them now, which differ
            // from the sent ones only if edited since.
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(createAdapter(startDateField.getText().toString().trim(), endDateField.getText().toString().trim()));
        } else {
            MessageDialog dialog = new MessageDialog(this, 3);
            dialog.setTitleText(getString(R.string.oops));
            // Only ELSE and ERROR show the handler's message; any other status that is not
            // loadedTag shows the generic server string.
            dialog.setContentText(response.equals("ELSE") || response.equals("ERROR") ? message : getString(R.string.server));
            dialog.show();
        }
    }

    @Override
    public void onTransaction(Transaction transaction) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.date_icon1:
                showDatePicker(startDateField);
                break;
            case R.id.date_icon2:
                showDatePicker(endDateField);
                break;
            case R.id.icon_search:
                // No spinner runs on this path, so an invalid date only turns red and nothing is
                // sent.
                if (validateDate(startDateField) && validateDate(endDateField)) {
                    refresh();
                }
                break;
            case R.id.search_btn:
                searchBar.setVisibility(View.VISIBLE);
                break;
            case R.id.search_x:
                searchBar.setVisibility(View.GONE);
                // Clearing the text fires the watcher, so filter runs with an empty string.
                searchField.setText("");
                break;
        }
    }

    public final void showDatePicker(final EditText field) {
        try {
            Calendar calendar = Calendar.getInstance();
            // The picker opens on the date already in the field. If that text does not parse in
            // the pattern, parse throws, the picker is not shown and the error is only logged.
            calendar.setTime(new SimpleDateFormat(AppConfig.dateFormatDmy).parse(field.getText().toString().trim()));
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    Calendar picked = Calendar.getInstance();
                    // Calendar months are zero-based in both directions, so the picker's month
                    // passes straight to set: choosing March arrives as 2 and is stored as March.
                    // The time of day from getInstance is kept but is not part of the written
                    // text.
                    picked.set(year, month, day);
                    field.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(picked.getTime()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        } catch (Exception e) {
            ErrorLogger.log(logTag());
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    public final boolean validateDate(EditText field) {
        boolean valid = NetworkUtils.DateValidator.isValid(field.getText().toString().trim());
        // Colour is the only feedback for a bad date, and it turns back to black once a later
        // check passes.
        field.setTextColor(valid ? Color.BLACK : Color.RED);
        return valid;
    }
}
