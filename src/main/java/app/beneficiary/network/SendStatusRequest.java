/*
 * Posts a form request through the shared Volley queue and reports the reply's statuscode and
 * status to a ResponseListener, renaming the success code "TXN" to "SEND". getInstance lazily
 * creates a single shared object. sendRequest stores the caller's listener and enqueues the
 * request, and Volley later calls onResponse or onErrorResponse on that object. HTTP errors map to
 * a message by status code, and unreadable replies are reported as "ERROR".
 */
package app.beneficiary.network;

import android.content.Context;
import android.util.Log;

import app.main.account.model.AccountInfo;
import config.AppConfig;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.listener.ResponseListener;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SendStatusRequest implements Response.Listener<String>, Response.ErrorListener {

    public static final String TAG = "f";

    /**
     * Built once from the first Context passed to getInstance, then reused.
     */
    public static SendStatusRequest instance;
    public RequestQueue requestQueue;
    /**
     * Replaced by every sendRequest, so overlapping requests report to the most recent listener.
     */
    public ResponseListener listener;

    public String lastRequest = "blank";

    public SendStatusRequest(Context context) {
        requestQueue = RequestQueueProvider.from(context).getRequestQueue();
    }

    public static SendStatusRequest getInstance(Context context) {

        if (instance == null) {
            instance = new SendStatusRequest(context);
            new SessionStore(context);
        }

        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {

            // Errors with no HTTP reply, such as timeouts, skip the switch and report
            // internalServerErrorText.
            if(error.networkResponse!=null && error.networkResponse.data!= null){

                int statusCode = 0;
                if (null != error.networkResponse) {
                    statusCode = error.networkResponse.statusCode;
                }

                // Map the HTTP status code to a user-facing message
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

                if (AppConfig.offlineMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }

            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }

        // Runs for every error outcome, including the catch path.
        Crashlytics.logException(new Exception(lastRequest + " " + error.toString()));

    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {

        this.listener = listener;

        Request<String> request = new FormPostRequest(url, params, this, this);

        if (AppConfig.offlineMode) {
            Log.e(TAG, url.toString() + params.toString());
        }

        // Only the URL is recorded here, so Crashlytics reports from this request carry no
        // parameter names.
        lastRequest = url.toString();

        // 300 s timeout with a single retry
        RetryPolicy policy = new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(300),
                1,
                1f);
        // The first attempt waits 300000 ms. Volley adds the timeout times the multiplier of 1
        // before the one retry, giving 600000 ms.
        request.setRetryPolicy(policy);

        requestQueue.add(request);

    }

    @Override
    public void onResponse(String response) {

        try {

            AccountInfo accountInfo = new AccountInfo();
            JSONObject outputObject = new JSONObject(response);

            // This branch makes no listener call.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
            } else {

                // Either key missing throws and is reported as "ERROR".
                String value = outputObject.getString("statuscode");
                String desc  = outputObject.getString("status");

                // Only "TXN" is renamed. For example, "TXN" with status "ok" arrives as
                // onResult("SEND", "ok"), and any other code passes through.
                if(value.equals("TXN")){
                    listener.onResult("SEND", desc);
                }else {
                    listener.onResult(value, desc);
                }

            }

        } catch (Exception e) {
            // Exceptions from parsing or from the listener land here, and the raw body is sent to
            // Crashlytics with the URL.
            listener.onResult("ERROR", "Something wrong happening!!");
            Crashlytics.logException(new Exception(lastRequest + " " + response));
            if (AppConfig.offlineMode) {
                Log.e(TAG, e.toString());
            }
        }

        // The response is logged after either outcome, but only while AppConfig.offlineMode is
        // set.
        if (AppConfig.offlineMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

}
