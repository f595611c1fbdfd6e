/*
 * Sends a form POST through the shared Volley queue and reports the outcome to a ResponseListener
 * as a result code and a message. requestAccept stores the listener and a record of the request.
 * Volley then calls onResponse or onErrorResponse, and both use that stored listener and record. A
 * JSON object reply has its "status" text reported under "ACCEPT". HTTP failures are mapped by
 * status code to AppConfig messages. Errors and unparseable replies are also logged to
 * Crashlytics.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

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

public class AcceptApi implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = "i0";

    /**
     * Single instance created on the first getInstance call, so the listener and lastRequest
     * fields are shared by every caller.
     */
    public static AcceptApi instance = null;
    /**
     * Overwritten by each requestAccept call; if two requests overlap, both results go to the
     * listener of the later call.
     */
    public ResponseListener listener;

    public RequestQueue queue;
    /**
     * Holds the URL followed by the parameter key set, e.g. url plus "[a, b]". Only names are
     * kept, never values, and it prefixes every Crashlytics report.
     */
    public String lastRequest = "blank";

    public AcceptApi(Context context) {
        queue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static AcceptApi getInstance(Context context) {
        if (instance == null) {
            instance = new AcceptApi(context);
            // On first creation only, a SessionStore is built with the same context and not kept.
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {

            // Errors with no HTTP response, such as a timeout, or with no body skip the status
            // mapping and get the generic text.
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
        // Runs after the try/catch, so the error is logged whichever branch reported it.
        Crashlytics.logException(new Exception(lastRequest + " " + error.toString()));

    }


    public void requestAccept(final ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        Request<String> request = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode)
            Log.e(TAG, url.toString() + params.toString());
        lastRequest = url.toString() + params.keySet().toString();
        // Each attempt may take up to 300000 ms (five minutes), and 0 retries means the request is
        // sent exactly once.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0f));
        queue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            String status = "";

            // Parsing comes before the empty-body check, so "null", "" and "[]" all throw here and
            // report "ERROR" through the catch.
            JSONObject jsonObject = new JSONObject(response);


            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "Server not Responding!");
            } else {
                // Both keys must exist; a missing "statuscode" or "status" throws and the caller
                // gets "ERROR".
                String statuscode = jsonObject.getString("statuscode");
                status = jsonObject.getString("status");
                listener.onResult("ACCEPT", status);


            }

        } catch (Exception e) {
            // The raw body is logged with the request record so a failed parse can be matched to
            // its call.
            Crashlytics.logException(new Exception(lastRequest + " " + response));

            listener.onResult("ERROR", "Something wrong happening!!");

            if (AppConfig.offlineMode) Log.e(TAG, e.toString());

        }

        if (AppConfig.offlineMode)
            Log.e(TAG, "Response  :: " + response);

    }
}
