/*
 * Sends a form POST through Volley and hands the raw reply text to a ResponseListener without
 * parsing it. getInstance gives one shared instance. request stores the listener, records the
 * request for crash reports and queues it, and Volley's answer returns through onResponse or
 * onErrorResponse on the same object. HTTP failures are turned into AppConfig messages by status
 * code.
 */
package app.plans.network;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.util.Map;

public class OfferRequester implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = "b";
    public static OfferRequester instance;
    public RequestQueue requestQueue;
    /**
     * Replaced on each request, so the latest caller's listener gets the next callback, whichever
     * request it belongs to.
     */
    public ResponseListener listener;
    public String lastRequest = "blank";

    public OfferRequester(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance.
     */
    public static OfferRequester getInstance(Context context) {
        if (instance == null) {
            instance = new OfferRequester(context);
            // Created only for its side effects
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            // Statuses 404, 500, 503 and 504 get their own messages. Other statuses, and errors
            // with no response or no body, get internalServerErrorText. Crashlytics is told in
            // every case.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                if (statusCode == 404) {
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                } else if (statusCode == 500) {
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);
                } else if (statusCode == 503) {
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);
                } else if (statusCode == 504) {
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                }

                if (AppConfig.offlineMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }

            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        Crashlytics.logException(new Exception(lastRequest + " " + error.toString()));

    }


    public void request(ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        Request<String> customRequest = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // Keeps the URL and the parameter keys only; values are left out of crash reports.
        lastRequest = url.toString() + params.keySet().toString();
        // Zero retries and zero backoff mean a single attempt with a 300000 ms (five-minute)
        // timeout, so one timeout goes straight to onErrorResponse.
        customRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                0,
                0));

        requestQueue.add(customRequest);

    }


    @Override
    public void onResponse(String response) {

        try {
            // "null", an empty body and "[]" give ELSE. Any other text, valid JSON or not, is
            // passed through whole under the DTHH tag for the listener to parse.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "No Record Found!");
            } else {
                listener.onResult("DTHH", response);
            }
        } catch (Exception e) {
            listener.onResult("ERROR", "Something wrong happening!!");
            Crashlytics.logException(new Exception(lastRequest + " " + response));
            if (AppConfig.offlineMode) {
                Log.e(TAG, e.toString());
            }

        }

        // Runs after both branches, only in offlineMode.
        if (AppConfig.offlineMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }


}
