/*
 * Loads the customer's transaction history from the server and shows it in a pull-to-refresh list.
 * onCreate stores the activity, the session and this fragment as the ResponseListener;
 * onCreateView then binds a TransHistoryAdapter over AppData.transactions, starts a load for the
 * session's customer and hooks the same load to swipe refresh. Replies come back to onResult,
 * which stops the spinner and rebuilds the adapter for "TD" or "ELSE", or otherwise shows the
 * message in an error dialog. onCreateView depends on onCreate having run, since loadTransactions
 * reads session and callback.
 */
package app.transfer.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvania.R;

import config.AppConfig;
import config.NetworkUtils;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.session.SessionStore;
import app.transfer.adapter.TransHistoryAdapter;
import app.payment.remote.TransactionListHandler;
import dialog.MessageDialog;
import crash.report.ErrorLogger;

import java.util.HashMap;
import java.util.Map;

public class TransactionHistoryFragment extends Fragment implements ResponseListener {

    /**
     * Logged as a separate entry before each caught exception in this fragment.
     */
    public static final String TAG = TransactionHistoryFragment.class.getSimpleName();
    SessionStore session;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    ResponseListener callback;
    /**
     * Set in onAttach and again in onCreate; used for the network check, the request handler and
     * error dialogs.
     */
    private Activity activity = null;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_spalltran, container, false);
        // The three colours cycle on the refresh spinner while a load is running.
        swipeRefreshLayout = rootView.findViewById(R.id.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        RecyclerView recyclerView = rootView.findViewById(R.id.activity_listview);
        // Bound straight away over whatever AppData.transactions holds now, before the new load
        // returns.
        TransHistoryAdapter adapter = new TransHistoryAdapter(getActivity(), AppData.transactions);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        try {
            // A load starts every time the view is created, and pulling to refresh repeats it with
            // the same customer number.
            loadTransactions(session.getCustomer());

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadTransactions(session.getCustomer());
                }
            });
        } catch (Exception e) {
            // Stops the spinner if setting up the load throws, so it is not left running.
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept, because MessageDialog and the network check are given
        // activity.
        if (context instanceof Activity){
            activity= (Activity) context;
        }
    }

    @Override
    public void onResult(String result, String message) {
        try {
            // The spinner is stopped before the switch so it ends on every result code, including
            // errors.
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);

            RecyclerView recyclerView;
            TransHistoryAdapter adapter;

            switch (result) {
                // A new adapter is set instead of notifying the old one, so the list shows
                // AppData.transactions as it is now.
                case "TD":
                    recyclerView = rootView.findViewById(R.id.activity_listview);
                    adapter = new TransHistoryAdapter(getActivity(), AppData.transactions);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                    break;
                case "ERROR": {
                    MessageDialog messageDialog = new MessageDialog(activity, 3);
                    messageDialog.setTitle(getString(R.string.oops));
                    messageDialog.setMessage(message);
                    messageDialog.show();
                    break;
                }
                // Handled the same as "TD": the list is rebuilt from AppData.transactions.
                case "ELSE":
                    recyclerView = rootView.findViewById(R.id.activity_listview);
                    adapter = new TransHistoryAdapter(getActivity(), AppData.transactions);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                    break;
                // Any code not listed is shown as an error with the server message.
                default: {
                    MessageDialog messageDialog = new MessageDialog(activity, 3);
                    messageDialog.setTitle(getString(R.string.oops));
                    messageDialog.setMessage(message);
                    messageDialog.show();
                    break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        // Set here as well as in onAttach, so activity is filled in before onCreateView calls
        // loadTransactions.
        activity=getActivity();
        session = new SessionStore(getActivity());
        // Must be set before onCreateView, because every load passes callback to the request
        // handler.
        callback = this;


    }

    /**
     * Sends the API token, a session value of "d" plus the current epoch milliseconds, the
     * customer number and the response format; the reply reaches onResult through callback.
     */
    public void loadTransactions(String number) {
        try {
            if (NetworkUtils.instance.isConnected(activity)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.sessionKey, "d" + System.currentTimeMillis());
                params.put(AppConfig.numberKey, number);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                TransactionListHandler.getInstance(activity).sendRequest(callback, AppConfig.spaisaTransactionHistoryUrl, params);
            } else {
                // Offline, no reply will ever come, so the spinner is stopped here instead of in
                // onResult.
                swipeRefreshLayout.setRefreshing(false);
                MessageDialog messageDialog = new MessageDialog(activity, 3);
                messageDialog.setTitle(getString(R.string.oops));
                messageDialog.setMessage(getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }


}
