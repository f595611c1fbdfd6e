/*
 * Requests a balance summary by form POST and turns the JSON object reply into a BalanceDetails.
 * It stores that object in AppData.mainReport before telling the ResponseListener RPM with an
 * empty message. The bodies null, empty and [] give ELSE. Parse or missing-key failures give ERROR
 * and an ErrorLogger report. HTTP errors map by status code to AppConfig messages. sendRequest
 * must run before a response arrives, since it sets the listener and the request info that both
 * handlers read.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import config.AppConfig;
import app.core.data.AppData;
import app.listener.ResponseListener;
import com.app.model.BalanceDetails;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import crash.report.ErrorLogger;

public class BalanceFetcher implements Response.Listener<String>, Response.ErrorListener
{
    public static final String logTag = "d0";

    public static BalanceFetcher instance;
    /**
     * One listener at a time. A new sendRequest replaces it, so an earlier request still in flight
     * reports to the newer listener.
     */
    public ResponseListener callback;
    /**
     * Reset to an empty BalanceDetails on every response. It holds parsed data only after full
     * success, when AppData.mainReport gets the same object.
     */
    public BalanceDetails balanceDetails;
    public String lastRequestInfo = "blank";

    public RequestQueue requestQueue;

    public BalanceFetcher(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static BalanceFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new BalanceFetcher(context);
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {


        try {
            NetworkResponse response = error.networkResponse;
            // No HTTP answer, as on a timeout or lost connection, so only the generic internal
            // error text can be given.
            if (null == response || null == response.data) {
                callback.onResult("ERROR", AppConfig.internalServerErrorText);
            } else {

                if (null != response && null != response.data) {

                    int statusCode = 0;
                    if (null != response) {
                        statusCode = response.statusCode;
                    }

                    // Example: status 404 gives notFoundMessage and 504 gives
                    // gatewayTimeoutMessage. Any code without its own branch, such as 400, gives
                    // internalServerErrorText.
                    if (statusCode == 404) {
                        callback.onResult("ERROR", AppConfig.notFoundMessage);
                    } else if (statusCode == 500) {
                        callback.onResult("ERROR", AppConfig.genericErrorMessage);
                    } else if (statusCode == 503) {
                        callback.onResult("ERROR", AppConfig.maintenanceMessage);
                    } else if (statusCode == 504) {
                        callback.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                    } else {
                        callback.onResult("ERROR", AppConfig.internalServerErrorText);
                    }
                    if(AppConfig.offlineMode) Log.e(logTag,"onErrorResponse  :: "+error.getMessage());
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            callback.onResult("ERROR", AppConfig.internalServerErrorText);
        }

        // Every error path ends here, so each failed request is reported with its URL and
        // parameter names.
        ErrorLogger.log(new Exception(lastRequestInfo + " " + error.toString()));
    }

    public void sendRequest(ResponseListener callback, final String url, final Map<String, String> params) {
        this.callback = callback;
        Request<String> jsObjRequest = new FormPostRequest(url,params, this, this);
        if (AppConfig.offlineMode) Log.e(logTag, url.toString() + params.toString());
        // Parameter names only, not their values, are kept for error reports.
        this.lastRequestInfo = url.toString() + params.keySet().toString();
        // First try times out after 300000 ms. The single retry gets 300000 + 300000 × 1.0 =
        // 600000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(jsObjRequest);
    }

    @Override
    public void onResponse(final String response) {
        JSONObject jsonObject;
        try {
            balanceDetails = new BalanceDetails();
            if(!response.equals("null") && !response.equals("") && !response.equals("[]"))
            {
                jsonObject = new JSONObject(response);
                // Values fill a separate object and are swapped in only after all twelve keys are
                // read. A missing key such as diff therefore leaves AppData.mainReport on its
                // previous value.
                BalanceDetails bd = new BalanceDetails();
                String user = jsonObject.getString("user");
                bd.setUser(user);
                // Key names are case-sensitive, and this one is Rolename with a capital R, unlike
                // the others.
                bd.setRoleName(jsonObject.getString("Rolename"));
                bd.setOpeningBalance(jsonObject.getString("openingbal"));
                bd.setAddBalance(jsonObject.getString("addbalance"));
                bd.setBalanceTransfer(jsonObject.getString("baltransfer"));
                bd.setAddOldRefund(jsonObject.getString("addoldrefund"));
                bd.setCommission(jsonObject.getString("commission"));
                bd.setSurcharge(jsonObject.getString("surcharge"));
                bd.setTotalRecharge(jsonObject.getString("totalrecharge"));
                bd.setClosingBalance(jsonObject.getString("closingbalance"));
                bd.setExpectedClosing(jsonObject.getString("expectedclosing"));
                bd.setDiff(jsonObject.getString("diff"));
                balanceDetails = bd;
                AppData.mainReport = balanceDetails;
                // Sent only after AppData.mainReport is updated, so the listener can read the new
                // figures straight away.
                this.callback.onResult("RPM", "");
            }
            else
            {
                // ELSE leaves AppData.mainReport untouched, even though balanceDetails is now
                // empty.
                this.callback.onResult("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            this.callback.onResult("ERROR", "Something wrong happening!!");
            ErrorLogger.log(new Exception(lastRequestInfo + " " + response));
            if (AppConfig.offlineMode) Log.e(logTag, e.toString());
        }
        if (AppConfig.offlineMode) Log.e(logTag, "Response  :: " + response);
    }
}
