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
import app.main.model.Transaction;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import crash.report.ErrorLogger;

/**
 * Recharge history (/transactions): a page of [{reqid, timestamp, status, balance, deduction, summary, action}]
 * into AppData.historyList, then ("HISTORY", ...); an empty page gives ("ELSE", ...).
 */
public class ApiClient implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = ApiClient.class.getSimpleName();
    public static ApiClient instance = null;
    public List<Transaction> transactions;
    public ResponseListener listener;
    public RequestQueue queue;
    public String lastRequest = "blank";

    public ApiClient(Context context) {
        queue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statuscode = error.networkResponse.statusCode;
                if (statuscode == 404)
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                else if (statuscode == 500)
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);
                else if (statuscode == 503)
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);
                else if (statuscode == 504)
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                else
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                if (AppConfig.offlineMode) Log.e(logTag(), "onErrorResponse  :: " + error.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        ErrorLogger.log(new Exception(lastRequest + " " + error.toString()));
    }

    /** Where the loaded page goes: AppData.historyList here. */
    protected void store(List<Transaction> transactions) {
        AppData.historyList = transactions;
    }

    /** The tag this handler logs under. */
    protected String logTag() {
        return TAG;
    }

    public void request(final ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        Request<String> request = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode)
            Log.e(logTag(), url + params.toString());
        lastRequest = url + params.toString();
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        queue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            transactions = new ArrayList<>();
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "No Record Found!");
            } else {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    transactions.add(parse(jsonArray.getJSONObject(i)));
                }
                store(transactions);
                listener.onResult("HISTORY", "History Load");
            }
        } catch (Exception e) {
            listener.onResult("ERROR", "Something wrong happening!!");
            ErrorLogger.log(new Exception(lastRequest + " " + response));
            if (AppConfig.offlineMode) Log.e(logTag(), e.toString());
        }
        if (AppConfig.offlineMode)
            Log.e(logTag(), "Response  :: " + response);
    }

    /** One history row, as the history adapters read it. */
    public static Transaction parse(JSONObject jsonObject) throws Exception {
        Transaction transaction = new Transaction();
        transaction.setTransactionId(jsonObject.getString("reqid"));
        transaction.setDateTime(jsonObject.getString("timestamp"));
        transaction.setStatus(jsonObject.getString("status"));
        transaction.setBalance(jsonObject.getString("balance"));
        transaction.setDeductionAmount(jsonObject.getString("deduction"));
        transaction.setSummary(jsonObject.getString("summary"));
        transaction.setActionLabel(jsonObject.getString("action"));
        return transaction;
    }
}
