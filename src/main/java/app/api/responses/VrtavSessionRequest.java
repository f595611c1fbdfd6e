/*
 * Submits form POST requests on a shared Volley queue and converts the replies into a tag and a
 * message for a ResponseListener. getInstance creates the single instance and the static
 * SessionStore; request sends a call, and Volley responds through onResponse or onErrorResponse.
 * JSON with ResponseCode 0 reports VRTAV0, while any other code reports VRTAV1, and a usable
 * SessionID is saved in both cases. HTTP and parse failures report ERROR.
 */
package app.api.responses;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import crash.report.ErrorLogger;
import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;

import java.util.Map;

import org.json.JSONObject;

public class VrtavSessionRequest implements Response.Listener<String>, Response.ErrorListener {


    public static final String TAG = "o";

    /**
     * Created by getInstance, the sole place sessionStore is assigned, so getInstance must run
     * before any reply arrives.
     */
    public static VrtavSessionRequest instance;
    /**
     * Shared across calls and replaced on each request, so a later request redirects pending
     * replies to its own listener.
     */
    public ResponseListener listener;
    public RequestQueue requestQueue;
    /**
     * In this class it holds the URL only, not the parameter names; it defaults to blank and
     * prefixes ErrorLogger entries.
     */
    public String lastRequest = "blank";
    public static SessionStore sessionStore;


    public VrtavSessionRequest(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first call constructs anything; later calls ignore their Context.
     */
    public static VrtavSessionRequest getInstance(Context context) {
        if (instance == null) {
            instance = new VrtavSessionRequest(context);
            sessionStore = new SessionStore(context);
        }
        return instance;
    }


   @Override
    public void onErrorResponse(VolleyError error) {

        try {
            // No network response or no body, as on a timeout, yields internalServerErrorText.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode;
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    statusCode = response.statusCode;
                } else {
                    statusCode = 0;
                }
                // 404, 500, 503 and 504 have their own AppConfig messages; any other status, e.g.
                // 502, gets internalServerErrorText.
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
                if (AppConfig.offlineMode)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        // Logged after every error, whichever message was sent.
        ErrorLogger.log(new Exception(lastRequest + " " + error.toString()));
    }

    public void request(final ResponseListener listner, String url, Map<String, String> param) {
        this.listener = listner;

        // Whenever FormPostRequest runs this Runnable, it sets the shared listener field back to
        // the listener captured for this call. This matters because any later request call
        // overwrites that field.
        Request<String> request = new FormPostRequest(url, param, new Runnable() {
            @Override
            public void run() {
                listener = listner;
            }
        }, this, this);
        if (AppConfig.offlineMode)
            Log.e(TAG, url.toString() + param.toString());
        // Only the URL is recorded, so an error log for /upload reads /upload followed by the
        // error, with no parameter names.
        lastRequest = url.toString();
        // 5-minute timeout, one retry, no backoff growth
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                1,
                1.0f));

        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        String SessionID = "";
        try {
            // Parsing runs first, so a body that is not a JSON object goes to the catch.
            JSONObject jsonObject = new JSONObject(response);
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "Server not Responding!");
            } else {

                // SessionID may be missing, but ResponseCode and ResponseMessage are required;
                // without them getString throws.
                if (jsonObject.has("SessionID")) {
                    SessionID = jsonObject.getString("SessionID");
                }
                String responseCode = jsonObject.getString("ResponseCode");
                String responseMessage = jsonObject.getString("ResponseMessage");
                // Only the exact text 0 is success; anything else, for example 3, reports VRTAV1.
                if (responseCode.equals("0")) {

                    // An empty id or the literal text null is never saved.
                    if (SessionID.length() != 0 && !SessionID.equals("null")) {
                        sessionStore.saveSessionId(SessionID);
                    }
                    listener.onResult("VRTAV0", responseMessage);
                } else {

                    if (SessionID.length() != 0 && !SessionID.equals("null")) {
                        sessionStore.saveSessionId(SessionID);
                    }

                    listener.onResult("VRTAV1", responseMessage + "");
                }

            }
        } catch (Exception e) {

            listener.onResult("ERROR", "Something wrong happening!!");
            // Logs the raw body with the URL so a malformed reply can be traced to its call.
            ErrorLogger.log(new Exception(lastRequest + " " + response));
            if (AppConfig.offlineMode)
                Log.e(TAG, e.toString());
        }
        // Runs after any reply, and only when offlineMode is on.
        if (AppConfig.offlineMode)
            Log.e(TAG, "Response  :: " + response);
    }
}
