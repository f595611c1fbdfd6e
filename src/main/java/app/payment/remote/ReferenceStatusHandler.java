/*
 * Sends a form POST through Volley and passes the JSON reply's status to a ResponseListener.
 * Statuscode "23" is the one case in which the reply's OTCReferenceCode is read and passed on.
 * getInstance keeps one shared instance, which is both the success and the error callback.
 * sendRequest saves the listener and a request summary before queueing. HTTP and transport
 * failures become "ERROR" with an AppConfig message and are reported to Crashlytics.
 */
package app.payment.remote;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.crashlytics.android.Crashlytics;
import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;

import app.session.SessionStore;
import config.AppConfig;

import java.util.Map;

import org.json.JSONObject;

public class ReferenceStatusHandler implements Response.Listener<String>,
        Response.ErrorListener
{

    public static final String TAG = ReferenceStatusHandler.class.getSimpleName();
    public RequestQueue requestQueue;
    public static ReferenceStatusHandler instance;
    /**
     * Shared by all requests on this instance; the last sendRequest decides who receives each
     * reply.
     */
    public ResponseListener listener;

    /**
     * URL plus body key names, without values, of the latest send, used only to tag Crashlytics
     * reports.
     */
    public String lastRequest = "blank";

    public ReferenceStatusHandler(Context context)
    {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static ReferenceStatusHandler getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ReferenceStatusHandler(context);
            // constructed only for its side effects; the instance is not kept
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // If there is no HTTP response or body, the listener receives internalServerErrorText.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int resultCode = 0;
                if (error.networkResponse != null) {
                    resultCode = error.networkResponse.statusCode;
                }
                // 404, 500, 503 and 504 each get their own AppConfig message; every other status
                // gets internalServerErrorText.
                if (resultCode == 404) {
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                } else if (resultCode == 500) {
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);}
                else if (resultCode == 503) {
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);}
                else if (resultCode == 504) {
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                } else  {
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                }

                if (AppConfig.offlineMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        // Sent after the listener call, combining lastRequest with the Volley error text.
        Crashlytics.logException(new Exception(lastRequest + " " + error.toString()));
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> body) {
        this.listener = listener;
        Request<String> request = new FormPostRequest(url, body, this, this);

        if(AppConfig.offlineMode){
            Log.e(TAG, url.toString()+body.toString());
        }
        lastRequest = url.toString()+body.keySet().toString();

        // 300000 ms for the first attempt and one retry; backoff 1.0 lets the retry run up to
        // 600000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0F));
        requestQueue.add(request);
    }
    @Override
    public void onResponse(String response) {
        try {
            // A body that is not a JSON object, such as "[]", throws here before the literal
            // checks and is reported as "ERROR".
            JSONObject jResponse = new JSONObject(response);
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "Server not Responding!");
            } else {
                String responseCode = jResponse.getString("statuscode");
                String responseMsg = jResponse.getString("status");
                // Unlike the other handlers, this one treats "23" as the code that carries
                // OTCReferenceCode; "0" and every other code only pass on the status message.
                if (responseCode.equals("23"))
                {
                    String otcReferenceCode = jResponse.getString("OTCReferenceCode");
                    // The listener gets "23" and the reference code; if OTCReferenceCode is
                    // missing, the catch block sends "ERROR" instead.
                    listener.onResult(responseCode,otcReferenceCode);
                }
                else
                {
                    listener.onResult(responseCode,responseMsg);
                }
            }
        } catch (Exception e) {
            // Catches missing keys as well as parse failures, so the listener gets a single
            // "ERROR".
            listener.onResult("ERROR", "Something wrong happening!!");
            Crashlytics.logException(new Exception(lastRequest + " " + response));
            if (AppConfig.offlineMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (AppConfig.offlineMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }


}
