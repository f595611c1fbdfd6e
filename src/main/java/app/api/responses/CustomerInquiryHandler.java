package app.api.responses;

import android.content.Context;
import android.util.Log;

import com.app.callbacks.ResponseListener;
import config.AppConfig;
import com.app.request.FormPostRequest;
import com.app.request.RequestQueueProvider;
import app.session.SessionStore;
import com.app.transfer.account.AccountInfo;
import app.registry.AppRegistry;
import d.b.a.k_2;
import d.b.a.m;
import d.b.a.n;
import d.b.a.o;
import d.b.a.t;

import java.util.Map;

import org.json.JSONObject;

/*
    --->  Response Handler for Customer Validation Request
 */

public class CustomerInquiryHandler implements o.b_2<String>, o.a_2 {

    public static final String TAG = "g";
    public static CustomerInquiryHandler instance;

    public ResponseListener callback;
    public n requestQueue;
    public static SessionStore sessionStore;
    public AccountInfo profile;

    public String lastRequest = "blank";

    public CustomerInquiryHandler(Context context){
        this.requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static CustomerInquiryHandler getInstance(Context _context) {
        if (instance == null) {
            instance = new CustomerInquiryHandler(_context);
            sessionStore = new SessionStore(_context);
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
                    callback.onResult("ERROR",errorCode);
                }else if (code == 500) {
                    errorCode = AppConfig.genericErrorMessage;
                    callback.onResult("ERROR",errorCode);
                }else if (code == 503) {
                    errorCode = AppConfig.maintenanceMessage;
                    callback.onResult("ERROR",errorCode);
                }else if (code == 504) {
                    errorCode = AppConfig.gatewayTimeoutMessage;
                    callback.onResult("ERROR",errorCode);
                }else{
                    errorCode = AppConfig.internalServerErrorText;
                    callback.onResult("ERROR",errorCode);
                }
                if(AppConfig.offlineMode) Log.e(TAG,"onErrorResponse  :: " + error.getMessage());
            }
        }catch (Exception e){
            e.printStackTrace();
            callback.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        d.d.a.a_2.a( new Exception(lastRequest + " " + error.toString()));
    }

    //  Implement a POST request method
    public void sendRequest(ResponseListener responseListener, String api, Map<String,String> parameters){

        this.callback = responseListener;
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
            profile = new AccountInfo();
            JSONObject data = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE","Server not Responding!");
            }else{
                String QRResponseCode = data.getString("ResponseCode");
                String session = data.getString("SessionID");
                String QRMessage = data.getString("ResponseMessage");

                if(QRResponseCode.equals("0")){
                    String name = data.getString("Name");
                    String available_limit = data.getString("AvailLimit");
                    String gender = data.getString("Gender");

                    profile.setTransactionRefNo(data.getString("TransactionRefNo"));
                    profile.setQueryRefNo(data.getString("QueryRefNo"));
                    profile.setProductCode(data.getString("ProductCode"));
                    profile.setName(data.getString("Name"));
                    profile.setFirstName(data.getString("FirstName"));
                    profile.setMiddleName(data.getString("MiddleName"));
                    profile.setLastName(data.getString("LastName"));
                    profile.setGender(data.getString("Gender"));
                    profile.setMobile(data.getString("Mobile"));
                    profile.setEmail(data.getString("Email"));
                    profile.setAddress1(data.getString("Address1"));
                    profile.setAddress2(data.getString("Address2"));
                    profile.setMotherMaidenName(data.getString("MotherMaidenName"));
                    profile.setCity(data.getString("City"));
                    profile.setState(data.getString("State"));
                    profile.setPinCode(data.getString("PinCode"));
                    profile.setDateOfBirth(data.getString("DateOfBirth"));
                    profile.setTransactionStatus(data.getString("TransactionStatus"));
                    profile.setAvailLimit(data.getString("AvailLimit"));

                    // local session reference of user data
                    AppRegistry.session = profile;
                    sessionStore.setRblSession(session);
                    sessionStore.setSenderDetails(name,available_limit);
                    sessionStore.setGender(gender);

                    callback.onResult("QR0",QRMessage);

                }else{
                    sessionStore.setRblSession(session);
                    callback.onResult("QR1",QRMessage);
                }
            }
        }catch (Exception e){
            callback.onResult("ERROR", "Something wrong happening!!");
            d.d.a.a_2.a( new Exception(lastRequest + " " + response));
            if(AppConfig.offlineMode) Log.e(TAG,e.toString());
        }
        if(AppConfig.offlineMode) Log.e(TAG, "Response  :: " + response);
    }

}
