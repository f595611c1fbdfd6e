/*
 * Fields shared across calls: listener and lastRequest are overwritten by each send. Because of
 * that, a reply that arrives after a newer send is answered to the newer listener and logged under
 * the newer request.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import app.listener.ResponseListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import config.AppConfig;
import crash.report.ErrorLogger;

/**
 * The form POST the API clients share: the request goes on the app's queue and a failed one answers
 * ("ERROR", the message for its HTTP status). Each client parses its own reply in parse.
 */
public abstract class ApiRequest implements Response.Listener<String>, Response.ErrorListener {
    public RequestQueue requestQueue;
    /**
     * Set by send. Every answer, success or failure, goes to whichever listener was set last.
     */
    public ResponseListener listener;
    /**
     * Holds "blank" until the first send; after that it tags each error log with the request.
     */
    public String lastRequest = "blank";

    public ApiRequest(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    /** The tag this handler logs under. */
    protected String logTag() {
        return getClass().getSimpleName();
    }

    protected void send(ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        Request<String> request = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode) Log.e(logTag(), url + params.toString());
        // Only the parameter names go into lastRequest, so parameter values never reach the error
        // log.
        lastRequest = url + params.keySet().toString();
        // Sets a timeout of 300000 ms (five minutes) and one retry. The backoff multiplier of 1.0
        // makes the retry use the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(request);
    }

    /** Reads the reply and answers the listener; a reply that can't be read answers ("ERROR", ...). */
    protected abstract void parse(String response) throws Exception;

    @Override
    public void onResponse(String response) {
        try {
            // Any exception from parse, including a reply in an unexpected shape, becomes a
            // generic ERROR answer, and the raw reply is logged with the request summary.
            parse(response);
        } catch (Exception e) {
            listener.onResult("ERROR", "Something wrong happening!!");
            ErrorLogger.log(new Exception(lastRequest + " " + response));
            if (AppConfig.offlineMode) Log.e(logTag(), e.toString());
        }
        if (AppConfig.offlineMode) Log.e(logTag(), "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // When the failure carries a body, its HTTP status picks the message: 404, 500, 503
            // and 504 each have their own, and any other status gets the internal-error text. A
            // failure with no response, such as a timeout, also gets the internal-error text.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode = error.networkResponse.statusCode;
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
                if (AppConfig.offlineMode) Log.e(logTag(), "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        // Logged after the listener is answered, for every kind of failure.
        ErrorLogger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
