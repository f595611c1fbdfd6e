/*
 * Sends a POST whose JSON reply carries a ResponseCode, a SessionID and a ResponseMessage. It
 * saves that SessionID in SessionStore and reports SR0 or SR1 to one ResponseListener. getInstance
 * creates the lone instance and its static SessionStore. sendRequest records the listener and
 * lastRequest before queueing, and Volley later calls onResponse or onErrorResponse here. HTTP
 * failures become AppConfig messages under ERROR, and each one is sent to Crashlytics with
 * lastRequest.
 */
package app.api.responses;

import com.android.volley.DefaultRetryPolicy;
import android.content.Context;
import android.util.Log;

import app.listener.ResponseListener;
import config.AppConfig;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import app.main.account.model.AccountInfo;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.util.Map;

import org.json.JSONObject;

/*
    --->  Response Handler for Customer Validation Request
 */

public class SessionHandler implements Response.Listener<String>, Response.ErrorListener {

    public static final String TAG = "j";
    public static SessionHandler instance;

    /**
     * Set by each sendRequest; every reply goes to the most recently supplied listener.
     */
    public ResponseListener callback;
    public RequestQueue requestQueue;
    /**
     * Static, created only by getInstance; onResponse writes the session into it on both result
     * codes.
     */
    public static SessionStore sessionStore;

    /**
     * Endpoint and parameter names only; the parameter values are not recorded.
     */
    public String lastRequest = "blank";

    public SessionHandler(Context context){
        this.requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static SessionHandler getInstance(Context _context) {
        // Both fields are filled from the first caller's context; later arguments are ignored.
        if (instance == null) {
            instance = new SessionHandler(_context);
            sessionStore = new SessionStore(_context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error){

        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                String errorCode;
                NetworkResponse networkResponse = error.networkResponse;
                int code = (networkResponse != null) ? error.networkResponse.statusCode : 0;

                // 404, 500, 503 and 504 each map to their own AppConfig text; all other statuses
                // share internalServerErrorText.
                if (code == 404) {
                    errorCode = AppConfig.notFoundMessage;
                    callback.onResult("ERROR",errorCode);
                }else if (code == 500) {
                    errorCode = AppConfig.genericErrorMessage;
                    callback.onResult("ERROR",errorCode);
                }else if (code == 503) {
                    errorCode = AppConfig.maintenanceMessage;
                    callback.onResult("ERROR",errorCode);
                }else if (code == 504) {
                    errorCode = AppConfig.gatewayTimeoutMessage;
                    callback.onResult("ERROR",errorCode);
                }else{
                    errorCode = AppConfig.internalServerErrorText;
                    callback.onResult("ERROR",errorCode);
                }
                if(AppConfig.offlineMode) Log.e(TAG,"onErrorResponse  :: " + error.getMessage());
            } else {
                // Covers failures where Volley has no response or body, such as a lost connection.
                callback.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        }catch (Exception e){
            e.printStackTrace();
            callback.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        // Reported to Crashlytics whichever branch handled the error.
        Crashlytics.logException( new Exception(lastRequest + " " + error.toString()));
    }

    //  Implement a POST request method
    public void sendRequest(ResponseListener responseListener, String api, Map<String,String> parameters){

        this.callback = responseListener;
        Request<String> request = new FormPostRequest(api,parameters,this, this);
        if(AppConfig.offlineMode) Log.e(TAG, api.toString() + parameters.toString());

        lastRequest = api.toString() + parameters.keySet().toString();
        // define customized RetryPolicy
        int requestTimeout = 300000; // 5 minutes
        int requestRetries = 1; // retry policy
        // Two attempts at most: 300000 ms for the first, 600000 ms for the retry with backoff
        // multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, requestRetries, 1f));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response){
        try{
            new AccountInfo();
            // A body that is not a JSON object throws and is reported as ERROR.
            JSONObject data = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE","Server not Responding!");
            }else{
                // All three keys must be present; otherwise getString throws and the session is
                // left as it was.
                String SRResponseCode = data.getString("ResponseCode");
                String session = data.getString("SessionID");
                String SRMessage = data.getString("ResponseMessage");

                // Exactly "0" selects SR0; every other code selects SR1.
                if(SRResponseCode.equals("0")){

                    sessionStore.setRblSession(session);
                    callback.onResult("SR0",SRMessage);
                }else{
                    // The session is still stored on a non-zero code, so a rejected call refreshes
                    // it as well.
                    sessionStore.setRblSession(session);
                    callback.onResult("SR1",SRMessage);
                }
            }
        }catch (Exception e){
            callback.onResult("ERROR", "Something wrong happening!!");
            // The raw reply is attached to the report to show what could not be parsed.
            Crashlytics.logException( new Exception(lastRequest + " " + response));
            if(AppConfig.offlineMode) Log.e(TAG,e.toString());
        }
        if(AppConfig.offlineMode) Log.e(TAG, "Response  :: " + response);
    }

}
