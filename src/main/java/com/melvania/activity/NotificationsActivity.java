/*
 * Lists the signed-in user's notifications and lets the user clear them. A load starts in
 * onCreate, on pull-to-refresh and when onRefresh is called through the adapter, which is given
 * this activity as its RefreshListener. Each of these paths first checks the session token and
 * login state, and shows a toast instead when the check fails. loadNotifications and
 * clearNotifications post through different API classes, but both report to onResult: ND redraws
 * from the shared AppData.notificationList, SUCCESS starts another load, and any other tag shows
 * the message in a dialog. The swipe layout's spinner serves as the progress indicator: it is set
 * when a request starts and cleared when a reply arrives.
 */
package com.melvania.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.melvania.R;

import app.session.SessionStore;
import app.api.NotificationApi;
import app.api.StatusApi;
import app.messages.ui.MessageAdapter;
import config.AppConfig;
import config.NetworkUtils;
import com.crashlytics.android.Crashlytics;
import app.core.listener.RecyclerItemClickListener;
import app.core.listener.RefreshListener;
import app.listener.ResponseListener;
import app.core.data.AppData;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class NotificationsActivity extends AppCompatActivity implements View.OnClickListener,
        ResponseListener, RefreshListener {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static final String TAG = NotificationsActivity.class.getSimpleName();
    public Toolbar toolbar;
    /**
     * Holds this activity and is handed to MessageAdapter. Calls to its onRefresh reload the
     * notifications.
     */
    public RefreshListener itemClickListener;
    public SwipeRefreshLayout swipeRefreshLayout;
    public Context context;
    public SessionStore session;
    public ResponseListener responseListener;
    /**
     * Replaced by a new MessageAdapter on every ND result rather than updated in place.
     */
    public MessageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        context = this;
        responseListener = this;
        itemClickListener = this;
        session = new SessionStore(getApplicationContext());
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        // While refreshing, the spinner cycles through the three listed colours.
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.notificationsTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            // Loading is skipped, and a generic toast shown, when there is no token, the token
            // equals the compared sentinel, or the stored login state is logout. Because
            // getUserLogin is dereferenced, a null login state throws into the catch below, which
            // in onCreate also skips installing the refresh listener.
            if (session.getUserApiToken() == null || session.getUserApiToken().equals("0") || session.getUserLogin().equals("logout")) {

                Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
            } else {
                loadNotifications();
            }


            // Pull-to-refresh repeats the same session check and reload. The layout keeps its
            // spinner until onResult or the offline branch clears it.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    if (session.getUserApiToken() == null || session.getUserApiToken().equals("0") || session.getUserLogin().equals("logout")) {

                        Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
                    } else {
                        loadNotifications();
                    }

                }
            });

        } catch (Exception e) {

            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }


        findViewById(R.id.btn_clear).setOnClickListener(this);

    }

    @Override
    public void onResult(String TAGS, String msg) {

        try {

            // The spinner is cleared first, whatever the tag, so it never keeps spinning after a
            // reply.
            swipeRefreshLayout.setRefreshing(false);

            // ND redraws from AppData.notificationList. SUCCESS starts another load instead of
            // redrawing. Every other tag, including FAILED and ERROR, shows msg in a dialog.
            if (TAGS.equals("ND")) {
                showNotificationList();
            } else if (TAGS.equals("SUCCESS")) {
                if (session.getUserApiToken() == null || session.getUserApiToken().equals("00") || session.getUserLogin().equals("logout")) {

                    Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
                } else {
                    loadNotifications();
                }
            } else {
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(msg);
                messageDialog.show();
            }

        } catch (Exception e) {

            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();

        }

    }

    @Override
    public void onRefresh(String tag, String msg, String status) {

        try {

            if (session.getUserApiToken() == null || session.getUserApiToken().equals("00") || session.getUserLogin().equals("logout")) {

                Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
            } else {
                loadNotifications();
            }

        } catch (Exception e) {

            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }


    /**
     * Posts the token, the id key and the format to clearNotificationsUrl through StatusApi. The
     * spinner shows while waiting. When offline it is turned off and a warning dialog appears
     * instead.
     */
    public final void clearNotifications() {
        try {

            if (NetworkUtils.ConnectivityChecker.isConnected(getApplicationContext())) {
                swipeRefreshLayout.setRefreshing(true);

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.idKey, "");
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                StatusApi.getInstance(getApplicationContext()).requestStatus(responseListener, AppConfig.clearNotificationsUrl, params);


            } else {
                swipeRefreshLayout.setRefreshing(false);
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (Exception e) {

            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();

        }
    }

    /**
     * Sends only the token and the format. This method never touches the RecyclerView; the reply
     * reaches onResult, which decides whether to redraw.
     */
    public final void loadNotifications() {

        try {

            if (NetworkUtils.ConnectivityChecker.isConnected(getApplicationContext())) {
                swipeRefreshLayout.setRefreshing(true);

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                NotificationApi.getInstance(getApplicationContext()).requestNotifications(responseListener, AppConfig.notificationsUrl, params);

            } else {
                swipeRefreshLayout.setRefreshing(false);
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
            }

        } catch (Exception e) {

            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }


    }

    public void showNotificationList() {

        try {

            // Sets the shared static AppConfig.enabledFlag each time the list is drawn.
            AppConfig.enabledFlag = true;
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);

            // An empty list shows the bell drawable as the RecyclerView background, and a
            // non-empty one shows gray. For example, zero items gives the bell.
            if (AppData.notificationList.size() > 0) {
                recyclerView.setBackgroundResource(R.color.gray);
            } else {
                recyclerView.setBackgroundResource(R.drawable.ic_bell);
            }

            // A new adapter, layout manager and item animator are set on every call, replacing the
            // previous ones.
            adapter = new MessageAdapter(this, AppData.notificationList, itemClickListener);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            // Each call adds another touch listener. Both callbacks are empty, so taps and long
            // presses on rows do nothing here.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {


                @Override
                public void onItemClick(View view, int position) {
                }


                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));


        } catch (Exception e) {

            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {


        try {

            // Only the clear button is handled, and only after the same session check used for
            // loading.
            switch (v.getId()) {


                case R.id.btn_clear:

                    if (session.getUserApiToken() == null || session.getUserApiToken().equals("00") || session.getUserLogin().equals("logout")) {

                        Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
                    } else {

                        clearNotifications();

                    }

                    break;


            }

        } catch (Exception e) {


            e.printStackTrace();

            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }


    }

}
