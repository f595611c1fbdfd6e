package app.addbeneficiary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import b.k.a.d_2;

import com.app.common.AppData;
import app.session.SessionStore;
import com.app.listener.ResponseListener;
import com.app.listener.SessionListener;
import app.data.holder.DataHolder;
import app.eko.adapter.TransactionAdapter;
import app.network.handler.TransactionListHandler;
import config.AppConfig;
import config.NetworkUtils;
import com.melvania.R;
import d.d.a.a_2;
import l.c_2;

import java.util.HashMap;
import java.util.Map;

public class TransactionsFragment extends d_2 implements ResponseListener, SessionListener {
    public static final String TAG = TransactionsFragment.class.getSimpleName();
    public SwipeRefreshLayout refreshLayout;
    public SessionStore session;
    public TransactionAdapter adapter;
    public SessionListener listener;
    public RecyclerView recyclerView;
    public View rootView;
    public Activity activity = null;
    public ResponseListener responseListener;


    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        rootView = inflater.inflate(R.layout.fragment_alltran, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
        refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);

        adapter = new TransactionAdapter(e(), DataHolder.transactions);
        recyclerView.setAdapter(adapter);

        try {
            loadTransactions();

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadTransactions();

                }
            });
        } catch (Exception it) {
            refreshLayout.setRefreshing(false);
            it.printStackTrace();
        }

        return rootView;

    }

    // Keeps the attached activity for dialogs and requests.
    @Override
    public void a(Context context) {
        super.a(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onResponse(String response, String message) {
        try {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);


            if (response.equals("TD")) {

                if (e() != null && AppData.items.size() > 0) {
                    recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
                }
                adapter = new TransactionAdapter(e(), DataHolder.transactions);
                recyclerView.setAdapter(adapter);

            } else if (response.equals("ERROR")) {
                c_2 dialog = new c_2(activity, 3);
                dialog.d(a(R.string.oops));
                dialog.c(message);
                dialog.show();
            } else if (response.equals("ELSE")) {

                if (e() != null && AppData.items.size() > 0) {
                    recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
                }
                adapter = new TransactionAdapter(e(), DataHolder.transactions);
                recyclerView.setAdapter(adapter);
            } else {
                c_2 dialog = new c_2(activity, 3);
                dialog.d(a(R.string.oops));
                dialog.c(message);
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            a_2.a(TAG);
            a_2.a(ex);
        }
    }

    @Override
    public void onRetry(String type, String title, String message) {
        loadTransactions();
    }

    // Hides the soft keyboard, then sets up the session and registers this fragment as the listener.
    @Override
    public void c(Bundle savedInstanceState) {
        e().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.c(savedInstanceState);
        activity = e();
        session = new SessionStore(e());
        responseListener = this;
        listener = this;
        AppConfig.cachedHelper = listener;
    }

    public void loadTransactions() {
        try {
            if (NetworkUtils.connectivityChecker.isConnected(activity)) {

                Map<String, String> params = new HashMap<String, String>();

                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.custIdKey, session.getCustomerId());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                TransactionListHandler.getInstance(activity).sendRequest(
                        responseListener, AppConfig.ekoHistoryUrl, params);
            } else {
                refreshLayout.setRefreshing(false);
                c_2 dialog = new c_2(activity, 3);
                dialog.d(a(R.string.oops));
                dialog.c(a(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            a_2.a(TAG);
            a_2.a(ex);
        }
    }

    @Override
    public void O() {
        super.O();
    }

}
