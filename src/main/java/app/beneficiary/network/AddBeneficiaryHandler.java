/*
 * Sends a form POST through the shared Volley queue and turns the JSON reply into a single
 * ResponseListener callback. sendRequest stores the caller's listener and a description of the
 * request on the one shared instance, then queues the request. Volley later calls onResponse or
 * onErrorResponse on this same object. A successful reply saves the remitter id through the static
 * SessionStore and reports the beneficiary outcome under the code "ADD". HTTP failures and
 * unparseable replies are reported as "ERROR" and also sent to Crashlytics with the stored request
 * description.
 */
package app.beneficiary.network;

import android.content.Context;
import android.util.Log;

import app.session.SessionStore;

import config.AppConfig;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.crashlytics.android.Crashlytics;
import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.main.account.model.AccountInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts an add-beneficiary request and passes the result on.
 */
public class AddBeneficiaryHandler implements Response.Listener<String>, Response.ErrorListener{
    public static final String TAG = "c";
    public RequestQueue queue;
    public static AddBeneficiaryHandler instance;
    /**
     * Static, and created only by the first getInstance call. onResponse writes the remitter id
     * through it, so getInstance, not the public constructor alone, must build the handler before
     * a reply arrives.
     */
    public static SessionStore sessionStore;
    public ResponseListener listener;
    /**
     * Holds the URL plus parameter key names of the latest sendRequest call and is prefixed to
     * every Crashlytics report. Each call overwrites it and listener on the shared instance, so a
     * late reply is attributed to the newest request.
     */
    public String lastRequest = "blank";
    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static AddBeneficiaryHandler getInstance(Context context){
        if (instance == null){
            instance = new AddBeneficiaryHandler(context);
            sessionStore = new SessionStore(context);
        }
        return instance;
    }
    /**
     * Instantiates a new Add beneficiary handler.
     *
     * @param context the context
     */
    public AddBeneficiaryHandler(Context context){

        queue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try{
            // With no networkResponse there is no status to map, for example after a timeout or
            // with no connection, so the else branch falls back to internalServerErrorText.
            if(error.networkResponse != null && error.networkResponse.data != null){
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                // Known statuses get their own AppConfig text; for example, 503 gives
                // maintenanceMessage, while any other code such as 401 falls through to
                // internalServerErrorText.
                if (statusCode == 404){
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                }else if (statusCode == 500){
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);
                }else if (statusCode == 503){
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);
                }else if (statusCode == 504){
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                }else{
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                }
                if (AppConfig.offlineMode)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            }else{
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }

        }catch(Exception e){
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        Exception ex = new Exception(lastRequest + " " +error.toString());
        Crashlytics.logException(ex);
    }

    /**
     * Fetch.
     *
     * @param listener   the listener
     * @param    url the request url
     * @param params     the params
     */
    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {

        this.listener = listener;

        FormPostRequest request = new FormPostRequest(url, params, this, this);
        // parameter values carry the API token, so only their keys are logged
        if (AppConfig.offlineMode)
            Log.e(TAG, url.toString() + params.keySet().toString());
        lastRequest = url.toString() + params.keySet().toString();
        int socketTimeout = 300000;
        // 300000 ms is a 300 s timeout with one retry. With a backoff multiplier of 1, Volley
        // doubles the timeout for the retry, so a silent server can hold the request for about 300
        // + 600 s before onErrorResponse runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        request.setRetryPolicy(policy);
        /** Add request to queue */
        queue.add(request);
    }
    @Override
    public void onResponse(String response) {
        try{
            AccountInfo info = new AccountInfo();
            // A body that does not parse as a JSON object, such as "" or "[]", throws here and is
            // reported by the catch block.
            JSONObject object = new JSONObject(response);
            if(!response.equals("null") && !response.equals("") && !response.equals("[]")){

                String msgCode = object.getString("statuscode");
                String msg = object.getString("status");

                if (msgCode.equals("TXN")){
                    // "data", "remitter" and "beneficiary" are each read as text and parsed again,
                    // so each must be a JSON object. A missing key throws and ends in the catch
                    // block.
                    JSONObject dataObjet = new JSONObject(object.getString("data"));
                    JSONObject remitterObjet = new JSONObject(dataObjet.getString("remitter"));
                    JSONObject aadhaarObject = new JSONObject(dataObjet.getString("beneficiary"));
                    String remitter_id = remitterObjet.getString("id");
                    // This is saved before the beneficiary's status and id are read, so the
                    // remitter id is kept even if either of those is missing.
                    sessionStore.setIpayId(remitter_id);
                    String status = aadhaarObject.getString("status");
                    String ref_id = aadhaarObject.getString("id");
                    // Status "0" and any unlisted status report the beneficiary id, while "1"
                    // reports the status itself. For example, {"id":"B9","status":"1"} gives
                    // onResult("ADD", "1"), and status "0" gives onResult("ADD", "B9").
                    if (status.equals("0")){

                        listener.onResult("ADD", ref_id);
                    }else if (status.equals("1")){
                        listener.onResult("ADD", status);
                    }else{

                        listener.onResult("ADD", ref_id);
                    }

                }else{

                    // Any other statuscode is passed on unchanged with the server's status text,
                    // so callers see codes besides "ADD" and "ERROR".
                    listener.onResult(msgCode, msg);
                }
            }
        }catch(Exception e){
            listener.onResult("ERROR", "Something wrong happening!!");
            Exception ex = new Exception(lastRequest + " " + response);
            Crashlytics.logException(ex);
            if (AppConfig.offlineMode)
                Log.e(TAG, e.toString());
        }

        if (AppConfig.offlineMode)
            Log.e(TAG, "Response  :: " + response);
    }
}
