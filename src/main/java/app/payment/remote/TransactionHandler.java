/*
 * Posts form parameters through the shared Volley queue and reports the result to one
 * ResponseListener, mapping a JSON status of "SUCCESS" to "TRANS" with the server's remark.
 * getInstance keeps a single handler. sendRequest stores the listener, records the URL with
 * parameter names and queues one attempt. It also passes FormPostRequest a Runnable that sets the
 * stored callback back to this call's listener. HTTP failures go through onErrorResponse to
 * configured messages.
 */
package app.payment.remote;

import android.content.Context;
import android.util.Log;

import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import config.AppConfig;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import crash.report.ErrorLogger;

import java.util.Map;

import org.json.JSONObject;

public class TransactionHandler implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Holds the listener of the latest sendRequest, which replies use; an earlier request's reply
     * can reach a later listener.
     */
    public ResponseListener callback;
    public static final String TAG = "k";
    public RequestQueue requestQueue;
    public static TransactionHandler instance = null;

    public static TransactionHandler getInstance(Context ctx) {
        if (instance == null) {
            instance = new TransactionHandler(ctx);
            new SessionStore(ctx);
        }
        return instance;
    }

    public TransactionHandler(Context ctx) {
        requestQueue = RequestQueueProvider.getInstance(ctx).getRequestQueue();
    }

    /*Placing last request @String sent*/
    public String lastRequest = "blank";

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // 404, 500, 503 and 504 map to their configured messages; any other code, or a failure
            // without a response body, gets internalServerErrorText.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (code == 404) {
                    callback.onResult("ERROR", AppConfig.notFoundMessage);
                } else if (code == 500) {
                    callback.onResult("ERROR", AppConfig.genericErrorMessage);
                } else if (code == 503) {
                    callback.onResult("ERROR", AppConfig.maintenanceMessage);
                } else if (code == 504) {
                    callback.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                } else {
                    callback.onResult("ERROR", AppConfig.internalServerErrorText);
                }

                if (AppConfig.offlineMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                callback.onResult("ERROR", AppConfig.internalServerErrorText);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onResult("ERROR", AppConfig.internalServerErrorText);
        }


        //Placing last request @String sent
        ErrorLogger.log(new Exception(lastRequest+" "+error.toString()));
    }

    public void sendRequest(ResponseListener listener, String url, Map<String,String> params) {
        callback = listener;
        // The Runnable captures this call's listener, so if FormPostRequest runs it, the shared
        // callback points at this request's listener again, even after a later sendRequest
        // replaced it.
        Request<String> request = new FormPostRequest(url, params, new Runnable() {
            @Override
            public void run() {
                callback = listener;
            }
        }, this, this);
        if (AppConfig.offlineMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        //Placing last request @String sent
        lastRequest=url.toString() + params.keySet().toString();
        // Five-minute timeout with zero retries: one attempt only.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,0,1.0f));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {

        try {
            // "null", "" and "[]" are reported as ("ELSE", "Server not Responding!") without
            // parsing.
            if (response.equals("null") || (response.equals("") || response.equals("[]"))) {
                callback.onResult("ELSE", "Server not Responding!");
            } else {
                JSONObject jsonobj = new JSONObject(response);
                String status = jsonobj.getString("status");
                // A missing status or remark key throws and is reported as ERROR.
                String remark = jsonobj.getString("remark");
                if(status.equals("SUCCESS")) {
                    callback.onResult("TRANS", remark);
                } else {
                    callback.onResult(status, remark);
                }
            }
        } catch (Exception ex) {
            //Placing last request @String sent
            ErrorLogger.log(new Exception(lastRequest+" "+response));
            // The log is written before this call, so it is recorded even if the listener throws.
            callback.onResult("ERROR", "Something wrong happening!!");
            if (AppConfig.offlineMode) {
                Log.e(TAG, ex.toString());
            }
        }

        if (AppConfig.offlineMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

}
