/*
 * Lets the user look up transactions by a typed value and browse the results in a list that can be
 * filtered locally. A tap on the search button validates the field, and searchTransactions posts
 * the session token and the value through TransactionApi with this activity as listener. The reply
 * comes back through onResult, which first closes the progress dialog and, for the "TRANS" tag,
 * calls setupList to bind the shared AppData.transactionList to a fresh adapter. A separate search
 * bar, shown and hidden by its own buttons, narrows the bound list as the user types.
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

import adapter.TransactionAdapter2;
import app.api.TransactionApi;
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

public class TransactionActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    private static final String TAG = TransactionActivity.class.getSimpleName();

    /**
     * Called by the API layer with a tag naming the outcome. "TRANS" rebuilds the list from
     * AppData.transactionList, and "ELSE" and "ERROR" show the passed message as is. Any other tag
     * shows the generic server text and ignores the message. A null tag throws inside the try and
     * is only logged.
     */
    @Override
    public void onResult(String tag, String message) {
        try {
            // Closed before branching so the dialog does not stay up after a reply, whatever the
            // tag.
            hideProgress();

            if (tag.equals("TRANS")) {

                setupList();

            }else if (tag.equals("ELSE")) {
                MessageDialog errDialog = new MessageDialog(context, 3);
                errDialog.setTitleText(getString(R.string.oops));
                errDialog.setContentText(message);
                errDialog.show();

            }else  if (tag.equals("ERROR")) {
                MessageDialog errDialog = new MessageDialog(context, 3);
                errDialog.setTitleText(getString(R.string.oops));
                errDialog.setContentText(message);
                errDialog.show();

            }else {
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

    /**
     * Both hold this activity; listener is the object the API call reports back to through
     * onResult.
     */
    private Context context;
    private ResponseListener listener;
    /**
     * Made non-cancelable in onCreate, so the back key cannot close it; only hideProgress, reached
     * from onResult, dismisses it.
     */
    private ProgressDialog pdia;
    private SessionStore session;
    /**
     * tranSearchEditText holds the value sent to the server, while searchEditText filters the list
     * already loaded.
     */
    private EditText tranSearchEditText;
    private EditText searchEditText;
    private Toolbar toolbar;
    LinearLayout searchBar;
    /**
     * Replaced on each setupList call; the text watcher reads this field when the text changes, so
     * filtering acts on the latest adapter.
     */
    private TransactionAdapter2 t_adpter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens, even though the layout holds text
        // fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_transaction);
        context = this;
        listener = this;
        session = new SessionStore(context);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.transactionSearchTitle);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                onBackPressed();
            }
        });

        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);

        searchBar= (LinearLayout) findViewById(R.id.search_bar);
        
        searchEditText= (EditText) findViewById(R.id.search_field);

        tranSearchEditText= (EditText) findViewById(R.id.search_trans);
        pdia = new ProgressDialog(this);
        pdia.setCancelable(false);

        findViewById(R.id.search_btn1).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.search_btn:
                    // Only reveals the filter bar; nothing is loaded here.
                    searchBar.setVisibility(View.VISIBLE);
                    break;
                case R.id.search_x:
                    // Hiding the bar also drops the filter: clearing searchEditText below fires
                    // the watcher added in setupList with an empty string, if a list has been set
                    // up.
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    searchEditText.setText("");
                    break;
                case R.id.search_btn1:
                    try {
                        if (validateSearch()) {
                            // The trimmed text is passed before the field is cleared on the next
                            // line, so clearing it does not affect the request.
                            searchTransactions(tranSearchEditText.getText().toString().trim());
                            tranSearchEditText.setText("");
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // getCurrentFocus can be null when no view has focus; the exception
                            // then lands in the catch below after the request has already been
                            // sent.
                            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        // Runs whether or not validation passed, so the keyboard mode is reset in
                        // both cases.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        // The nested try keeps a failure while clearing the field from reaching
                        // the outer handler.
                        try {
                            tranSearchEditText.setText("");
                            Crashlytics.log(TAG);
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }catch (Exception e1){
                            Crashlytics.log(TAG);
                            Crashlytics.logException(e1);
                            e1.printStackTrace();
                        }
                    }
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
            // Example: "  " trims to length 0 and shows the enter_trans_search message, while "A1"
            // passes. An exception also counts as invalid.
            if (tranSearchEditText.getText().toString().trim().length() < 1) {

                MessageDialog errDialog = new MessageDialog(context, 3);
                errDialog.setTitleText(getString(R.string.oops));
                errDialog.setContentText(getString(R.string.enter_trans_search));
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

    private void searchTransactions(final String tranSearch) {
        try {
            // Without a network no request is made, and the user sees the network_conn message
            // instead of the progress dialog.
            if (NetworkUtils.instance.isNetworkAvailable(context)) {
                pdia.setMessage(AppConfig.pleaseWaitText);
                showProgress();

                // Three form fields: the stored API token, the search value under mnKey, and
                // formatKey set to jsonKey.
                final Map<String, String> tranSearchMap = new HashMap<>();
                tranSearchMap.put(AppConfig.apiTokenKey, session.getUserApiToken());
                tranSearchMap.put(AppConfig.mnKey, tranSearch);
                tranSearchMap.put(AppConfig.formatKey, AppConfig.jsonKey);

                TransactionApi api = TransactionApi.getInstance(context);
                // Asynchronous; the result arrives later through onResult on listener, which also
                // closes the dialog opened above.
                api.requestTransactions(listener, AppConfig.tranSearchUrl, tranSearchMap);
            } else {
                MessageDialog dialogDate = new MessageDialog(context, 3);
                dialogDate.setTitleText(getString(R.string.oops));
                dialogDate.setContentText(getString(R.string.network_conn));
                dialogDate.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    void setupList() {
        try {
            // Shared static flag; UserListActivity reads it in onCreate to decide whether its
            // first load shows a progress dialog.
            AppConfig.enabledFlag = true;
            RecyclerView recycler = (RecyclerView) findViewById(R.id.activity_listview);
            // Binds the shared AppData.transactionList, so the list shows whatever the last
            // request stored there.
            t_adpter = new TransactionAdapter2(context, AppData.transactionList);

            recycler.setHasFixedSize(true);
            recycler.setLayoutManager(new LinearLayoutManager(context));


            recycler.setItemAnimator(new DefaultItemAnimator());
            recycler.setAdapter(t_adpter);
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
                    // Lowercased with the default locale before filtering, so "ABC" becomes "abc";
                    // how rows match is decided in TransactionAdapter2.filter.
                    String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                    t_adpter.filter(text);
                }
            });
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
