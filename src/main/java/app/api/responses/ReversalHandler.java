package app.api.responses;

import android.content.Context;
import android.util.Log;

import com.app.callbacks.ActionCallback;
import com.app.callbacks.ApiResponseListener;
import config.AppConfig;
import com.app.model.ApiResponse;
import com.app.request.FormPostRequest;
import com.app.request.RequestQueueProvider;
import app.session.SessionStore;
import d.b.a.k_2;
import d.b.a.m;
import d.b.a.n;
import d.b.a.o;
import d.b.a.t;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
    --->  Response handler for reversal requests
 */

public class ReversalHandler implements o.b_2<String>, o.a_2 {

    public static final String TAG = "l";
    public static ReversalHandler instance;

    public ApiResponseListener callback;
    public n requestQueue;
    public static SessionStore sessionStore;
    public ApiResponse transferRecord;

    // handle Actions
    public ActionCallback callbackListener;

    public String lastRequest = "blank";

    public ReversalHandler(Context context){
        this.requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static ReversalHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ReversalHandler(context);
            sessionStore = new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void a(t error){
        try {
            if (error.b != null && error.b.b != null) {
                String errorCode;
                k_2 networkResponse = error.b;
                int code = (networkResponse != null) ? error.b.a : 0;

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
            }
        }catch (Exception e){
            e.printStackTrace();
            callback.onResult("ERROR", AppConfig.internalServerErrorText,null);
        }
        d.d.a.a_2.a( new Exception(lastRequest + " " + error.toString()));
    }

    //  Implement a POST request method
    public void sendRequest(ApiResponseListener setCallback, String api, Map<String,String> parameters){

        this.callback = setCallback;
        this.callbackListener = AppConfig.progressDialogExtra;

        m<String> request = new FormPostRequest(api,parameters,this, this);
        if(AppConfig.offlineMode) Log.e(TAG, api.toString() + parameters.toString());

        lastRequest = api.toString() + parameters.toString();
        // define customized RetryPolicy
        int requestTimeout = 300000; // 5 minutes
        int requestRetries = 1; // retry policy
        request.a(new d.b.a.e_2(requestTimeout, requestRetries, 1f));
        requestQueue.a(request);

    }

    @Override
    public void a(String response){
        try{

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE","Server not Responding!", null);
            }else{
                StringBuffer sb = new StringBuffer("[" + response + "]"); // wrap the object so it parses as a JSON array
                JSONArray array = new JSONArray(sb.toString());
                transferRecord = new ApiResponse();
                JSONObject data = null;

                for(int i = 0; i < array.length(); i++) {
                    data = array.getJSONObject(i);
                    transferRecord.setReqId(data.getString("reqid"));
                    transferRecord.setStatus(data.getString("status"));
                    transferRecord.setRemark(data.getString("remark"));
                    transferRecord.setBalance(data.getString("balance"));
                    transferRecord.setMobileNumber(data.getString("mn"));
                    transferRecord.setField1(data.getString("field1"));
                    transferRecord.setErrorCode(data.getString("ec"));
                }
                callback.onResult("RVB0",transferRecord.getRemark(),transferRecord);
                // notify the action callback if one is set
                if (callbackListener != null) {
                    callbackListener.onActionResult(sessionStore,transferRecord,"1","2");
                }
            }
        }catch (Exception e){
            callback.onResult("ERROR", "Something wrong happening!!",null);
            d.d.a.a_2.a( new Exception(lastRequest + " " + response));
            if(AppConfig.offlineMode) Log.e(TAG,e.toString());
        }
        if(AppConfig.offlineMode) Log.e(TAG, "Response  :: " + response);
    }

}
