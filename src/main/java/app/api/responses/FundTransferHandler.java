/*
 * Posts a fund transfer and turns the reply into an ApiResponse record. The record goes to an
 * ApiResponseListener under the code TRANSFER, and then to an ActionCallback if one was set.
 * sendRequest captures both the listener and AppConfig.progressDialogExtra at call time, fixes
 * lastRequest and queues a request that is tried only once. Volley then runs onResponse or
 * onErrorResponse on this instance. Error and empty results pass a null record, and every failure
 * is reported to Crashlytics with lastRequest.
 */
package app.api.responses;

import com.android.volley.DefaultRetryPolicy;
import android.content.Context;
import android.util.Log;

import app.listener.ActionCallback;
import app.core.listener.ApiResponseListener;
import config.AppConfig;
import app.core.model.ApiResponse;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
    --->  Response handler for fund transactions
 */

public class FundTransferHandler implements Response.Listener<String>, Response.ErrorListener {

    public static final String TAG = "k";

    // singleton instance
    public static FundTransferHandler instance;
    /**
     * The listener from the latest sendRequest; its third argument is the parsed record on
     * TRANSFER and null on ERROR or ELSE.
     */
    public ApiResponseListener callback;
    public RequestQueue requestQueue;
    /**
     * Static and set only inside getInstance; it is passed on to the action callback after a
     * transfer.
     */
    public static SessionStore sessionStore;
    /**
     * Rebuilt on each non-empty reply. If a key is missing, it is left partly filled, but that
     * copy is never handed to the listener.
     */
    public ApiResponse transferRecord;

    // handle Actions
    public ActionCallback callbackListener;

    public String lastRequest = "blank";

    public FundTransferHandler(Context context){
        this.requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static FundTransferHandler getInstance(Context _context) {
        // The first caller's context builds both the handler and the static SessionStore; later
        // contexts are ignored.
        if (instance == null) {
            instance = new FundTransferHandler(_context);
            sessionStore = new SessionStore(_context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error){

        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                String errorCode;
                NetworkResponse networkResponse = error.networkResponse;
                int code = (networkResponse != null) ? error.networkResponse.statusCode : 0;

                // Only four statuses get their own text; every other one falls to
                // internalServerErrorText.
                if (code == 404) {
                    errorCode = AppConfig.notFoundMessage;
                    callback.onResult("ERROR",errorCode,null);
                }else if (code == 500) {
                    errorCode = AppConfig.genericErrorMessage;
                    callback.onResult("ERROR",errorCode,null);
                }else if (code == 503) {
                    errorCode = AppConfig.maintenanceMessage;
                    callback.onResult("ERROR",errorCode,null);
                }else if (code == 504) {
                    errorCode = AppConfig.gatewayTimeoutMessage;
                    callback.onResult("ERROR",errorCode,null);
                }else{
                    errorCode = AppConfig.internalServerErrorText;
                    callback.onResult("ERROR",errorCode,null);
                }
                if(AppConfig.offlineMode) Log.e(TAG,"onErrorResponse  :: " + error.getMessage());
            } else {
                // A failure with no response or no body, for instance when there is no connection,
                // ends here.
                callback.onResult("ERROR", AppConfig.internalServerErrorText, null);
            }
        }catch (Exception e){
            e.printStackTrace();
            callback.onResult("ERROR", AppConfig.internalServerErrorText,null);
        }
        Crashlytics.logException( new Exception(lastRequest + " " + error.toString()));
    }

    //  Implement a POST request method
    public void sendRequest(ApiResponseListener setCallback, String api, Map<String,String> parameters){

        this.callback = setCallback;
        // Copied when the request is sent, so changing progressDialogExtra later does not affect
        // this reply; null means no action callback.
        this.callbackListener = AppConfig.progressDialogExtra;

        Request<String> request = new FormPostRequest(api,parameters,this, this);
        if(AppConfig.offlineMode) Log.e(TAG, api.toString() + parameters.toString());

        // Parameter names only, so the values are not placed in Crashlytics reports.
        lastRequest = api.toString() + parameters.keySet().toString();
        // define customized RetryPolicy
        int requestTimeout = 300000; // 5 minutes
        // With zero retries, a transfer that gets no answer within 300000 ms is reported as ERROR
        // and is not posted again.
        int requestRetries = 0; // retry policy
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, requestRetries, 1f));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response){
        try{
            // These literal bodies are checked before any parsing and reported as ELSE.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE","Server not Responding!",null);
            }else{
                StringBuffer sb = new StringBuffer("[" + response + "]"); // wrap the object so it parses as a JSON array
                // For example, {"reqid":"7",...} becomes [{"reqid":"7",...}], an array of length
                // one.
                JSONArray array = new JSONArray(sb.toString());

                transferRecord = new ApiResponse();

                JSONObject data = null;

                // Because of the wrapping the loop runs once; if there were several objects, each
                // would overwrite the same record and the last would win.
                for(int i = 0; i < array.length(); i++) {
                    data = array.getJSONObject(i);
                    // All seven keys are required, and getString throws on the first missing one,
                    // which sends the reply to the catch block.
                    transferRecord.setReqId(data.getString("reqid"));
                    transferRecord.setStatus(data.getString("status"));
                    transferRecord.setMessage(data.getString("remark"));
                    transferRecord.setBalance(data.getString("balance"));
                    transferRecord.setMobileNumber(data.getString("mn"));
                    transferRecord.setData(data.getString("field1"));
                    transferRecord.setCode(data.getString("ec"));

                }
                // The message handed over is the reply's remark field.
                callback.onResult("TRANSFER",transferRecord.getMessage(),transferRecord);
                // notify the action callback if one is set

                if (callbackListener != null) {
                    // Runs only after the main listener has returned, with the shared
                    // SessionStore, the same record and the fixed strings "1" and "2".
                    callbackListener.onAction(sessionStore,transferRecord,"1","2");
                }
            }
        }catch (Exception e){
            callback.onResult("ERROR", "Something wrong happening!!",null);
            // On a parse failure the whole raw reply goes into the Crashlytics report.
            Crashlytics.logException( new Exception(lastRequest + " " + response));
            if(AppConfig.offlineMode) Log.e(TAG,e.toString());
        }
        if(AppConfig.offlineMode) Log.e(TAG, "Response  :: " + response);
    }

}
