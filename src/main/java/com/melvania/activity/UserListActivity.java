/*
 * Lists user accounts of one role, chosen by the role extra in the launching intent, and supports
 * both a server search by user name and local filtering of the loaded list. onCreate reads the
 * role, sets the toolbar title from it and starts loadUsers, which posts the token and role
 * through UserApi; pull-to-refresh repeats that load without the progress dialog. A name search
 * goes through searchUsers and AccountListLoader instead. Each reply reaches onResult, which stops
 * both progress indicators and, for the "USER" tag, rebuilds the list from the shared
 * AppData.accounts in setupList.
 */
package com.melvania.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.core.adapter.UserAdapter;
import app.api.AccountListLoader;
import com.core.api.UserApi;
import config.AppConfig;
import config.NetworkUtils;
import app.core.data.AppData;
import app.core.listener.RecyclerItemClickListener;
import app.listener.ResponseListener;
import app.session.SessionStore;
import com.crashlytics.android.Crashlytics;
import com.melvania.R;

import dialog.MessageDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserListActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    private static final String TAG = UserListActivity.class.getSimpleName();

    /**
     * "USER" rebuilds the list, "ELSE" and "ERROR" show the passed message, and any other tag
     * shows the generic server text. A null tag throws inside the try and is only logged.
     */
    @Override
    public void onResult(String tag, String message) {
        try {
            hideProgress();
            // Stops the pull-to-refresh spinner as well, because a refresh-started load shows no
            // dialog and its spinner would otherwise keep running.
            swipeRefresh.setRefreshing(false);

            if (tag.equals("USER")) {

                setupList();

            } else if (tag.equals("ELSE")) {
                MessageDialog errDialog = new MessageDialog(context, 3);
                errDialog.setTitleText(getString(R.string.oops));
                errDialog.setContentText(message);
                errDialog.show();

            } else if (tag.equals("ERROR")) {
                MessageDialog errDialog = new MessageDialog(context, 3);
                errDialog.setTitleText(getString(R.string.oops));
                errDialog.setContentText(message);
                errDialog.show();

            } else {
                MessageDialog errDialog = new MessageDialog(context, 3);
                errDialog.setTitleText(getString(R.string.oops));
                errDialog.setContentText(getString(R.string.server));
                errDialog.show();

            }

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private Context context;
    private ResponseListener listener;
    private ProgressDialog pdia;
    private SessionStore session;
    private EditText searchEditText;
    private EditText userNameField;
    private Toolbar toolbar;
    /**
     * Its spinner is started by the pull gesture and stopped only in onResult or when loadUsers
     * finds no network.
     */
    private SwipeRefreshLayout swipeRefresh;
    LinearLayout searchBar;
    /**
     * Role sent to the server and used for the title when the intent carries no extras.
     */
    private String userType = "Vendor";
    private UserAdapter userAdpter;
    private RecyclerView recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_user);
        context = this;
        listener = this;
        session = new SessionStore(getApplicationContext());

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        session = new SessionStore(getApplicationContext());
        try {

            Bundle extras = getIntent().getExtras();
            if (extras != null) {

                // Overrides the default with the intent's role; the value chooses the toolbar
                // title and is also sent as the roleKey form field.
                userType = (String) extras.get(AppConfig.roleKey);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Maps role to title: "Vendor" to user_list_D, "Dealer" to user_list_S, "MDealer" to
        // user_list_MD, and any other role to user_list_V.
        if (userType.equals("Vendor")) {
            toolbar.setTitle(getResources().getString(R.string.user_list_D));
        } else if(userType.equals("Dealer")) {
            toolbar.setTitle(getResources().getString(R.string.user_list_S));
        } else if(userType.equals("MDealer")){
            toolbar.setTitle(getResources().getString(R.string.user_list_MD));
        }else{
            toolbar.setTitle(getResources().getString(R.string.user_list_V));
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);

        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchEditText = (EditText) findViewById(R.id.search_field);
        pdia = new ProgressDialog(this);
        pdia.setCancelable(false);
        String pageSize = AppConfig.pageSizeText;
        String startIndex = AppConfig.zeroText;
        // The first load shows the progress dialog only when AppConfig.enabledFlag is set;
        // setupList here and in TransactionActivity sets it to true.
        boolean showProgress = AppConfig.enabledFlag;

        loadUsers(pageSize, startIndex, showProgress);

        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Passes disabledFlag because the swipe layout already shows its own spinner
                    // during a refresh.
                    loadUsers(AppConfig.pageSizeText, AppConfig.zeroText, AppConfig.disabledFlag);
                }
            });
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        userNameField = (EditText) findViewById(R.id.user_name);
        findViewById(R.id.search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.search:
                    try {
                        if (validateSearch()) {
                            // The true flag makes the search show the progress dialog; the field
                            // is cleared only after its text has been passed.
                            searchUsers(userNameField.getText().toString().trim(), null, true);
                            userNameField.setText("");
                        }
                        // Outside the validation check, so the keyboard closes even when the field
                        // was empty.
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.search_btn:
                    searchBar.setVisibility(View.VISIBLE);
                    break;
                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clearing the filter field passes an empty string to the watcher from
                    // setupList, if the list has been built.
                    searchEditText.setText("");
                    break;


            }

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private boolean validateSearch() {
        try {
            // Example: " " trims to length 0 and is rejected with the username_name message; an
            // exception also returns false.
            if (userNameField.getText().toString().trim().length() < 1) {

                MessageDialog errDialog = new MessageDialog(context, 3);
                errDialog.setTitleText(context.getResources().getString(R.string.oops));
                errDialog.setContentText(context.getResources().getString(R.string.username_name));
                errDialog.show();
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


    /**
     * Guarded by isShowing, so repeated calls neither reopen an open dialog nor dismiss a closed
     * one.
     */
    private void showProgress() {
        if (!pdia.isShowing()) {
            pdia.show();
        }
    }

    private void hideProgress() {
        if (pdia.isShowing()) {
            pdia.dismiss();
        }
    }

    /**
     * The request carries only the token, the role and the format; loading decides whether the
     * progress dialog appears.
     */
    private void loadUsers(String pageSize, String pageNumber, boolean loading) {
        try {
            if (NetworkUtils.instance.isNetworkAvailable(getApplicationContext())) {
                if (loading) {
                    pdia.setMessage(AppConfig.pleaseWaitText);
                    showProgress();
                }

                final Map<String, String> usersMap = new HashMap<>();
                usersMap.put(AppConfig.apiTokenKey, session.getUserApiToken());
                usersMap.put(AppConfig.roleKey, userType);
                usersMap.put(AppConfig.formatKey, AppConfig.jsonKey);

                UserApi api = UserApi.getInstance(getApplicationContext());
                api.requestUsers(listener, AppConfig.usersUrl, usersMap);

            } else {
                // No request was sent, so onResult will not run; the swipe spinner is stopped here
                // instead.
                swipeRefresh.setRefreshing(false);
                MessageDialog errDialog = new MessageDialog(context, 3);
                errDialog.setTitleText(getString(R.string.oops));
                errDialog.setContentText(getString(R.string.network_conn));
                errDialog.show();
            }

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the trimmed name under inputKey to searchUserUrl through AccountListLoader; the reply
     * goes to the same onResult as a normal load.
     */
    private void searchUsers(String text, String s, boolean loading) {
        try {
            if (NetworkUtils.instance.isNetworkAvailable(getApplicationContext())) {
                if (loading) {
                    pdia.setMessage(AppConfig.pleaseWaitText);
                    showProgress();
                }

                // Unlike loadUsers, no role is sent, only the token, the name and the format.
                final Map<String, String> searchMap = new HashMap<>();
                searchMap.put(AppConfig.apiTokenKey, session.getUserApiToken());
                searchMap.put(AppConfig.inputKey, text);
                searchMap.put(AppConfig.formatKey, AppConfig.jsonKey);

                AccountListLoader accountListLoader = AccountListLoader.getInstance(getApplicationContext());
                accountListLoader.fetchAccounts(listener, AppConfig.searchUserUrl, searchMap);

            } else {
                MessageDialog dialog = new MessageDialog(context, 3);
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

    void setupList() {
        try {
            // Set true after each list build; onCreate of this screen reads it to decide whether
            // the first load shows a dialog.
            AppConfig.enabledFlag = true;
            recycler = (RecyclerView) findViewById(R.id.activity_listview);
            // Binds the shared AppData.accounts, so the list shows whatever the last load or
            // search stored there.
            userAdpter = new UserAdapter(this, AppData.accounts, null);



            recycler.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            recycler.setLayoutManager(linearLayoutManager);
            recycler.setItemAnimator(new DefaultItemAnimator());
            recycler.setAdapter(userAdpter);
            // Both click handlers are empty, so taps and long presses on rows do nothing.
            recycler.addOnItemTouchListener(new RecyclerItemClickListener(context, recycler, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));

            searchEditText = (EditText) findViewById(R.id.search_field);
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Lowercased with the default locale before filtering; UserAdapter.filter
                    // decides which rows match.
                    String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                    userAdpter.filter(text);
                }
            });
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
