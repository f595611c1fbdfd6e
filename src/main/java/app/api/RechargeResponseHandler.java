/*
 * Submits a recharge form and turns the reply into an ApiResponse for an ApiResponseListener.
 * postRequest captures the listener and the current AppConfig.progressDialogExtra callback, then
 * queues a FormPostRequest that calls back into this object. onResponse parses the reply and
 * reports RECHARGE with the parsed result. It then passes that result, the static SessionStore and
 * two fixed strings to the callback when one was set. Transport failures become ERROR results with
 * a null response object, and every error reaches the crash logger.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.listener.ActionCallback;
import app.core.listener.ApiResponseListener;
import app.core.model.ApiResponse;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import crash.report.ErrorLogger;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeResponseHandler implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = "b0";
    public RequestQueue requestQueue;
    public ApiResponseListener listener;
    public static RechargeResponseHandler instance;
    public String requestKey = "blank";
    public ActionCallback callback;
    /**
     * Static and set only when getInstance creates the instance. The callback receives it, so it
     * is null if the constructor was called directly.
     */
    public static SessionStore helper;
    /**
     * Holds the last parsed reply, and is replaced with a fresh object for each non-empty reply.
     */
    public ApiResponse rechargeResult;

    public RechargeResponseHandler(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static RechargeResponseHandler getInstance(Context context) {

        if (instance == null) {
            instance = new RechargeResponseHandler(context);
            helper = new SessionStore(context);

        }
        return instance;

    }

    @Override
    public void onResponse(String response) {

        try {

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "Server not Responding!", null);

            } else {

                StringBuffer strbuff = new StringBuffer("[" + response + "]");

                JSONArray jsonarray = new JSONArray(strbuff.toString());

                rechargeResult = new ApiResponse();

                // Each element overwrites the same rechargeResult, so only the last element's
                // values survive. With the bracket wrapping there is normally one element.
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    // Every key (reqid, status, remark, balance, mn, field1, ec) is required,
                    // because getString throws on a missing one.
                    rechargeResult.setReqId(jsonobject.getString("reqid"));

                    rechargeResult.setStatus(jsonobject.getString("status"));
                    rechargeResult.setMessage(jsonobject.getString("remark"));
                    rechargeResult.setBalance(jsonobject.getString("balance"));

                    rechargeResult.setMobileNumber(jsonobject.getString("mn"));

                    rechargeResult.setData(jsonobject.getString("field1"));
                    rechargeResult.setCode(jsonobject.getString("ec"));

                }

                // Reports the remark as the message and hands over the whole ApiResponse.
                listener.onResult("RECHARGE", rechargeResult.getMessage(), rechargeResult);

                // The callback is the value captured at postRequest time and may be null, in which
                // case only the listener is notified.
                if (callback != null)
                    callback.onAction(helper, rechargeResult, "1", "2");
            }

        } catch (Exception e) {

            listener.onResult("ERROR", "Something wrong happening!!", null);


            ErrorLogger.log(new Exception(requestKey + " " + response));

            if (AppConfig.offlineMode) Log.e(TAG, e.toString());
        }

        if (AppConfig.offlineMode)
            Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                int statusCode = 0;

                if (networkResponse != null) {
                    statusCode = networkResponse.statusCode;
                }

                if (statusCode == 404) {
                    listener.onResult("ERROR", AppConfig.notFoundMessage, null);
                } else if (statusCode == 500) {
                    listener.onResult("ERROR", AppConfig.genericErrorMessage, null);
                } else if (statusCode == 503) {
                    listener.onResult("ERROR", AppConfig.maintenanceMessage, null);
                }
                else if (statusCode == 504) {
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage, null);
                }
                else {
                    listener.onResult("ERROR", AppConfig.internalServerErrorText, null);
                }

                if (AppConfig.offlineMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText, null);
        }

        ErrorLogger.log(new Exception(requestKey + " " + error.toString()));


    }

    /**
     * Overwrites the shared listener and callback, so a reply to an earlier pending recharge is
     * delivered to these new ones.
     */
    public void postRequest(ApiResponseListener listener, String rechargeUrl, final Map<String, String> params) {

        this.listener = listener;

        // Reads the callback from static AppConfig at call time, so it must be set there before
        // posting for onAction to run.
        this.callback = AppConfig.progressDialogExtra;

        Request<String> request = new FormPostRequest(rechargeUrl, params, this, this);

        if (AppConfig.offlineMode)
            Log.e(TAG, rechargeUrl.toString() + params.toString());
        // Records the URL with the parameter names only, for example rechargeUrl + "[a, b]", as
        // the key for crash reports.
        requestKey = rechargeUrl.toString() + params.keySet().toString();

        // Uses a five-minute (300000 ms) timeout with zero retries, so each recharge form is
        // submitted only once.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        5 * 60 * 1000,
                        0,
                        1.0F));

        requestQueue.add(request);

    }
}
