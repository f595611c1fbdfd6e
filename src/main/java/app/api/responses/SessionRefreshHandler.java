/*
 * Sends a session refresh as a form POST through the shared Volley queue. When the reply carries
 * ResponseCode, SessionID and ResponseMessage, and the code is "0", it saves the new session id
 * through the static SessionStore. Nothing is reported back: sendRequest accepts a
 * ResponseListener but does not keep it, and both callbacks only update storage or log.
 * getInstance has to run before the first response, because it creates the SessionStore that
 * onResponse writes to.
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
public class SessionRefreshHandler implements Response.Listener<String>, Response.ErrorListener {

    public static final String logTag = "e";

    /**
     * Created lazily by getInstance, which assigns the static sessionStore on its first call only.
     */
    public static SessionRefreshHandler instance;
    public static SessionStore sessionStore;
    public RequestQueue requestQueue;

    /**
     * Latest URL plus parameter names, prefixed to Crashlytics reports from both callbacks.
     */
    public String lastRequest = "blank";

    /**
     * Creating a singleton instance for SessionRefreshHandler.
     */
    public SessionRefreshHandler(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();

    }

    /**
     * Singleton getter method
     * @param context context of the current view
     */
    public static SessionRefreshHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SessionRefreshHandler(context);
            sessionStore = new SessionStore(context);
        }
        return instance;
    }

    /**
     * Overriding default method for error response
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors are only sent to Crashlytics with the last request summary.
        Crashlytics.logException(new Exception(lastRequest+" "+error.toString()));
    }

    /**
     * Calls the RequestQueue events for the Request Call
     * @param callback Listener for PostRequest
     * @param url API URL
     * @param params Post request parameters Key-Value Pair
     */
    public void sendRequest(ResponseListener callback, String url, Map<String, String> params) {
        Request<String> request = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode) {
            Log.e(logTag, url.toString() + params.toString());
        }

        // Parameter values are left out, e.g. {token=..} is recorded as "[token]".
        lastRequest = url.toString() + params.keySet().toString();

        int MY_SOCKET_TIMEOUT_MS = 300000;
        // 300000 ms for the first attempt and one retry, which gets up to 600000 ms because
        // backoff 1.0 doubles the timeout.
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
            // These start empty, so a reply lacking any key leaves them unset and nothing is
            // stored.
            String getSessionID = "";
            String getResponseCode = "";
            String getResponseMessage = "";
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                // don't do anything
            } else {
                // All three keys must be present. A reply missing one is skipped silently here
                // rather than reaching the catch.
                if (jsonObject.has("ResponseCode") && jsonObject.has("SessionID") && jsonObject.has("ResponseMessage")) {

                    getResponseCode = jsonObject.getString("ResponseCode");
                    getSessionID = jsonObject.getString("SessionID");
                    getResponseMessage = jsonObject.getString("ResponseMessage");

                    // Other codes keep the current session id.
                    if (getResponseCode.equals("0")) {
                        sessionStore.setSessionId(getSessionID);
                    }
                }
            }
        } catch (Exception e) {
            // Parse failures are logged with the request summary and raw body; nothing else
            // changes.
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
