/*
 * Shows the user's payment requests in a RecyclerView backed by AppData.paymentRequests. The list
 * is loaded from the server when the view is created, on a swipe, and whenever onRefresh is
 * called. onRefresh can be called by the row adapter, or by the payment form through
 * AppConfig.dialogHelper, which onCreate points at this fragment. onResult stops the refresh
 * spinner and, for "REQ" or "ELSE" results, rebuilds the adapter from the current AppData list;
 * other results show a dialog.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.melvania.R;

import crash.report.ErrorLogger;
import adapter.MyRequestAdapter;
import app.api.PaymentRequestsLoader;
import config.AppConfig;
import config.NetworkUtils;
import app.core.data.AppData;
import app.core.listener.RefreshListener;
import app.listener.ResponseListener;
import app.session.SessionStore;

import dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment to get all payment requests list
 */
public class PaymentRequestListFragment extends Fragment implements ResponseListener, RefreshListener {

    //Views and Display Items
    public View rootView;
    /**
     * onResult and the offline branch of loadPaymentRequests both stop its refresh animation.
     */
    public SwipeRefreshLayout swipeRefresh;

    //Values & Variables
    public Activity activity = null;
    public RecyclerView recyclerView;

    //Session & Helpers
    public SessionStore userSession;
    public ResponseListener responseListener;
    /**
     * Handed to each adapter so that rows can ask this fragment to reload.
     */
    public RefreshListener refreshListener;

    // get FragTag for any manipulation

    public final static String TAG = PaymentRequestListFragment.class.getSimpleName();

    /**
     * Override Fragment Methods
     */


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // activity comes from onAttach, which runs before this method.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.fragment_paymentrequest_my, container,
                false);

        swipeRefresh=(SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange,
                R.color.swipe_green,
                R.color.swipe_blue);


        // The list first shows whatever AppData.paymentRequests already holds, then is refreshed
        // when the reply arrives.
        recyclerView=(RecyclerView)rootView.findViewById(R.id.activity_listview);

        // create an Object for Adapter
        MyRequestAdapter mAdapter = new MyRequestAdapter(getActivity(), AppData.paymentRequests,refreshListener);


        // Each load builds a new adapter rather than notifying the old one.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter); // set the Adapter to RecyclerView

        try {
            //Method to call all data
            loadPaymentRequests();

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Swiping sends a new request, and onResult ends the refresh animation.
                    loadPaymentRequests();
                }
            });


        } catch (Exception e) {

            swipeRefresh.setRefreshing(false);
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);

            e.printStackTrace();

        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            this.activity =(Activity) context;
        }

    }


    @Override
    public void onResult(String resultType, String message) {

        try{

            // Stopped for every result type, so the spinner never keeps turning after a reply.
            if (swipeRefresh!=null)
                swipeRefresh.setRefreshing(false);

            if (resultType.equals("REQ")) {

                // The RecyclerView is looked up again and given a new adapter over the current
                // AppData.paymentRequests.
                recyclerView=(RecyclerView)rootView.findViewById(R.id.activity_listview);

                // create an Object for Adapter
                MyRequestAdapter mAdapter = new MyRequestAdapter(getActivity(), AppData.paymentRequests,refreshListener);


                recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(mAdapter); // set the Adapter to RecyclerView

            } else if (resultType.equals("ERROR")) {

                // An "ERROR" reply shows the server's message, unlike the generic text below.
                MessageDialog dialog = new MessageDialog(activity, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();

            }
            // For All Other Rersult Messages
            else {
                // "ELSE" skips the error dialog and falls through to rebuild the list; any other
                // unknown type shows the generic server error and returns.
                if (!resultType.equals("ELSE")) {

                    MessageDialog dialog = new MessageDialog(activity, 3);
                    dialog.setTitleText(getString(R.string.oops));
                    dialog.setContentText(getString(R.string.server));
                    dialog.show();
                    return;

                }
                recyclerView=(RecyclerView)rootView.findViewById(R.id.activity_listview);

                // create an Object for Adapter
                MyRequestAdapter mAdapter = new MyRequestAdapter(getActivity(), AppData.paymentRequests,refreshListener);


                recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(mAdapter); // set the Adapter to RecyclerView
            }

        } catch (Exception e) {

            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);

            e.printStackTrace();

        }


    }

    /**
     * The three arguments are ignored; every call reloads the whole list.
     */
    @Override
    public void onRefresh(String action, String task, String task_type) {

        //CALL METHOD TO POPULATE ALL INITIAL VIEW
        loadPaymentRequests();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard hidden for this screen, as the payment form does.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        activity = getActivity();

        //Set Session Data For Auth info
        userSession = new SessionStore(getActivity());
        //Set Response and Refresh(Activity) Listener to itself
        responseListener = this;
        // Used when building each adapter in onCreateView and onResult.
        refreshListener = this;
        // Lets the payment form's success branch reach onRefresh on this fragment through the
        // shared static field.
        AppConfig.dialogHelper = this;

    }

    /**
     * Override Methods
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void loadPaymentRequests(){

        try{

            // When offline, the request is skipped and the refresh animation is stopped before the
            // network dialog appears.
            if ( NetworkUtils.Companion.isNetworkAvailable(activity)){

                //Load all payment requests
                Map<String, String> params = new HashMap<String, String>();
                // Only the token and the format key are sent; the server decides which requests
                // belong to the user.
                params.put(AppConfig.apiTokenKey, userSession.getUserApiToken()); //Login required param
                params.put(AppConfig.formatKey, AppConfig.jsonKey); //for callback
                // The reply is delivered to onResult through responseListener, which onCreate sets
                // to this fragment.
                PaymentRequestsLoader
                    .getInstance(activity)
                    .postRequest(responseListener,AppConfig.myPaymentRequestsUrl, params);

            } else {

                swipeRefresh.setRefreshing(false);

                MessageDialog dialog = new MessageDialog(activity, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();

            }


        }catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);

            e.printStackTrace();

        }

    }


}
