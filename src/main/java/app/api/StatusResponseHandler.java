/*
 * Posts a form request through the shared Volley queue and reports the statuscode and status
 * fields of the JSON object reply to a ResponseListener. getInstance gives one lazily built
 * instance, which serves as both the success and the error callback. sendStatusRequest sets the
 * listener and the request summary that those callbacks depend on, so it must come first.
 * Transport and parse failures become ERROR results and are also sent to ErrorLogger.
 */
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

public class StatusResponseHandler implements Response.Listener <String>, Response.ErrorListener{
    /**
     * Reused across calls once created, so the listener and lastRequest fields below are shared by
     * every caller.
     */
    public static StatusResponseHandler instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public String lastRequest="blank";
    public StatusResponseHandler(Context context){
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static final String TAG = "n";

    public static StatusResponseHandler getInstance(Context context){
        if (instance == null){
            instance = new StatusResponseHandler(context);
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {

            // With no response, or a response with no body, this branch is skipped and the generic
            // server-error text is reported.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode =  0;
                if(error.networkResponse != null){
                    statusCode = error.networkResponse.statusCode;
                }
                // The four handled codes get distinct messages, and every other status uses
                // internalServerErrorText.
                if (statusCode == 404) {
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                } else if(statusCode == 500){
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);
                } else if(statusCode == 503){
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);
                } else if(statusCode == 504){
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                }  else{
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                }
                if(AppConfig.offlineMode)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());

            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        } catch (Exception e){
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        ErrorLogger.log(
                new Exception(lastRequest + " "  + error.toString()));
    }

    public void sendStatusRequest(final ResponseListener listener, String url, final Map<String, String> params)
    {

        this.listener = listener;
            Request<String> postRequest = new FormPostRequest(url, params, this, this);
            if(AppConfig.offlineMode)
                Log.e(TAG, url.toString() + params.toString());
            // Records the URL and parameter names only, for the error log. Parameter values are
            // left out.
            lastRequest = url.toString() + params.keySet().toString();
            // One retry with a 300000 ms timeout and a multiplier of 1, so the retry may wait up
            // to 600000 ms.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1));
            requestQueue.add(postRequest);
    }

    @Override
    public void onResponse(String response) {
        try {
            // A body that is not a JSON object, including "", "null" and "[]", throws here before
            // the emptiness check. It ends as ERROR.
            JSONObject profile = new JSONObject(response);

            if (!response.equals("null")&&!response.equals("")&&!response.equals("[]")) {
                // Both keys are required. If either is missing, getString throws and the catch
                // reports ERROR and logs the raw body.
                String statuscode = profile.getString("statuscode");
                String status = profile.getString("status");


                if(statuscode.equals("SUCCESS")){
                    listener.onResult(statuscode, status);
                }  else if(statuscode.equals("FAILED")) {
                    listener.onResult(statuscode, status);
                } else {
                    // A code other than SUCCESS or FAILED is passed on unchanged, but its status
                    // text is replaced by a fixed message.
                    listener.onResult(statuscode, "Server not Responding!");
                }
            } else {
                listener.onResult("ELSE", "Server not Responding!");
            }
        } catch (Exception ex){
            listener.onResult("ERROR", "Something wrong happening!!");

            ErrorLogger.log(
                    new Exception(lastRequest + " " + response));
            if(AppConfig.offlineMode)
                Log.e(TAG, ex.toString());
        }
if(AppConfig.offlineMode)
        Log.e(TAG, "Response  :: " + response);
    }

}
