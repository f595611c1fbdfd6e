package app.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import config.AppConfig;
import crash.report.ErrorLogger;

/** Deletes one of the user's payment requests; answers with the server's statuscode and status. */
public class PaymentApi implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = PaymentApi.class.getSimpleName();

    public static PaymentApi instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public String lastRequest = "blank";

    public PaymentApi(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static PaymentApi getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentApi(context);
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode = error.networkResponse.statusCode;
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
                if (AppConfig.offlineMode) Log.e(logTag(), "onErrorResponse  :: " + error.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        ErrorLogger.log(new Exception(lastRequest + " " + error.toString()));
    }

    /** The code the listener gets for the server's statuscode; the server's own here. */
    protected String resultCode(String statuscode) {
        return statuscode;
    }

    /** The tag this handler logs under. */
    protected String logTag() {
        return TAG;
    }

    public void request(final ResponseListener listener, String url, final Map<String, String> params) {
        this.listener = listener;
        Request<String> request = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode) Log.e(logTag(), url + params.toString());
        lastRequest = url + params.toString();
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "Server not Responding!");
            } else {
                JSONObject jsonObject = new JSONObject(response);
                String statuscode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");
                listener.onResult(resultCode(statuscode), status);
            }
        } catch (Exception e) {
            listener.onResult("ERROR", "Something wrong happening!!");
            ErrorLogger.log(new Exception(lastRequest + " " + response));
            if (AppConfig.offlineMode) Log.e(logTag(), e.toString());
        }
        if (AppConfig.offlineMode) Log.e(logTag(), "Response  :: " + response);
    }
}
