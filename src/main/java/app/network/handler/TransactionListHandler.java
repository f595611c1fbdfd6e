/*
 * Fetches a list of records through Volley, parses the JSON array into CustomerProfile objects and
 * publishes them in DataHolder.transactions. sendRequest stores the listener and queues the
 * request with this object as both callbacks. onResponse fills the transactions field and copies
 * it into DataHolder only after every element has parsed. It then signals ("TD", "Load") so the
 * listener can read DataHolder.
 */
package app.network.handler;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import app.data.holder.DataHolder;
import app.model.transfer.CustomerProfile;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionListHandler implements Response.Listener<String>,
        Response.ErrorListener {

    public static TransactionListHandler instance;

    public static final String LOG_TAG = "l";
    /**
     * Replaced with a new list on every response, so after an empty or failed reply it holds
     * nothing, or only the elements parsed before the failure.
     */
    public List<CustomerProfile> transactions;
    public RequestQueue requestQueue;

    public ResponseListener listener;


    public TransactionListHandler(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static TransactionListHandler getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionListHandler(context);

            new SessionStore(context);
        }

        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        listener.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        if (AppConfig.offlineMode) Log.e(LOG_TAG, "onErrorResponse  :: " + error.toString());
    }


    public void sendRequest(ResponseListener variable, String url, Map<String, String> params) {

        this.listener = variable;

        Request<String> userRequest = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode) Log.e(LOG_TAG, url.toString() + params.toString());
        userRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(userRequest);
    }


    @Override
    public void onResponse(String response) {
        try {
            transactions = new ArrayList<>();
            JSONArray jsonArray;
            // An empty array "[]" is reported as ELSE like "null" or "", so an empty list is never
            // published to DataHolder.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CustomerProfile customerBeneficiary = new CustomerProfile();
                    // Keys go into setters whose names differ: acno via setCode, ifsc via
                    // setCreatedAt, bank via setUpdatedAt, optxn via setName, status via setEmail,
                    // amount via setPhone, timestamp via setAddress, t_id via setCity; readers
                    // must use this mapping, and every key is required.
                    customerBeneficiary.setCode(jsonObject.getString("acno"));
                    customerBeneficiary.setCreatedAt(jsonObject.getString("ifsc"));
                    customerBeneficiary.setUpdatedAt(jsonObject.getString("bank"));
                    customerBeneficiary.setName(jsonObject.getString("optxn"));
                    customerBeneficiary.setEmail(jsonObject.getString("status"));
                    customerBeneficiary.setPhone(jsonObject.getString("amount"));
                    customerBeneficiary.setAddress(jsonObject.getString("timestamp"));
                    customerBeneficiary.setCity(jsonObject.getString("t_id"));
                    transactions.add(customerBeneficiary);
                }
                // Reached only when every element has parsed, so a missing key in element 3 of 5
                // throws to the catch and DataHolder keeps its previous list.
                DataHolder.transactions = transactions;
                listener.onResult("TD", "Load");

            } else {
                listener.onResult("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            Crashlytics.log(response);
            Crashlytics.logException(e);
            listener.onResult("ERROR", "Something wrong happening!!");
            if (AppConfig.offlineMode) Log.e(LOG_TAG, e.toString());
        }

        if (AppConfig.offlineMode) Log.e(LOG_TAG, "Response  :: " + response);

    }
}
