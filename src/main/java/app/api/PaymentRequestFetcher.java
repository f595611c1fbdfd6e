/*
 * Loads pending payment requests by form POST and maps each element of the JSON array reply to a
 * PaymentRequest. The full list replaces AppData.requests before the ResponseListener hears REQ. A
 * sentinel body publishes an empty list and sends ELSE. A parse failure sends ERROR, logs to
 * ErrorLogger and leaves AppData.requests as it was. HTTP errors are mapped by status code to
 * AppConfig messages. sendRequest must come first, since it sets the listener and request info
 * both handlers use.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import config.AppConfig;
import app.core.data.AppData;
import app.listener.ResponseListener;
import core.app.model.PaymentRequest;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import crash.report.ErrorLogger;

public class PaymentRequestFetcher implements Response.Listener<String>, Response.ErrorListener
{
    public static final String logTag = "e0";

    /**
     * Created by the first getInstance call and reused afterwards, whatever Context later calls
     * pass.
     */
    public static PaymentRequestFetcher instance;
    public RequestQueue requestQueue;
    /**
     * Replaced by each sendRequest, so overlapping requests all report to the latest listener.
     */
    public ResponseListener callback;
    public String lastRequestInfo = "blank";

    /**
     * Starts empty on each response, and that empty list is what the ELSE branch publishes.
     */
    public List<PaymentRequest> paymentRequests;

    public PaymentRequestFetcher(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static PaymentRequestFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentRequestFetcher(context);
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
        NetworkResponse response = error.networkResponse;
        // A null response means Volley got no HTTP reply, such as on timeout, so the else branch
        // below sends the generic text.
        if (null != response) {

            if (null != response && null != response.data) {

                int statusCode = 0;
                if (null != response) {
                    statusCode = response.statusCode;
                }

                // Example: 404 gives notFoundMessage and 504 gives gatewayTimeoutMessage. Other
                // codes, e.g. 502, fall through to internalServerErrorText.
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

        // Reached on every error path, so each failure is logged once with the request's URL and
        // parameter names.
        ErrorLogger.log(new Exception(lastRequestInfo + " " + error.toString()));
}

    public void sendRequest(ResponseListener callback, final String url, final Map<String, String> params) {
        this.callback = callback;
        Request<String> jsObjRequest = new FormPostRequest(url,params, this, this);
        if (AppConfig.offlineMode) Log.e(logTag, url.toString() + params.toString());
        // Stores the URL and parameter names only, so values are kept out of the error report.
        this.lastRequestInfo = url.toString() + params.keySet().toString();
        // One retry. The first attempt waits 300000 ms and the retry 600000 ms, since the
        // multiplier of 1.0f adds the current timeout again.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(jsObjRequest);
    }

    @Override
    public void onResponse(final String response) {
        JSONArray jsonArray;
        JSONObject jsonObject;
        try {
            paymentRequests = new ArrayList<>();
            if(!response.equals("null") && !response.equals("") && !response.equals("[]"))
            {
                // The reply must be a JSON array. An object throws and gives ERROR.
                jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    // Any non-object element or missing key throws mid-loop. Example: if the
                    // second of four entries lacks bankid, ERROR is sent and AppData.requests
                    // keeps its previous list.
                    jsonObject = jsonArray.getJSONObject(i);
                    PaymentRequest paymentRequest = new PaymentRequest();
                    paymentRequest.setRequestId(jsonObject.getString("prid"));
                    paymentRequest.setUsername(jsonObject.getString("username"));
                    paymentRequest.setName(jsonObject.getString("name"));
                    paymentRequest.setPaymentMode(jsonObject.getString("paymentmode"));
                    paymentRequest.setPaymentModeId(jsonObject.getString("paymentmodeid"));
                    // The server's timestamp key is stored through setTime.
                    paymentRequest.setTime(jsonObject.getString("timestamp"));
                    paymentRequest.setType(jsonObject.getString("type"));
                    paymentRequest.setAmount(jsonObject.getString("amt"));
                    paymentRequest.setBankId(jsonObject.getString("bankid"));
                    paymentRequest.setBank(jsonObject.getString("bank"));
                    paymentRequest.setAccountNumber(jsonObject.getString("accountnumber"));

                    paymentRequests.add(paymentRequest);
                }
                // Published before the listener is called, so the REQ handler reads the new list.
                AppData.requests = paymentRequests;
                this.callback.onResult("REQ", "Load");
            }
            else
            {
                // Unlike a parse failure, a sentinel body clears AppData.requests to an empty
                // list, so readers of it see no requests rather than stale ones.
                AppData.requests = paymentRequests;
                this.callback.onResult("ELSE", "No Payment Requests");
            }

        } catch (Exception e) {
            this.callback.onResult("ERROR", "Something wrong happening!!");
            ErrorLogger.log(new Exception(lastRequestInfo + " " + response));
            if (AppConfig.offlineMode) Log.e(logTag, e.toString());
        }
        if (AppConfig.offlineMode) Log.e(logTag, "Response  :: " + response);
    }
}
