/*
 * Lists the transactions held in DataHolder.transactions and reloads them from the history
 * endpoint when the view is created, on a swipe, or when other code calls onRefresh through
 * AppConfig.cachedHelper. loadTransactions posts the API token, customer id and format through
 * TransactionListHandler with this fragment as listener. onResult then either rebuilds the adapter
 * from DataHolder.transactions or shows the message in a dialog. onCreate runs before onCreateView
 * in the fragment lifecycle, and the immediate load in onCreateView relies on the session,
 * activity and responseListener set there. The spinner is only ever switched off in this code,
 * never on, so only a swipe shows visible progress.
 */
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

import androidx.fragment.app.Fragment;

import app.session.SessionStore;
import app.listener.ResponseListener;
import app.core.listener.RefreshListener;
import app.data.holder.DataHolder;
import app.eko.adapter.TransactionAdapter;
import app.network.handler.TransactionListHandler;
import config.AppConfig;
import config.NetworkUtils;
import com.melvania.R;
import com.crashlytics.android.Crashlytics;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * RefreshListener lets code outside the fragment request a reload through onRefresh.
 */
public class TransactionsFragment extends Fragment implements ResponseListener, RefreshListener {
    public static final String TAG = TransactionsFragment.class.getSimpleName();
    public SwipeRefreshLayout refreshLayout;
    public SessionStore session;
    public TransactionAdapter adapter;
    /**
     * This holds the same object as this; it is stored so that it can be published in
     * AppConfig.cachedHelper.
     */
    public RefreshListener listener;
    public RecyclerView recyclerView;
    public View rootView;
    /**
     * It is set in onAttach and again in onCreate, and used for the connectivity check, the
     * request handler and the error dialogs.
     */
    public Activity activity = null;
    public ResponseListener responseListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        rootView = inflater.inflate(R.layout.fragment_alltran, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
        refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);

        // The transactions already cached in DataHolder are shown until a reply replaces the
        // adapter.
        adapter = new TransactionAdapter(getActivity(), DataHolder.transactions);
        recyclerView.setAdapter(adapter);

        try {
            // A fetch starts on every view creation without setting the refreshing state, so the
            // first load shows no spinner.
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
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onResult(String response, String message) {
        try {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);


            // "TD" and "ELSE" take the same path and rebuild the adapter from
            // DataHolder.transactions; "ERROR" and any other value show the message in a dialog. A
            // null response throws and is logged to Crashlytics by the catch block.
            if (response.equals("TD")) {

                // The view is looked up again only with an attached activity and a non-empty list;
                // otherwise the recyclerView from onCreateView is reused. The adapter is rebuilt
                // either way, so an empty list still replaces the old rows.
                if (getActivity() != null && DataHolder.transactions.size() > 0) {
                    recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
                }
                adapter = new TransactionAdapter(getActivity(), DataHolder.transactions);
                recyclerView.setAdapter(adapter);

            } else if (response.equals("ERROR")) {
                // The dialog uses the stored activity rather than getActivity().
                SweetAlertDialog dialog = new SweetAlertDialog(activity, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();
            } else if (response.equals("ELSE")) {

                if (getActivity() != null && DataHolder.transactions.size() > 0) {
                    recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
                }
                adapter = new TransactionAdapter(getActivity(), DataHolder.transactions);
                recyclerView.setAdapter(adapter);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(activity, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onRefresh(String type, String title, String message) {
        // The type, title and message are ignored; any call simply reloads the list.
        loadTransactions();
    }

    // Hides the soft keyboard, then sets up the session and registers this fragment as the listener.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);
        activity = getActivity();
        session = new SessionStore(getActivity());
        responseListener = this;
        listener = this;
        // Publishes this fragment in a shared static field, so any code holding that field can
        // trigger onRefresh and with it a reload.
        AppConfig.cachedHelper = listener;
    }

    public void loadTransactions() {
        try {
            // Connectivity is checked against the stored activity; when offline, the spinner is
            // stopped and a network warning is shown.
            if (NetworkUtils.connectivityChecker.isConnected(activity)) {

                Map<String, String> params = new HashMap<String, String>();

                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.custIdKey, session.getCustomerId());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                // The reply is delivered to onResult through responseListener rather than returned
                // here.
                TransactionListHandler.getInstance(activity).sendRequest(
                        responseListener, AppConfig.ekoHistoryUrl, params);
            } else {
                refreshLayout.setRefreshing(false);
                SweetAlertDialog dialog = new SweetAlertDialog(activity, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
