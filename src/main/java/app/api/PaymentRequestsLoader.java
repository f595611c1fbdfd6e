/*
 * Fetches a list of payment requests with a form POST and stores the parsed list in
 * AppData.paymentRequests. postRequest records the caller's listener and a request description,
 * then queues a FormPostRequest whose success and error callbacks are this object. onResponse
 * converts the JSON array into PaymentRequest2 objects and reports "REQ" on success or "ELSE" when
 * the list is empty. onErrorResponse turns HTTP status codes into configured messages. The
 * singleton's listener and lastRequest fields belong to whichever request was posted last.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.main.model.PaymentRequest2;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import crash.report.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentRequestsLoader implements Response.Listener<String>, Response.ErrorListener {

    public static final String TAG = PaymentRequestsLoader.class.getSimpleName();

    public static PaymentRequestsLoader instance;
    /**
     * Every postRequest call overwrites this, so callbacks always go to the listener from the most
     * recent call.
     */
    public ResponseListener listener;
    public RequestQueue requestQueue;

    /**
     * Replaced with a new list on every reply; AppData.paymentRequests points at it only once
     * parsing has finished.
     */
    public List<PaymentRequest2> paymentRequests;
    /**
     * Holds the URL and parameter names of the latest request, without values, as the prefix for
     * ErrorLogger entries; it is "blank" until the first request.
     */
    public String lastRequest = "blank";

    public PaymentRequestsLoader(Context context) {

        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }


    /**
     * Only the first call's context is used; the SessionStore built here is not stored anywhere.
     */
    public static PaymentRequestsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentRequestsLoader(context);
            new SessionStore(context);
        }
        return instance;
    }

    /**
     * A reply with a body is mapped by status code, so a 504 gives gatewayTimeoutMessage while a
     * 502 falls through to internalServerErrorText. With no reply, as on a timeout, the else
     * branch gives the same text, and the error is logged in every case.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse response = error.networkResponse;

            if (response != null && response.data != null) {
                int code = 0;

                if (response != null) {
                    code = response.statusCode;
                }

                if (code == 404) {
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                } else if (code == 500) {
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);
                } else if (code == 503) {
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);
                } else if (code == 504) {
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                }


                // Print Error for informational purposes
                if (AppConfig.offlineMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }

            } else {
                this.listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }


        ErrorLogger.log(new Exception(lastRequest + " " + error.toString()));
    }


    /**
     * The request gets a 300000 ms timeout and one retry, which Volley runs with a 600000 ms
     * timeout because the backoff multiplier is 1.0.
     */
    public void postRequest(ResponseListener listener, String url, Map<String, String> params) {

        this.listener = listener;
        Request<String> request = new FormPostRequest(url, params, this, this);

        if (AppConfig.offlineMode) {
            Log.e(TAG, url.toString() + params.toString());
        }

        lastRequest = url.toString() + params.keySet().toString();

        // Setting timeout of 5 mins
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60000, 1, 1.0f));

        // Adding our request to request queue.
        requestQueue.add(request);

    }



    @Override
    public void onResponse(String response) {


        try {

            paymentRequests = new ArrayList<>();

            // "null", an empty body or "[]" all publish an empty list before the listener hears
            // "ELSE"; a null body throws here and ends in the catch block.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                AppData.paymentRequests = paymentRequests;

                listener.onResult("ELSE", "No Payment Requests");
            } else {

                // Every element must carry all eight keys read below; one missing key throws, the
                // listener gets "ERROR", and AppData.paymentRequests keeps its old list.
                JSONArray phonesArray = new JSONArray(response);

                for (int i = 0; i < phonesArray.length(); i++) {

                    JSONObject jo = phonesArray.getJSONObject(i);

                    PaymentRequest2 newObject = new PaymentRequest2();
                    newObject.setPrid(jo.getString("prid"));
                    newObject.setAmt(jo.getString("amt"));
                    newObject.setPaymentMode(jo.getString("paymentmode"));
                    newObject.setPaymentModeId(jo.getString("paymentmodeid"));
                    newObject.setPaymentInfo(jo.getString("paymentinfo"));

                    // The server's timestamp key is stored through setDateTime.
                    newObject.setDateTime(jo.getString("timestamp"));
                    newObject.setType(jo.getString("type"));
                    newObject.setStatus(jo.getString("status"));

                    paymentRequests.add(newObject);
                }

                AppData.paymentRequests = paymentRequests;

                listener.onResult("REQ", "Load");

            }
        } catch (Exception e) {

            listener.onResult("ERROR", "Something wrong happening!!");
            // The full response body follows the request description here, which makes the
            // malformed reply visible in the log.
            ErrorLogger.log(new Exception(lastRequest + " " + response));

            if (AppConfig.offlineMode) {
                Log.e(TAG, e.toString());
            }
        }

        if (AppConfig.offlineMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

}
