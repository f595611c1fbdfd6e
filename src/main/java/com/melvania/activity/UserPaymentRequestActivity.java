/*
 * Shows the signed-in user's payment requests in a searchable, pull-to-refresh list. onCreate
 * wires the views and calls fetchRequests, which, when online, sends the session API token and a
 * format field to the payment-requests URL through PaymentRequestFetcher, with this activity as
 * the listener. Results arrive in onResult, which stops both progress indicators and then either
 * rebuilds the RecyclerView from the shared AppData.requests list or shows an alert. The static
 * AppConfig.enabledFlag is shared state: populateList sets it to true, and the initial load and
 * onRefresh pass it to fetchRequests, where it decides whether the blocking progress dialog
 * appears.
 */
package com.melvania.activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import android.app.ProgressDialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvania.R;
import com.crashlytics.android.Crashlytics;

import adapter.RequestAdapter;
import config.AppConfig;
import config.NetworkUtils;
import app.core.data.AppData;
import app.core.listener.RecyclerItemClickListener;
import app.core.listener.RefreshListener;
import app.listener.ResponseListener;
import app.api.PaymentRequestFetcher;
import app.session.SessionStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own ResponseListener for network results and as the RefreshListener handed to
 * RequestAdapter, so a refresh request from the adapter leads back to fetchRequests.
 */
public class UserPaymentRequestActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener,
        RefreshListener {
    public static final String TAG = UserPaymentRequestActivity.class.getSimpleName();
    public android.content.Context context;
    public ProgressDialog progressDialog;
    public androidx.appcompat.widget.Toolbar toolbar;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Set to this activity in onCreate and passed to PaymentRequestFetcher, so responses come back
     * to onResult.
     */
    public ResponseListener responseListener;
    /**
     * Also this activity; it is given to each RequestAdapter built in populateList.
     */
    public RefreshListener errorListener;
    public android.widget.LinearLayout searchBar;
    public android.widget.EditText searchField;
    public RequestAdapter adapter;
    public SessionStore session;

    /**
     * Only dismisses when showing, so repeated calls are harmless; progressDialog must already be
     * created in onCreate.
     */
    public final void dismissProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Skips show() when the dialog is already visible, so overlapping fetches do not stack
     * dialogs.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public void onResult(java.lang.String s, java.lang.String s1) {
        try {
            // Both indicators are cleared before branching, so no result code leaves a spinner
            // running.
            dismissProgress();
            swipeRefresh.setRefreshing(false);
            if ((s.equals("REQ"))) {
                populateList();
            } else if ((s.equals("ERROR"))) {
                // For "ERROR" the text from the response is shown as the alert body without
                // change.
                final SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(s1);
                messageDialog.show();
            } else if ((s.equals("ELSE"))) {
                populateList();
            } else {
                // Any code other than the three known ones gets the generic server message instead
                // of s1.
                final SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.server));
                messageDialog.show();
            }
        } catch (java.lang.Exception _ee) {
            // Exceptions, including a null code in s, are logged with TAG and not rethrown, so the
            // screen stays open.
            Crashlytics.log(TAG);
            Crashlytics.logException(_ee);
            _ee.printStackTrace();
        }

    }

    @Override
    public void onRefresh(java.lang.String exchange, java.lang.String s1, java.lang.String s2) {
        // The three arguments are ignored; a refresh always reloads the whole list using the
        // current shared flag.
        fetchRequests(AppConfig.enabledFlag);
    }

    @Override
    public void onCreate(android.os.Bundle savedinstanceState) {
        // Set before super.onCreate, so the keyboard stays closed when the screen opens, even
        // though the layout has a text field.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedinstanceState);
        setContentView(R.layout.activity_user_requestlist);

        context = this;
        errorListener = this;
        responseListener = this;

        session = new SessionStore(getApplicationContext());
        androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator);
        swipeRefresh = findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.user_payment_req));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                onBackPressed();
            }
        });
        // Both the open-search and close-search buttons are handled in onClick by view id.
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = findViewById(R.id.search_bar);
        searchField = findViewById(R.id.search_field);
        // The dialog must exist before fetchRequests on the next lines, because fetchRequests may
        // call showProgress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // The first load uses the static flag, so whether a dialog appears depends on whether
        // populateList has already run in this process.
        fetchRequests(AppConfig.enabledFlag);
        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh passes AppConfig.disabledFlag instead, so the progress
                    // dialog appears only if that flag is true.
                    fetchRequests(AppConfig.disabledFlag);
                }
            });
        } catch (java.lang.Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Each call builds a new RequestAdapter over AppData.requests and sets it on the RecyclerView,
     * so the list shows whatever the latest fetch stored there.
     */
    public void populateList() {
        try {
            // From here on, loads that pass enabledFlag show the progress dialog.
            AppConfig.enabledFlag = true;
            //Init Payment Request Info
            androidx.recyclerview.widget.RecyclerView recyclerview = findViewById(R.id.activity_listview);
            adapter = new RequestAdapter(this, AppData.requests, this.errorListener);
            recyclerview.setHasFixedSize(true);
            androidx.recyclerview.widget.RecyclerView.LayoutManager layoutmanager = new androidx.recyclerview.widget.LinearLayoutManager(context);
            recyclerview.setLayoutManager(layoutmanager);
            recyclerview.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            recyclerview.setAdapter(adapter);
            // Taps and long presses on items are registered but do nothing.
            recyclerview.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerview, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(android.view.View view, int pos) {

                }

                @Override
                public void onItemLongClick(android.view.View view, int position) {

                }
            }));
            searchField = findViewById(R.id.search_field);
            searchField.addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void afterTextChanged(android.text.Editable editable) {
                    // Filters on each edit using the lowercased query in the default locale;
                    // typing "ABC" filters with "abc".
                    adapter.filter(searchField.getText().toString().toLowerCase(java.util.Locale.getDefault()));
                }

                @Override
                public void beforeTextChanged(java.lang.CharSequence charsequence, int i, int j, int k) {
                }

                @Override
                public void onTextChanged(java.lang.CharSequence charsequence, int i, int j, int k) {
                }
            });
        } catch (java.lang.Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(android.view.View v) {
        try {
            switch (v.getId()) {
                case R.id.search_btn:
                    // Opening only reveals the bar; the field keeps its earlier text, which the
                    // close button clears.
                    searchBar.setVisibility(android.view.View.VISIBLE);
                    break;
                case R.id.search_x:
                    searchBar.setVisibility(android.view.View.GONE);
                    try {
                        // Any failure while hiding the keyboard is ignored, so closing the bar
                        // still goes on.
                        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (java.lang.Exception e) {
                    }
                    UserPaymentRequestActivity.this.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Clearing the field fires the text watcher, which calls the adapter filter
                    // with an empty query.
                    searchField.setText("");
                    break;
            }
        } catch (java.lang.Exception ex) {
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }

    }

    /**
     * status chooses whether to show the blocking progress dialog; the swipe spinner is managed
     * separately.
     */
    public void fetchRequests(boolean status) {
        try {
            // When offline, no request is sent; the swipe spinner is stopped and a network alert
            // is shown instead.
            if ((NetworkUtils.connectivityChecker.isOnline(context))) {
                if (status) {
                    progressDialog.setMessage(AppConfig.pleaseWaitText);
                    showProgress();
                }
                // The request body holds only the user's API token from SessionStore and the
                // format key set to AppConfig.jsonKey.
                Map<String, String> segmentmap = new HashMap<>();
                segmentmap.put(AppConfig.apiTokenKey, session.getUserApiToken());
                segmentmap.put(AppConfig.formatKey, AppConfig.jsonKey);
                // The answer is delivered to responseListener, which is this activity's onResult.
                PaymentRequestFetcher.getInstance(context).sendRequest(responseListener, AppConfig.paymentRequestsUrl, segmentmap);
            } else {
                swipeRefresh.setRefreshing(false);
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
}
