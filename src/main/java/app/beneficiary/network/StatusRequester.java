/*
 * Posts form parameters for a status check through the shared Volley queue and reports the outcome
 * to the ResponseListener set by the latest send. A reply whose statuscode is TXN is reported as
 * SEND with its status text, and any other statuscode is passed through. HTTP failures become
 * ERROR with an AppConfig message chosen by status code. Failures and unparsable replies are
 * logged to Crashlytics with the last request's url and parameter keys.
 */
package app.beneficiary.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import config.AppConfig;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.listener.ResponseListener;
import app.main.account.model.AccountInfo;
import app.session.SessionStore;
import com.crashlytics.android.Crashlytics;

import java.util.Map;

import org.json.JSONObject;

public class StatusRequester implements Response.Listener<String>,
        Response.ErrorListener {

    public static final String TAG = "k";
    public RequestQueue requestQueue;
    /**
     * Lazily created by getInstance; send and both callbacks share this one object's listener
     * field.
     */
    public static StatusRequester instance;

    public ResponseListener listener;

    public StatusRequester(Context context) {
        this.requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static StatusRequester getInstance(Context context) {
        if (instance == null) {
            instance = new StatusRequester(context);
            SessionStore sessionStore = new SessionStore(context);
        }
        return instance;
    }
    /**
     * Set by send to the url plus the parameter keys; it stays "blank" if a callback fires before
     * any send.
     */
    public String lastRequest = "blank";

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            // Three failure paths end in internalServerErrorText: no HTTP response, a response
            // with no body, and an exception while reporting.
            if(null != error.networkResponse) {
                if(null != error.networkResponse.data) {
                    // Example: a 504 reply gives onResult("ERROR",
                    // AppConfig.gatewayTimeoutMessage), while a 502 gets the default message.
                    switch (error.networkResponse != null ? error.networkResponse.statusCode : 0) {
                        case 404:
                            listener.onResult("ERROR", AppConfig.notFoundMessage);
                            break;
                        case 500:
                            listener.onResult("ERROR", AppConfig.genericErrorMessage);
                            break;
                        case 503:
                            listener.onResult("ERROR", AppConfig.maintenanceMessage);
                            break;
                        case 504:
                            listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                            break;
                        default:
                            listener.onResult("ERROR", AppConfig.internalServerErrorText);
                    }
                    if (AppConfig.offlineMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                } else {
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                }
            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        // Logged after the switch or the catch, so every error reaches Crashlytics once with the
        // request description and Volley's error text.
        Crashlytics.logException(new Exception(lastRequest + " " + error.toString()));
    }

    public void send(ResponseListener listener, String url, Map<String, String> params)
    {
        this.listener = listener;
        Request<String> request = new FormPostRequest(url, params, this, this);
        if(AppConfig.offlineMode) Log.e(TAG,url.toString() + params.toString());
        // Keys only, so parameter values are left out of later Crashlytics reports.
        lastRequest = url.toString() + params.keySet().toString();
        // 300000 ms initial timeout with one retry; the 1.0 backoff multiplier makes the retry
        // wait 600000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        this.requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            AccountInfo account = new AccountInfo();
            JSONObject jsonObj = new JSONObject(response);
            if(response.equals("null") || response.equals("") || response.equals("[]"))
            {
                // The literal bodies null and [] are answered with the generic ERROR message.
                listener.onResult("ERROR","Something wrong happening!!");
            }
            else
            {
                String txnid = jsonObj.getString("statuscode");
                String resp = jsonObj.getString("status");
                // Example: {"statuscode":"TXN","status":"Sent"} gives onResult("SEND","Sent"), and
                // {"statuscode":"ERR","status":"Bad"} gives onResult("ERR","Bad"). A missing key
                // throws and is reported as ERROR.
                if(txnid.equals("TXN"))
                {
                    listener.onResult("SEND",resp);
                }
                else
                {
                    listener.onResult(txnid,resp);
                }

            }
        } catch (Exception e) {
            listener.onResult("ERROR","Something wrong happening!!");
            Crashlytics.logException(new Exception(lastRequest + " " + response));
            if(AppConfig.offlineMode) Log.e(TAG,e.toString());
        }
        if(AppConfig.offlineMode)Log.e(TAG, "Response  :: " + response);
    }
}
