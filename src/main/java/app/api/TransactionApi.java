/*
 * Loads a transaction history with a form POST and turns the JSON array reply into TransactionItem
 * objects, one per element. The items are published as AppData.transactionList and announced with
 * code "TRANS". requestTransactions stores the listener and request record, which the Volley
 * callbacks read later. An empty reply reports "ELSE" without touching the stored list. HTTP
 * failures map to AppConfig messages, and both they and parse failures are logged to Crashlytics.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import config.AppConfig;
import app.core.data.AppData;
import app.listener.ResponseListener;
import core.app.model.TransactionItem;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

public class TransactionApi implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = "h0";
    public static TransactionApi instance = null;
    /**
     * Rebuilt on each response. After a parse failure it keeps the items read before the bad
     * entry, and AppData is not updated.
     */
    public List<TransactionItem> transactions;
    /**
     * Replaced by each requestTransactions call; overlapping requests both report to the listener
     * set last.
     */
    public ResponseListener listener;
    public RequestQueue queue;
    /**
     * URL plus parameter key names, prefixed to each Crashlytics report; "blank" before any
     * request.
     */
    public String lastRequest = "blank";

    public TransactionApi(Context context) {
        queue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static TransactionApi getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionApi(context);
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {

            // Errors with no HTTP response or body, such as a timeout, get the generic AppConfig
            // text.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statuscode = 0;
                if (error.networkResponse != null) {
                    statuscode = error.networkResponse.statusCode;
                }

                if (statuscode == 404)
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                else if (statuscode == 500)
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);
                else if (statuscode == 503)
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);
                else if (statuscode == 504)
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                else {
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                }
                if (AppConfig.offlineMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        // Logged after the try/catch whichever branch reported the error.
        Crashlytics.logException(new Exception(lastRequest + " " + error.toString()));

    }


    public void requestTransactions(final ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        Request<String> request = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode)
            Log.e(TAG, url.toString() + params.toString());
        lastRequest = url.toString() + params.keySet().toString();
        // One retry: up to 300000 ms, then 600000 ms because the 1.0 backoff multiplier adds the
        // current timeout again.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        queue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            transactions = new ArrayList<>();

            // Empty replies leave AppData.transactionList as it was, so a previously loaded
            // history stays in place.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "No Record Found!");
            } else {

                // The reply must be a top-level JSON array; an object reply throws and reports
                // "ERROR".
                JSONArray jsonArray = new JSONArray(response);

                // Do for each JSONObject in the JSONArray...
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Deal with each JSONObject.

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    TransactionItem transaction = new TransactionItem();
                    // All ten keys must be present. Android's getString coerces non-string values
                    // to text, so an amt of 150 is stored as "150" and the refund flags are stored
                    // as text too.
                    transaction.setProvider(jsonObject.getString("providername"));
                    transaction.setMobile(jsonObject.getString("mn"));
                    transaction.setAmount(jsonObject.getString("amt"));
                    transaction.setOperatorTransactionId(jsonObject.getString("optranid"));
                    transaction.setStatus(jsonObject.getString("status"));
                    transaction.setTime(jsonObject.getString("timestamp"));
                    transaction.setRefundRequest(jsonObject.getString("isrefundrequest"));
                    transaction.setRefundProcessed(jsonObject.getString("isrefundprocessed"));
                    transaction.setRequestId(jsonObject.getString("reqid"));
                    transaction.setTransId(jsonObject.getString("tranid"));
                    transactions.add(transaction);
                }
                // Published only after the whole array parses; one bad entry leaves the previous
                // list in AppData.
                AppData.transactionList = transactions;
                listener.onResult("TRANS", "Transaction Load");
            }

        } catch (Exception e) {
            listener.onResult("ERROR", "Something wrong happening!!");
            // The raw reply goes to Crashlytics with the request record.
            Crashlytics.logException(new Exception(lastRequest + " " + response));

            if (AppConfig.offlineMode) Log.e(TAG, e.toString());

        }

        if (AppConfig.offlineMode)
            Log.e(TAG, "Response  :: " + response);

    }
}
