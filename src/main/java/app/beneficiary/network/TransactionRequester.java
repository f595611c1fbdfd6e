/*
 * Posts a money-transfer request through the shared Volley queue and turns the JSON reply into an
 * ApiResponse, which is handed to an ApiResponseListener with a fixed RVB0 code. send captures the
 * listener and whatever ActionCallback AppConfig.progressDialogDmr currently holds. After a parsed
 * reply, the listener is notified first, and then that callback receives the static SessionStore
 * and the ApiResponse. The static SessionStore exists only once getInstance has created the
 * instance. HTTP failures map to AppConfig messages by status code with a null ApiResponse, and
 * errors are logged to Crashlytics with the last request's url and parameter keys.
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
import app.listener.ActionCallback;
import app.core.listener.ApiResponseListener;
import app.core.model.ApiResponse;
import app.session.SessionStore;
import com.crashlytics.android.Crashlytics;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionRequester implements Response.Listener<String>,
        Response.ErrorListener {

    public static final String TAG = "m";
    public RequestQueue requestQueue;
    public static TransactionRequester instance;

    public ApiResponseListener listener;
    /**
     * Static and created only in getInstance on first creation; it is passed to the callback after
     * each parsed reply.
     */
    public static SessionStore sessionStore;
    /**
     * Replaced with a fresh ApiResponse for each parsed reply and kept afterwards, so it holds the
     * most recent transaction.
     */
    public ApiResponse transaction;
    /**
     * Read from AppConfig.progressDialogDmr at each send; when it is null, no callback follows the
     * listener.
     */
    public ActionCallback callback;

    public TransactionRequester(Context context) {
        this.requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static TransactionRequester getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionRequester(context);
            sessionStore = new SessionStore(context);
        }
        return instance;
    }
    public String lastRequest = "blank";
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if(null != error.networkResponse) {
                if(null != error.networkResponse.data) {
                    // Example: a 500 reply gives onResult("ERROR", AppConfig.genericErrorMessage,
                    // null), and unlisted codes get internalServerErrorText.
                    switch (error.networkResponse != null ? error.networkResponse.statusCode : 0) {
                        case 404:
                            listener.onResult("ERROR", AppConfig.notFoundMessage, null);
                            break;
                        case 500:
                            listener.onResult("ERROR", AppConfig.genericErrorMessage, null);
                            break;
                        case 503:
                            listener.onResult("ERROR", AppConfig.maintenanceMessage, null);
                            break;
                        case 504:
                            listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage, null);
                            break;
                        default:
                            listener.onResult("ERROR", AppConfig.internalServerErrorText, null);
                    }
                    if (AppConfig.offlineMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText, null);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText, null);
        }
        // Runs on every error path after the listener has been told, and includes the url and
        // parameter keys but not their values.
        Crashlytics.logException(new Exception(lastRequest + " " + error.toString()));
    }

    public void send(ApiResponseListener listener, String url, Map<String, String> params)
    {
        this.listener = listener;
        callback = AppConfig.progressDialogDmr;
        // FormPostRequest also takes a Runnable here. When that Runnable runs, it points the
        // shared listener back at the listener passed to this send.
        Request<String> request = new FormPostRequest(url, params, new Runnable() {
            @Override
            public void run() {
                TransactionRequester.this.listener = listener;
            }
        }, this, this);
        if(AppConfig.offlineMode) Log.e(TAG,url.toString() + params.toString());
        lastRequest = url.toString() + params.keySet().toString();
        // Five-minute timeout with zero retries, so the transfer request is sent once even when it
        // times out.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0f));
        this.requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            if(response.equals("null") || response.equals("") || response.equals("[]"))
            {
                // The literal bodies null and [] give ELSE with a null ApiResponse, and the
                // callback is not called.
                listener.onResult("ELSE","Server not Responding!",null);
            }
            else
            {
                // the single response object is wrapped so it parses as an array
                StringBuffer sb = new StringBuffer("[" + response + "]");
                JSONArray array = new JSONArray(sb.toString());
                transaction = new ApiResponse();
                // Each key is read with getString, so a reply missing any of reqid, status,
                // remark, balance, mn, field1 or ec throws and is reported as ERROR with no
                // ApiResponse.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    transaction.setReqId(jsonObject.getString("reqid"));
                    transaction.setStatus(jsonObject.getString("status"));
                    transaction.setMessage(jsonObject.getString("remark"));
                    transaction.setBalance(jsonObject.getString("balance"));
                    transaction.setMobileNumber(jsonObject.getString("mn"));
                    transaction.setData(jsonObject.getString("field1"));
                    transaction.setCode(jsonObject.getString("ec"));
                }
                // The code is RVB0 whatever the reply's status; the reply's own status and error
                // code reach the listener only inside the ApiResponse.
                listener.onResult("RVB0",transaction.getMessage(),transaction);
                // Runs only after the listener has been notified, and passes the fixed strings "1"
                // and "2" along with the session and transaction.
                if (callback != null) callback.onAction(sessionStore, transaction, "1", "2");
            }
        } catch (Exception e) {
            listener.onResult("ERROR","Something wrong happening!!",null);
            Crashlytics.logException(new Exception(lastRequest + " " + response));
            if(AppConfig.offlineMode) Log.e(TAG,e.toString());
        }
        if(AppConfig.offlineMode)Log.e(TAG, "Response  :: " + response);
    }

}
