/*
 * Posts a save request through the shared Volley queue and reports "DB0" or "DB1" with the server
 * message, depending on whether ResponseCode is "0". In either case it first stores any usable
 * SessionID. Bodies that fail to parse, or lack ResponseCode or ResponseMessage, become "ERROR",
 * and HTTP failures become "ERROR" with a message picked by status code. The listener is held in a
 * field set by sendRequest and read by the callbacks. The SessionStore is static and created by
 * the first getInstance call, so that call must come before any response is handled.
 */
package app.api.responses;

import com.android.volley.Response;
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
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.util.Map;

import org.json.JSONObject;

/**
 * Session Refreshing Request Class
 */
public class SessionSaveHandler implements Response.Listener<String>, Response.ErrorListener {

    public static final String logTag = "c";

    public static SessionSaveHandler instance;
    public static SessionStore sessionStore;
    public RequestQueue requestQueue;

    /**
     * Set by sendRequest and read by both callbacks; a newer request replaces the listener of any
     * reply still pending.
     */
    public ResponseListener callback;
    public String lastRequest = "blank";

    /**
     * Creating a singleton instance for SessionSaveHandler.
     */
    public SessionSaveHandler(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();

    }

    /**
     * Singleton getter method
     * @param context context of the current view
     */
    public static SessionSaveHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SessionSaveHandler(context);
            sessionStore = new SessionStore(context);
        }
        return instance;
    }

    /*
     * Overriding default method for error response
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Uses the status code only when a reply with a body exists; without one, for example
            // on a timeout, the generic internal server error text is sent.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;

                // Example: 500 gives genericErrorMessage and 503 gives maintenanceMessage; any
                // unlisted code gets internalServerErrorText.
                if (code == 404) {
                    callback.onResult("ERROR", AppConfig.notFoundMessage);
                } else if (code == 500) {
                    callback.onResult("ERROR", AppConfig.genericErrorMessage);
                }  else if (code == 503) {
                    callback.onResult("ERROR", AppConfig.maintenanceMessage);
                } else if (code == 504) {
                    callback.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                } else callback.onResult("ERROR", AppConfig.internalServerErrorText);

                if (AppConfig.offlineMode) {
                    Log.e(logTag, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                callback.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult("ERROR", AppConfig.internalServerErrorText);
        }

        // Every error is also reported with the request summary after the listener is notified.
        Crashlytics.logException(new Exception(lastRequest+" "+error.toString()));
    }

    /**
     * Calls the RequestQueue events for the Request Call
     * @param callback Listener for PostRequest
     * @param url API URL
     * @param params Post request parameters Key-Value Pair
     */
    public void sendRequest(ResponseListener callback, String url, Map<String, String> params) {
        this.callback = callback;
        Request<String> request = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode) {
            Log.e(logTag, url.toString() + params.toString());
        }

        // Only parameter names are recorded, so the summary identifies the call without its
        // values.
        lastRequest = url.toString() + params.keySet().toString();

        int MY_SOCKET_TIMEOUT_MS = 300000;
        // The first attempt allows 300000 ms; the single retry allows up to 600000 ms under
        // backoff 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Overriding default Method to manage response from the Server
     */
    @Override
    public void onResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            // Defaults used when keys are absent; only SessionID is optional below.
            String getSessionID = "";
            String getResponseCode = "";
            String getResponseMessage = "";
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE", "Server not Responding!");
            } else {
                // If SessionID is absent it stays empty and the stored id is kept.
                if (jsonObject.has("SessionID"))
                    getSessionID = jsonObject.getString("SessionID");

                // ResponseCode and ResponseMessage are required; a missing one throws into the
                // ERROR path.
                getResponseCode = jsonObject.getString("ResponseCode");
                getResponseMessage = jsonObject.getString("ResponseMessage");

                if (getResponseCode.equals("0")) {
                    // Example: SessionID "" or the text "null" keeps the old id, while "X1"
                    // replaces it.
                    if (getSessionID.length() == 0 || getSessionID.equals("null")) {
                        // dont update the session id
                    } else {
                        sessionStore.setSessionId(getSessionID);
                    }
                    callback.onResult("DB0", getResponseMessage);
                } else {
                    // Same rule applied to a rejected request, so the session id still follows the
                    // server's latest value.
                    if (getSessionID.length() == 0 || getSessionID.equals("null")) {
                        // dont update the session id
                    } else {
                        sessionStore.setSessionId(getSessionID);
                    }
                    callback.onResult("DB1", getResponseMessage);
                }
            }
        } catch (Exception e) {
            // The listener gets ERROR, and Crashlytics gets the request summary together with the
            // raw body.
            callback.onResult("ERROR", "Something wrong happening!!");
            Crashlytics.logException(new Exception(lastRequest+" "+response));
            if (AppConfig.offlineMode) {
                Log.e(logTag, e.toString());
            }
        }

        if (AppConfig.offlineMode) {
            Log.e(logTag, "Response  :: " + response);
        }
    }
}
