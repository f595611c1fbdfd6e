/*
 * Sends the customer inquiry POST. On a ResponseCode of exactly "0", it copies the reply into an
 * AccountInfo profile that becomes AppRegistry.session, and it stores the SessionID, sender name,
 * available limit and gender in SessionStore. getInstance pairs the one instance with its static
 * SessionStore. sendRequest records the listener and the endpoint, and Volley then calls
 * onResponse or onErrorResponse on the same object. Any other response code only refreshes the
 * session and reports QR1, while HTTP failures are turned into AppConfig messages under ERROR.
 */
package app.api.responses;

import com.android.volley.DefaultRetryPolicy;
import android.content.Context;
import android.util.Log;

import app.listener.ResponseListener;
import config.AppConfig;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import app.main.account.model.AccountInfo;
import app.registry.AppRegistry;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.util.Map;

import org.json.JSONObject;

/*
    --->  Response Handler for Customer Validation Request
 */

public class CustomerInquiryHandler implements Response.Listener<String>, Response.ErrorListener {

    public static final String TAG = "g";
    public static CustomerInquiryHandler instance;

    /**
     * Overwritten by each sendRequest, so all replies, including one answering an earlier request,
     * go to the latest listener.
     */
    public ResponseListener callback;
    public RequestQueue requestQueue;
    /**
     * Shared static store, set only by getInstance; onResponse writes the session and sender
     * details into it.
     */
    public static SessionStore sessionStore;
    /**
     * Replaced by a fresh AccountInfo on every reply, including failed ones, so it holds a
     * complete profile only after a QR0 result.
     */
    public AccountInfo profile;

    /**
     * Only the endpoint goes in here, without the parameter names, so Crashlytics reports from
     * this handler cannot tell apart calls to the same endpoint.
     */
    public String lastRequest = "blank";

    public CustomerInquiryHandler(Context context){
        this.requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static CustomerInquiryHandler getInstance(Context _context) {
        // The context passed on the first call alone builds both the handler and the SessionStore.
        if (instance == null) {
            instance = new CustomerInquiryHandler(_context);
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

                // Statuses outside 404, 500, 503 and 504 share internalServerErrorText.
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
            }else{
                // Reached when Volley has no response or no body for the failure.
                callback.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        }catch (Exception e){
            e.printStackTrace();
            callback.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        // Every error is reported to Crashlytics after the listener is notified.
        Crashlytics.logException( new Exception(lastRequest + " " + error.toString()));
    }

    //  Implement a POST request method
    public void sendRequest(ResponseListener responseListener, String api, Map<String,String> parameters){

        this.callback = responseListener;
        Request<String> request = new FormPostRequest(api,parameters,this, this);
        if(AppConfig.offlineMode) Log.e(TAG, api.toString() + parameters.toString());

        lastRequest = api.toString();
        // define customized RetryPolicy
        int requestTimeout = 300000; // 5 minutes
        int requestRetries = 1; // retry policy
        // One retry with backoff multiplier 1: the first attempt may take 300000 ms and the retry
        // 600000 ms before ERROR is reported.
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, requestRetries, 1f));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response){
        try{
            // Created before parsing, so even a reply that fails leaves a new, empty profile in
            // the field.
            profile = new AccountInfo();
            JSONObject data = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE","Server not Responding!");
            }else{
                String QRResponseCode = data.getString("ResponseCode");
                String session = data.getString("SessionID");
                String QRMessage = data.getString("ResponseMessage");

                // Only the exact string "0" counts as success; a value such as "00" goes to QR1.
                if(QRResponseCode.equals("0")){
                    // Every key read below must exist. One missing key, for example
                    // MotherMaidenName, throws before AppRegistry.session or SessionStore is
                    // touched, so a partial profile is never published.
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
                    // The profile is published to AppRegistry and the SessionStore writes finish
                    // before QR0 is sent, so the listener can read either right away.
                    sessionStore.setRblSession(session);
                    sessionStore.setSenderDetails(name,available_limit);
                    sessionStore.setGender(gender);

                    callback.onResult("QR0",QRMessage);

                }else{
                    // On a non-zero code nothing is published; only the session is refreshed.
                    sessionStore.setRblSession(session);
                    callback.onResult("QR1",QRMessage);
                }
            }
        }catch (Exception e){
            callback.onResult("ERROR", "Something wrong happening!!");
            // Only the exception class name goes to Crashlytics here, not the response body as in
            // the sibling handlers.
            Crashlytics.logException( new Exception(lastRequest + " " + e.getClass().getName()));
            if(AppConfig.offlineMode) Log.e(TAG,e.toString());
        }
        if(AppConfig.offlineMode) Log.e(TAG, "Response  :: " + response);
    }

}
