/*
 * Posts a payment form through the shared Volley queue and reports the outcome to a
 * ResponseListener. postRequest records the listener and a request key, then queues a
 * FormPostRequest whose success and error callbacks are this object. onResponse reads statuscode
 * and status from a JSON object and reports PAY on success. onErrorResponse turns HTTP failures
 * into fixed AppConfig messages and sends each one to the crash logger. getInstance shares one
 * object, so its listener and requestKey always describe the latest posted request.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.listener.ResponseListener;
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

import org.json.JSONObject;

public class PaymentRequestHandler implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = "a0";
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public static PaymentRequestHandler instance;

    /**
     * Shown in crash reports, and holds "blank" until the first postRequest sets it.
     */
    public String requestKey = "blank";


    public PaymentRequestHandler(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    /**
     * Builds the instance on first use. Every later call returns it unchanged, whatever context is
     * passed.
     */
    public static PaymentRequestHandler getInstance(Context context) {

        if (instance == null) {
            instance = new PaymentRequestHandler(context);
            new SessionStore(context);

        }
        return instance;

    }

    @Override
    public void onResponse(String response) {

        try {
            JSONObject resultJsonObj = new JSONObject(response);
            String status;
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "Server not Responding!");
            } else {
                // getString throws when a key is absent, so a reply without statuscode or status
                // is reported as ERROR by the catch.
                status = resultJsonObj.getString("statuscode");
                String remark = resultJsonObj.getString("status");
                if (status.equals("SUCCESS")) {
                    listener.onResult("PAY", remark);
                } else if (status.equals("FAILED")) {
                    listener.onResult(status, remark);
                } else listener.onResult(status, "Server not Responding!");
            }

        } catch (Exception e) {

            listener.onResult("ERROR", "Something wrong happening!!");

            // The raw body is logged with requestKey so that an unparseable payment reply can be
            // traced to its URL and parameter names.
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
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                } else if (statusCode == 500) {
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);
                } else if (statusCode == 503) {
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);
                }
                else if (statusCode == 504) {
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                }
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

        ErrorLogger.log(new Exception(requestKey + " " + error.toString()));

    }

    /**
     * The listener field is overwritten, so an earlier pending reply will reach this new listener
     * as well.
     */
    public void postRequest(ResponseListener listener, String url, final Map<String, String> params) {

        this.listener = listener;

        Request<String> request = new FormPostRequest(url, params, this, this);

        if (AppConfig.offlineMode)
            Log.e(TAG, url.toString() + params.toString());
        // Holds the parameter names without their values, for example url + "[a, b]".
        requestKey = url.toString() + params.keySet().toString();

        // Uses a 300000 ms (five-minute) timeout with zero retries, so the payment form is sent
        // only once.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        5 * 60 * 1000,
                        0,
                        1.0F));

        requestQueue.add(request);

    }


}
