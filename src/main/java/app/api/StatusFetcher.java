/*
 * Sends a form POST and forwards the server's own statuscode and status fields to a
 * ResponseListener as its tag and message. It keeps no other state than the listener and the last
 * request info. The bodies null, empty and [] give ELSE. Unparseable bodies or missing keys give
 * ERROR and an ErrorLogger report. HTTP failures are mapped by status code to AppConfig messages.
 * sendRequest sets the listener both handlers call, so it must come first.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import config.AppConfig;
import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import crash.report.ErrorLogger;

public class StatusFetcher implements Response.Listener<String>, Response.ErrorListener
{
    public static final String logTag = "e";

    /**
     * Single shared instance from getInstance. The Context of later calls is not used.
     */
    public static StatusFetcher instance;
    public RequestQueue requestQueue;
    /**
     * A single slot replaced by each sendRequest, so results of overlapping requests all reach the
     * newest listener.
     */
    public ResponseListener callback;
    public String lastRequestInfo = "blank";

    public StatusFetcher(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static StatusFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new StatusFetcher(context);
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse response = error.networkResponse;
            // A null response, as Volley gives on timeout or no connection, goes to the else
            // branch and the generic text.
            if (null != response) {

                if (null != response && null != response.data) {

                    int statusCode = 0;
                    if (null != response) {
                        statusCode = response.statusCode;
                    }

                    // Example: 503 gives maintenanceMessage and 500 gives genericErrorMessage.
                    // Codes without a branch, like 400, give internalServerErrorText.
                    if (statusCode == 404) {
                        callback.onResult("ERROR", AppConfig.notFoundMessage);
                    } else if (statusCode == 500) {
                        callback.onResult("ERROR", AppConfig.genericErrorMessage);
                    } else if (statusCode == 503) {
                        callback.onResult("ERROR", AppConfig.maintenanceMessage);
                    } else if (statusCode == 504) {
                        callback.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                    } else {
                        callback.onResult("ERROR", AppConfig.internalServerErrorText);
                    }
                    if(AppConfig.offlineMode) Log.e(logTag,"onErrorResponse  :: "+error.getMessage());
                }
            } else {
                callback.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            callback.onResult("ERROR", AppConfig.internalServerErrorText);
        }

        // Every error path ends here, so each failed request is reported with its URL and
        // parameter names.
        ErrorLogger.log(new Exception(lastRequestInfo + " " + error.toString()));
    }

    public void sendRequest(ResponseListener callback, final String url, final Map<String, String> params) {
        this.callback = callback;
        Request<String> jsObjRequest = new FormPostRequest(url,params, this, this);
        if (AppConfig.offlineMode) Log.e(logTag, url.toString() + params.toString());
        // Only the parameter names are kept, not their values.
        this.lastRequestInfo = url.toString() + params.keySet().toString();
        // Five-minute first timeout and one retry. Volley adds timeout × 1.0 for the retry, giving
        // 600000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(jsObjRequest);
    }

    @Override
    public void onResponse(final String response) {
        JSONObject jsonObject;
        try {
            if(!response.equals("null") && !response.equals("") && !response.equals("[]"))
            {
                // The body must be a JSON object. A top-level array other than [] throws and
                // yields ERROR.
                jsonObject = new JSONObject(response);

                if(!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                    // Both keys are required, and a missing one throws into the catch, giving
                    // ERROR. getString also accepts a number, so a numeric statuscode of 200
                    // reaches the listener as the text 200.
                    String statuscode = jsonObject.getString("statuscode");
                    String status = jsonObject.getString("status");

                    // The tag passed on is whatever the server sent, so listeners must compare
                    // against the server's codes rather than the fixed tags used elsewhere.
                    this.callback.onResult(statuscode, status);
                }
            }
            else
            {
                this.callback.onResult("ELSE", "Server not Responding!");
            }

        } catch (Exception e) {
            this.callback.onResult("ERROR", "Something wrong happening!!");
            ErrorLogger.log(new Exception(lastRequestInfo + " " + response));
            if (AppConfig.offlineMode) Log.e(logTag, e.toString());
        }
        if (AppConfig.offlineMode) Log.e(logTag, "Response  :: " + response);
    }
}
