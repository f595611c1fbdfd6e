/*
 * Sends form POST requests through a shared Volley queue and turns each JSON reply into an
 * AccountInfo that is published to AppRegistry and the SessionStore. Callers get the object from
 * getInstance and then call sendRequest. The result reaches the ResponseListener saved by the
 * latest call. The static instance and sessionStore are shared by all callers. onResponse relies
 * on sessionStore, which only getInstance sets, so the constructor should not be used directly.
 * The callback and lastRequest fields are overwritten by each sendRequest, so overlapping requests
 * all report to the most recent listener.
 */
package app.api.responses;

import com.android.volley.Response;
import android.content.Context;
import android.util.Log;

import app.main.account.model.AccountInfo;
import app.registry.AppRegistry;
import config.AppConfig;
import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.util.Map;

import org.json.JSONObject;

/**
 * Account Inquiry Request Class
 */
public class AccountInquiryHandler implements Response.Listener<String>, Response.ErrorListener {

    public static final String logTag = "a";

    public static AccountInquiryHandler instance;
    public static SessionStore sessionStore;
    public RequestQueue requestQueue;

    public ResponseListener callback;
    public String lastRequest = "blank";

    public AccountInfo accountInfo;

    /**
     * Creating a singleton instance for AccountInquiryHandler.
     */
    public AccountInquiryHandler(Context context) {
        // The queue comes from RequestQueueProvider, so requests from this handler share the queue
        // that provider keeps for the given context.
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    /**
     * Singleton getter method
     * @param context context of the current view
     */
    public static AccountInquiryHandler getInstance(Context context) {
        // The object is created only on the first call, so that call's context fixes the queue and
        // the session store, and contexts passed later are ignored.
        if (instance == null) {
            instance = new AccountInquiryHandler(context);
            sessionStore = new SessionStore(context);
        }
        return instance;
    }

    /*
     * Overriding default method for error response
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Any network or HTTP failure gives the listener the "ERROR" tag with the configured
        // server error text, then reports lastRequest and the error to Crashlytics.
        callback.onResult("ERROR", AppConfig.internalServerErrorText);
        Crashlytics.logException(new Exception(lastRequest+" "+error.toString()));
    }

    /**
     * Calls the RequestQueue events for the Request Call
     * @param callback Listener for PostRequest
     * @param url API URL
     * @param params Post request parameters Key-Value Pair
     */
    public void sendRequest(ResponseListener callback, String url, Map<String, String> params) {
        this.callback = callback;
        // This handler is both the success and error listener, so every outcome of the request
        // comes back to onResponse or onErrorResponse.
        Request<String> request = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode) {
            // In offline mode the log shows the URL together with the full parameter map, values
            // included.
            Log.e(logTag, url.toString() + params.toString());
        }

        // Only the URL and the parameter keys are kept here, without values, and the crash reports
        // in both callbacks use this string.
        lastRequest = url.toString() + params.keySet().toString();

        int MY_SOCKET_TIMEOUT_MS = 300000;
        // The first attempt may wait 300000 ms, that is five minutes, and one retry is allowed.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Overriding default Method to manage response from the Server
     */
    @Override
    public void onResponse(String response) {
        try {
            // A fresh AccountInfo replaces the previous one on every reply, including replies that
            // fail to parse.
            accountInfo = new AccountInfo();
            // Parsing comes first, so a body that is not a JSON object throws here and goes to the
            // catch block.
            JSONObject jsonObject = new JSONObject(response);
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                // don't do anything
            } else {
                // A missing key also throws, so the reply is logged and the listener is not
                // called.
                String getResponseCode = jsonObject.getString("ResponseCode");
                String getSessionID = jsonObject.getString("SessionID");
                String getResponseMessage = jsonObject.getString("ResponseMessage");

                // Only response code "0" fills the account and calls the listener, and any other
                // code ends without a callback.
                if (getResponseCode.equals("0")) {
                    String guestName = jsonObject.getString("Name");
                    String guestWalletBalance = jsonObject.getString("AvailLimit");
                    String guestGender = jsonObject.getString("Gender");

                    accountInfo.setTransactionRefNo(jsonObject.getString("TransactionRefNo"));
                    accountInfo.setQueryRefNo(jsonObject.getString("QueryRefNo"));
                    accountInfo.setProductCode(jsonObject.getString("ProductCode"));
                    accountInfo.setName(jsonObject.getString("Name"));
                    accountInfo.setFirstName(jsonObject.getString("FirstName"));
                    accountInfo.setMiddleName(jsonObject.getString("MiddleName"));
                    accountInfo.setLastName(jsonObject.getString("LastName"));
                    accountInfo.setGender(jsonObject.getString("Gender"));
                    accountInfo.setMobile(jsonObject.getString("Mobile"));
                    accountInfo.setEmail(jsonObject.getString("Email"));
                    accountInfo.setAddress1(jsonObject.getString("Address1"));
                    accountInfo.setAddress2(jsonObject.getString("Address2"));
                    accountInfo.setMotherMaidenName(jsonObject.getString("MotherMaidenName"));
                    accountInfo.setCity(jsonObject.getString("City"));
                    accountInfo.setState(jsonObject.getString("State"));
                    accountInfo.setPinCode(jsonObject.getString("PinCode"));
                    accountInfo.setDateOfBirth(jsonObject.getString("DateOfBirth"));
                    accountInfo.setTransactionStatus(jsonObject.getString("TransactionStatus"));
                    accountInfo.setAvailLimit(jsonObject.getString("AvailLimit"));

                    // The parsed account is made global before the session store is updated and
                    // the listener runs.
                    AppRegistry.session = accountInfo;

                    sessionStore.setSessionId(getSessionID);
                    sessionStore.setSenderDetails(guestName, guestWalletBalance);
                    sessionStore.setGender(guestGender);

                    // "QR0" is the success tag that the listener receives with the server's
                    // message.
                    callback.onResult("QR0", getResponseMessage);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(new Exception(lastRequest+" "+response));
            if (AppConfig.offlineMode) {
                Log.e(logTag, e.toString());
            }
        }

        // The raw reply is logged in offline mode whether or not parsing succeeded.
        if (AppConfig.offlineMode) {
            Log.e(logTag, "Response  :: " + response);
        }
    }
}
