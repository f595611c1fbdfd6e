/*
 * Lets the signed-in user pick one user from a spinner and a start and end date, then loads that
 * user's transactions from the server and lists them with a text filter. onCreate wires up the
 * views, fills the spinner with a placeholder and requests the user list. Both network calls
 * answer later through onResult, because this activity is its own ResponseListener. A "DOWNUSER"
 * result rebuilds the spinner from AppData.users, and a "DOWN" result builds the list from
 * AppData.downlineTransactions. Searches and pull-to-refresh run only after validateStartDate,
 * validateEndDate and validateUserSelected pass in that order, and each date field is rechecked on
 * every edit.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvania.R;

import adapter.TransactionAdapter;
import app.api.TransactionHistoryLoader;
import app.api.UserListLoader;
import app.core.data.AppData;
import app.core.listener.AdapterListener;
import app.core.listener.RecyclerItemClickListener;
import app.listener.ResponseListener;
import app.main.model.Transaction;
import app.session.SessionStore;
import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import dialog.MessageDialog;
import crash.report.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the transactions of a selected user between two dates
 */
public class DownActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, AdapterListener {
    /**
     * Tag passed to ErrorLogger before each logged exception, so log entries can be traced to this
     * screen.
     */
    public static final String TAG = DownActivity.class.getSimpleName();

    /**
     * Used only by the spinner listener, to turn the selected user name into selectedStatus.
     */
    public AppInitializer helper;
    /**
     * Replaced by setupResultList on each "DOWN" result; the search watcher reads this field when
     * the text changes, so it filters whichever adapter is current.
     */
    public TransactionAdapter listAdapter;
    /**
     * Null until populateUserSpinner first runs; the spinner listener checks for null before
     * resolving the status. Index 0 holds defaultUser in both branches of populateUserSpinner.
     */
    public ArrayList<String> userNames;

    /**
     * Same object as this, kept so anonymous listeners can use it as a Context.
     */
    public Context context;

    public Toolbar toolbar;
    public Spinner statusSpinner;
    public ProgressDialog progressDialog;
    public EditText startDateField, endDateField, searchField;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout searchBar;

    /**
     * Start and end date parts kept for the pickers, with a zero-based month as Calendar and
     * DatePickerDialog use. onCreate overwrites these literals with today's date before any picker
     * can open, and each picker writes back the date chosen in it.
     */
    public int startDay = 1;
    public int startMonth = 1;
    public int startYear = 2017;
    public int endDay = 1;
    public int endMonth = 1;
    public int endYear = 2017;
    public Calendar calendar;
    public DatePickerDialog startDatePicker, endDatePicker;

    /**
     * Placeholder shown at spinner index 0; validateUserSelected compares selectedUser with the
     * same literal text, so changing one requires changing the other.
     */
    public String defaultUser = "--Select User--";
    /**
     * Value sent as the username request parameter; set from the spinner selection by
     * helper.resolveStatus and "0" until a selection resolves.
     */
    public String selectedStatus = "0";
    /**
     * Name currently shown in the spinner; it starts equal to the placeholder, so searching is
     * blocked until a real user is chosen.
     */
    public String selectedUser = "--Select User--";

    /**
     * Both hold this activity: errorListener is handed to the adapter and responseListener to the
     * loaders, which call back onResult.
     */
    public AdapterListener errorListener;
    public ResponseListener responseListener;
    public SessionStore session;

    static {
        // allow vector drawables from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard hidden on entry; focusAndShowKeyboard switches the mode to visible
        // only when a date field fails validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_down);

        context = this;
        responseListener = this;
        errorListener = this;

        // Supplies the API token sent with both requests.
        session = new SessionStore(getApplicationContext());

        helper = new AppInitializer(getApplicationContext());

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        // fetchUsers switches its refreshing state on. onResult, the refresh listener on failed
        // validation and the no-network paths switch it off.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        refreshLayout.setColorSchemeResources(
                R.color.swipe_orange,
                R.color.swipe_green,
                R.color.swipe_blue);

        //activate toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.downlineTransactionTitle);

        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // search
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);

        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);

        //init progress dialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        // date fields
        startDateField = (EditText) findViewById(R.id.inputDate1);
        endDateField = (EditText) findViewById(R.id.inputDate2);

        statusSpinner = (Spinner) findViewById(R.id.status);
        // Attached before populateUserSpinner sets an adapter, so the selection the spinner
        // reports for that adapter reaches this listener. Each selection updates selectedUser, and
        // once userNames exists the same name is resolved to selectedStatus. A failure is logged
        // and leaves the previous values.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                try {
                    selectedUser = statusSpinner.getSelectedItem().toString();

                    if (userNames != null)
                        selectedStatus = helper.resolveStatus(context, selectedUser);
                } catch (Exception e) {
                    ErrorLogger.log(TAG);
                    ErrorLogger.log(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // nothing to do
            }
        });

        // Fills the spinner with only the placeholder while AppData.users is null or empty, so the
        // screen works before fetchUsers answers.
        populateUserSpinner();

        // Calendar.MONTH is zero-based, matching the month DatePickerDialog expects, so these
        // values can be passed to the pickers unchanged.
        calendar = Calendar.getInstance();
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        startMonth = calendar.get(Calendar.MONTH);
        startYear = calendar.get(Calendar.YEAR);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        endMonth = calendar.get(Calendar.MONTH);
        endYear = calendar.get(Calendar.YEAR);

        // select today
        startDateField.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(new java.util.Date(System.currentTimeMillis())));
        // Both fields start with today's text in AppConfig.dateFormatDmy, so a search can run
        // without opening a picker; the caret is then moved to the end of each field.
        endDateField.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(new java.util.Date(System.currentTimeMillis())));
        startDateField.setSelection(startDateField.getText().length());
        endDateField.setSelection(endDateField.getText().length());

        // Added after the initial text is set, so that text is not validated here; from now on
        // every edit revalidates the field.
        startDateField.addTextChangedListener(new DateFieldWatcher(startDateField));
        endDateField.addTextChangedListener(new DateFieldWatcher(endDateField));

        //listener on the dates
        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);
        findViewById(R.id.icon_search).setOnClickListener(this);

        // Runs after the spinner and date fields are ready, because its answer arrives in onResult
        // and repopulates the spinner.
        fetchUsers();

        //referesh
        try {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The && chain stops at the first failure, so only the first invalid input is
                    // flagged. When no request is made, nothing else would stop the indicator, so
                    // the else branch stops it. Offset zeroText and rows pageSizeText ask for the
                    // first page, and AppConfig.enabledFlag decides whether the progress dialog
                    // shows.
                    if (validateStartDate() && validateEndDate() && validateUserSelected()) {
                        sendRequest(
                                AppConfig.zeroText,
                                AppConfig.pageSizeText,
                                startDateField.getText().toString().trim(),
                                endDateField.getText().toString().trim(),
                                selectedStatus, AppConfig.enabledFlag);
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
            );
        } catch (Exception e) {
            // A failure while attaching the refresh listener is logged, and the screen then has no
            // pull-to-refresh.
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Focus a field and display the keyboard
     */
    public final void focusAndShowKeyboard(View viewId) {
        // requestFocus returns false when the view can't take focus, and the soft input mode is
        // then left as it was.
        if (viewId.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Request data
     */
    public final void sendRequest(
            String offset, String rows,
            String date1, String date2,
            String username, boolean progress) {

        // Any exception is logged and swallowed, so callers get no signal that the request was not
        // sent.
        try {
            // check network
            if (NetworkUtils.ConnectivityChecker.isConnected(getApplicationContext())) {

                // The dialog was made non-cancelable in onCreate, so it stays until onResult calls
                // dismissProgress.
                if (progress) {
                    progressDialog.setMessage(AppConfig.pleaseWaitText);
                    showProgress();
                }

                // request the content
                Map<String, String> params = new HashMap<>();
                // The server receives the API token, the paging window (offset and rows), both
                // date strings as typed, the username value and the response format key.
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.offsetKey, offset);
                params.put(AppConfig.rowsKey, rows);
                params.put(AppConfig.dt1Key, date1);
                params.put(AppConfig.dt2Key, date2);
                params.put(AppConfig.usernameKey, username);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                // Returns at once; the answer arrives later through responseListener.onResult.
                TransactionHistoryLoader.getInstance(this).fetchTransactions(responseListener,
                        AppConfig.downlineTransactionsUrl, params);

            } else {
                // Stops a pull-to-refresh that led to this call, because no response will arrive
                // to stop it.
                refreshLayout.setRefreshing(false);

                // network has a problem
                MessageDialog networkError = new MessageDialog(DownActivity.this, 3);
                networkError.setTitleText(getString(R.string.oops));
                networkError.setContentText(getString(R.string.network_conn));
                networkError.show();
            }

        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Get the users for the username
     */
    public final void fetchUsers() {

        try {

            // check network
            if (NetworkUtils.ConnectivityChecker.isConnected(getApplicationContext())) {

                // Shown while the user list loads; onResult turns it off whatever tag comes back.
                refreshLayout.setRefreshing(true);

                // request the content
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                UserListLoader.getInstance(this).fetchUsers(responseListener,
                        AppConfig.downlineUsersUrl, params);

            } else {
                refreshLayout.setRefreshing(false);

                // network has a problem
                MessageDialog networkError = new MessageDialog(DownActivity.this, 3);
                networkError.setTitleText(getString(R.string.oops));
                networkError.setContentText(getString(R.string.network_conn));
                networkError.show();
            }

        } catch (Exception e) {
            // Clears the indicator set in the try block, so a failure while building or sending
            // the request doesn't leave it spinning.
            refreshLayout.setRefreshing(false);
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Handles the two date icons, the search open and close buttons and the search icon;
            // any other id falls through with no effect.
            switch (v.getId()) {

                case R.id.date_icon1:
                    showStartDatePicker();
                    break;
                case R.id.date_icon2:
                    showEndDatePicker();
                    break;
                //showing search bar
                case R.id.search_btn:
                    // Only shows the bar; the filtering itself is done by the watcher that
                    // setupResultList attaches to searchField.
                    searchBar.setVisibility(View.VISIBLE);
                    break;
                //exit search
                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    // A failure to hide the keyboard is ignored, so the bar still closes and the
                    // field is still reset.
                    try {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                        //Do nothing
                    }
                    // The mode goes back to hidden so the keyboard stays down. Clearing
                    // searchField next fires its text watchers, once a result list exists, and
                    // these filter with an empty string.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    //reset edittext
                    searchField.setText("");
                    break;
                //searching from element list
                case R.id.icon_search:
                    try {
                        // Runs the same checks and first-page request as pull-to-refresh; the
                        // keyboard is hidden whether or not validation passed.
                        if (validateStartDate() && validateEndDate() && validateUserSelected()) {
                            sendRequest(
                                    AppConfig.zeroText,
                                    AppConfig.pageSizeText,
                                    startDateField.getText().toString().trim(),
                                    endDateField.getText().toString().trim(),
                                    selectedStatus, AppConfig.enabledFlag);
                        }

                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Kept in its own try so that a failure in the request or keyboard step above
                    // does not skip resetting the soft input mode.
                    try {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        ErrorLogger.log(TAG);
                        ErrorLogger.log(e);
                        e.printStackTrace();
                    }

                    break;
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the spinner adapter from AppData.users with the placeholder first; for example,
     * three users give [placeholder, name1, name2, name3]. Called from onCreate and again on a
     * "DOWNUSER" result.
     */
    public final void populateUserSpinner() {
        try {
            ArrayAdapter<String> arrayAdapter;

            // populate the spinner
            if (AppData.users != null && AppData.users.size() > 0) {
                userNames = new ArrayList<>();

                userNames.add(0, defaultUser);

                // sequence always equals i + 1, so each name goes right after the placeholder, in
                // the same order as in AppData.users.
                int sequence = 1;

                for (int i = 0; i < AppData.users.size(); i++) {
                    userNames.add(sequence, AppData.users.get(i).getName());
                    sequence++;
                }

                arrayAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, userNames);

                arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                statusSpinner.setAdapter(arrayAdapter);

            } else {
                // With no users the spinner holds just the placeholder, so validateUserSelected
                // blocks every search.
                userNames = new ArrayList<>();
                userNames.add(0, defaultUser);

                arrayAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, userNames);

                arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                statusSpinner.setAdapter(arrayAdapter);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Response listener
     */
    @Override
    public void onTransaction(Transaction response) {
    }

    /**
     * Request result listener
     */
    @Override
    public void onResult(String original, String message) {

        // The progress and refresh indicators are cleared first, so every outcome, including an
        // error dialog, leaves the screen idle.
        try {
            dismissProgress();

            refreshLayout.setRefreshing(false);

            //load users for the username
            if (original.equals("DOWNUSER")) {
                populateUserSpinner();
            } else if (original.equals("DOWN")) {//load the response of the requests for the username
                setupResultList();
            } else {
                // "ELSE" and "ERROR" show the text supplied in message; any other tag gets the
                // generic server string.
                if (original.equals("ELSE")) {
                    MessageDialog networkError = new MessageDialog(DownActivity.this, 3);
                    networkError.setTitleText(getString(R.string.oops));
                    networkError.setContentText(message);

                    networkError.show();
                } else if (original.equals("ERROR")) {
                    MessageDialog networkError = new MessageDialog(DownActivity.this, 3);
                    networkError.setTitleText(getString(R.string.oops));
                    networkError.setContentText(message);

                    networkError.show();
                } else {
                    // server has a problem
                    MessageDialog networkError = new MessageDialog(DownActivity.this, 3);
                    networkError.setTitleText(getString(R.string.oops));
                    networkError.setContentText(getString(R.string.server));
                    networkError.show();
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * When we get the response from the request we setup the fields
     */
    public void setupResultList() {
        try {
            // Later search and refresh calls pass this flag as the progress argument, so once a
            // list has been built they show the progress dialog.
            AppConfig.enabledFlag = true;
            RecyclerView listView = (RecyclerView) findViewById(R.id.activity_listview);

            // The adapter receives the current date texts and selectedStatus along with the rows
            // in AppData.downlineTransactions.
            listAdapter = new TransactionAdapter(DownActivity.this,
                    AppData.downlineTransactions,
                    errorListener,
                    startDateField.getText().toString().trim(),
                    endDateField.getText().toString().trim(),
                    selectedStatus);

            listView.setHasFixedSize(true);
            listView.setLayoutManager(new LinearLayoutManager(context));
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.setAdapter(listAdapter);

            // Both handlers are empty, so taps on rows do nothing here; each call of this method
            // adds another such listener to the view.
            listView.addOnItemTouchListener(new RecyclerItemClickListener(context, listView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                }

                @Override
                public void onLongItemClick(View view, int i) {
                }
            }));

            // Each call adds another watcher. Every one calls filter on listAdapter as it stands
            // when the text changes, so the newest adapter is filtered.
            searchField = (EditText) findViewById(R.id.search_field);

            //when search enter text
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // The text is lower-cased with the default locale before it is handed to the
                    // adapter.
                    listAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Show the date picker
     */
    public final void showStartDatePicker() {
        try {

            // Opens at the last date chosen in this picker, or at today before any choice; typing
            // in the field does not move it.
            startDatePicker = new DatePickerDialog(DownActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    // set selected date into text view
                    Date date = new Date((monthOfYear + 1) + "/" + (dayOfMonth) + "/" + year);
                    // The Date above is parsed from month/day/year text, so the zero-based picker
                    // month is shifted by one: picker month 2 becomes the leading 3 for March.
                    // That date is then reformatted with dateFormatDmy.
                    startDateField.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(date));
                    startDateField.setSelection(startDateField.getText().length());
                    // Storing the raw picker values lets the next showStartDatePicker open on this
                    // date.
                    startYear = year;
                    startMonth = monthOfYear;
                    startDay = dayOfMonth;
                }
            }, startYear, startMonth, startDay);

            // show
            startDatePicker.show();
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Show the date picker
     */
    public final void showEndDatePicker() {
        try {
            // Mirrors showStartDatePicker for the end date and keeps its own endYear, endMonth and
            // endDay.
            endDatePicker = new DatePickerDialog(DownActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    // set selected date into text view
                    Date date = new Date((monthOfYear + 1) + "/" + (dayOfMonth) + "/" + year);
                    // Same month/day/year shift as the start picker, then formatted with
                    // dateFormatDmy.
                    endDateField.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(date));
                    endDateField.setSelection(endDateField.getText().length());
                    endYear = year;
                    endMonth = monthOfYear;
                    endDay = dayOfMonth;
                }
            }, endYear, endMonth, endDay);
            endDatePicker.show();
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Show the progress
     */
    public final void showProgress() {
        // The isShowing check avoids a second show call while the dialog is already up.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismiss the progress
     */
    public final void dismissProgress() {
        // Does nothing when the dialog isn't showing, so onResult can call it after requests sent
        // without progress.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Validate the date
     */
    public final boolean validateStartDate() {
        // Fails on empty text or on text that NetworkUtils.DateValidator rejects. A failure turns
        // the text red and focuses the field with the keyboard; a pass turns it black again.
        if (startDateField.getText().toString().trim().length() < 1 ||
                !NetworkUtils.DateValidator.isValid(startDateField.getText().toString().trim())) {

            // show error on layout
            startDateField.setTextColor(Color.RED);
            focusAndShowKeyboard(startDateField);

            return false;
        } else {
            startDateField.setTextColor(Color.BLACK);
        }

        return true;
    }

    /**
     * Validate the date
     */
    public final boolean validateEndDate() {
        // Same rule as validateStartDate, applied to the end date field.
        if (endDateField.getText().toString().trim().length() < 1 ||
                !NetworkUtils.DateValidator.isValid(endDateField.getText().toString().trim())) {

            // show error on layout
            endDateField.setTextColor(Color.RED);
            focusAndShowKeyboard(endDateField);

            return false;
        } else {
            endDateField.setTextColor(Color.BLACK);
        }

        return true;
    }

    /**
     * Verifying if user is selected
     */
    public final boolean validateUserSelected() {
        try {
            // Compares with a literal matching defaultUser. The error dialog is shown from here,
            // so callers only need the boolean.
            if (selectedUser.equals("--Select User--")) {

                MessageDialog networkError = new MessageDialog(context, 3);
                networkError.setTitleText(context.getResources().getString(R.string.oops));
                networkError.setContentText(context.getResources().getString(R.string.select_user));
                networkError.show();

                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();

            // Any exception counts as no user selected, so the search is not sent.
            return false;
        }
    }

    /**
     * Watch for changes in text fields
     */
    public class DateFieldWatcher implements TextWatcher {
        /**
         * The field this watcher was created for; its id picks which validator runs.
         */
        public View view;
        public DateFieldWatcher(View view) {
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
            // Runs after each edit, so the field's color follows its validity as the user types.
            // An invalid value also refocuses the field and asks for the keyboard.
            try {
                switch (view.getId()) {
                    case R.id.inputDate1:
                        validateStartDate();
                        break;
                    case R.id.inputDate2:
                        validateEndDate();
                        break;
                }
            } catch (Exception e) {
                ErrorLogger.log(TAG);
                ErrorLogger.log(e);
                e.printStackTrace();
            }
        }
    }
}
