/*
 * Posts form requests through a shared Volley queue and turns the JSON reply into a list of
 * DataPack items. fetchRecords stores the caller's listener and a summary of the request, then
 * queues it. onResponse parses the records when status is "1", saves them in
 * PlanCache.dataPackRecords and reports SUCCESS. onErrorResponse maps HTTP codes to messages. One
 * instance is shared, so callback and lastRequest always hold whatever the most recent fetch set.
 */
package app.plans.network;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.plans.cache.PlanCache;
import app.plans.model.DataPack;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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

public class RecordLoader implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = "e";
    /**
     * Created lazily by getInstance and reused afterwards; context arguments on later calls are
     * ignored.
     */
    public static RecordLoader instance;
    public RequestQueue queue;
    public ResponseListener callback;
    /**
     * URL plus parameter names, without values, attached to crash reports for both parse and
     * network failures.
     */
    public String lastRequest = "blank";
    public DataPack pack;
    public List<DataPack> packs;

    public RecordLoader(Context context) {
        queue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static RecordLoader getInstance(Context context) {
        if (instance == null) {
            instance = new RecordLoader(context);
            SessionStore session = new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Starts a fresh list on every reply, so records from earlier replies never carry
            // over.
            packs = new ArrayList<>();
            // The replies "null", "" and "[]" count as no data and report ELSE.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject result = new JSONObject(response);
                String phone = result.has("tel") ? result.getString("tel") : "";
                String operator = result.has("operator") ? result.getString("operator") : "";
                String status = result.has("status") ? result.getString("status") : "";
                String records = result.has("records") ? result.getString("records") : "";

                // Only status "1" yields records. Any other status still stores an empty list and
                // reports SUCCESS.
                if (status.equals("1")) {
                    if (result.has("records")) {
                        records = result.getString("records");
                        JSONArray recordsArray = new JSONArray(records);
                        for (int i = 0; i < recordsArray.length(); i++) {
                            JSONObject c = recordsArray.getJSONObject(i);
                            String price = c.getString("rs");
                            String validity = c.has("desc") ? c.getString("desc") : "";
                            // Each record's "rs" becomes the price and "desc" the validity. The
                            // label joins operator and phone, e.g. operator "X" and phone "98"
                            // give "X ( 98 ) ". A record without "rs" throws, and the whole reply
                            // then reports ERROR.
                            pack = new DataPack(price, validity, "", "", operator + " ( " + phone + " ) ");
                            packs.add(pack);
                        }
                    }
                }
                PlanCache.dataPackRecords = packs;
                callback.onResult("SUCCESS", "Load");
            } else {
                callback.onResult("ELSE", "No Record Found!");
            }
        } catch (Exception e) {
            // Invalid JSON or a missing field lands here. It reports ERROR and logs the raw
            // response with the request summary.
            callback.onResult("ERROR", "Something wrong happening!!");
            Crashlytics.logException(new Exception(lastRequest + " " + response));
            if (AppConfig.offlineMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (AppConfig.offlineMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                // Turns the status code into a message, e.g. 503 gives the maintenance message.
                // Any unlisted code, or an error with no response body, gets the internal server
                // error text.
                switch (response != null ? response.statusCode : 0) {
                    case 404:
                        callback.onResult("ERROR", AppConfig.notFoundMessage);
                        break;
                    case 500:
                        callback.onResult("ERROR", AppConfig.genericErrorMessage);
                        break;
                    case 503:
                        callback.onResult("ERROR", AppConfig.maintenanceMessage);
                        break;
                    case 504:
                        callback.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                        break;
                    default:
                        callback.onResult("ERROR", AppConfig.internalServerErrorText);
                }
                if (AppConfig.offlineMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                callback.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        // Logs every network error together with the request summary, whichever branch ran above.
        Crashlytics.logException(new Exception(lastRequest + " " + error.toString()));
    }

    /**
     * Stores the listener before queuing, so a reply always reaches the listener of the latest
     * fetch.
     */
    public void fetchRecords(ResponseListener listener, String url, Map<String, String> params) {
        callback = listener;
        Request<String> request = new FormPostRequest(url, params, new Runnable() {
            @Override
            public void run() {
                // When FormPostRequest runs this Runnable, it points the shared callback back at
                // this call's listener.
                callback = listener;
            }
        }, this, this);
        if (AppConfig.offlineMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // Records only the parameter names, so the crash logs carry no values.
        lastRequest = url.toString() + params.keySet().toString();
        // 5 * 60 * 1000 = 300000 ms, a five-minute timeout per attempt, with Volley's default
        // retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5 * 60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
}
