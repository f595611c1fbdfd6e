/*
 * Fetches the saved beneficiary list with a form POST over the shared Volley queue. On
 * ResponseCode "0" it unpacks BeneficiaryDetails.BeneficiaryDetail into Beneficiary objects,
 * publishes them as AppRegistry.cacheItems, stores the new SessionID and reports "BDL0". Other
 * codes publish an empty list and report "ERROR" with the server message, so a rejected call
 * replaces any earlier list in cacheItems. HTTP failures become "ERROR" with a message chosen by
 * status code. Both Volley callbacks read the listener field that sendRequest sets, so the handler
 * serves one pending request at a time.
 */
package app.api.responses;

import com.android.volley.Response;
import android.content.Context;
import android.util.Log;

import app.core.api.model.Beneficiary;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Beneficiary List Request Class
 */
public class BeneficiaryListHandler implements Response.Listener<String>, Response.ErrorListener {

    public static final String logTag = "f";

    /**
     * Created lazily by getInstance; the static sessionStore beside it is assigned only on that
     * first call.
     */
    public static BeneficiaryListHandler instance;
    public static SessionStore sessionStore;

    public RequestQueue requestQueue;

    public ResponseListener callback;
    public String lastRequest = "blank";

    /**
     * Rebuilt on each response and handed to AppRegistry.cacheItems as the same list object, so
     * the registry and this field refer to one list.
     */
    public List<Beneficiary> beneficiaries;

    /**
     * Creating a singleton instance for BeneficiaryListHandler.
     */
    public BeneficiaryListHandler(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    /**
     * Singleton getter method
     * @param context context of the current view
     */
    public static BeneficiaryListHandler getInstance(Context context) {
        if (instance == null) {
            instance = new BeneficiaryListHandler(context);
            sessionStore = new SessionStore(context);
        }
        return instance;
    }

    /*
     * Overriding default method for error response
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            // A status-based message is chosen only when a reply with a body exists; timeouts and
            // lost connections fall to the else branch with internalServerErrorText.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;

                // Example: 404 gives notFoundMessage and 504 gives gatewayTimeoutMessage; codes
                // not listed, such as 400, give internalServerErrorText.
                if (code == 404) {
                    callback.onResult("ERROR", AppConfig.notFoundMessage);
                } else if (code == 500) {
                    callback.onResult("ERROR", AppConfig.genericErrorMessage);
                }  else if (code == 503) {
                    callback.onResult("ERROR", AppConfig.maintenanceMessage);
                } else if (code == 504) {
                    callback.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                } else callback.onResult("ERROR", AppConfig.internalServerErrorText);

                if (AppConfig.offlineMode) {
                    Log.e(logTag, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                callback.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult("ERROR", AppConfig.internalServerErrorText);
        }

        // Logged on every error path, after the listener has been notified.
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
        Request<String> request = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode) {
            Log.e(logTag, url.toString() + params.toString());
        }

        // Keeps the URL and parameter names but not their values, so the crash log can identify
        // the call.
        lastRequest = url.toString() + params.keySet().toString();

        int MY_SOCKET_TIMEOUT_MS = 300000;
        // One retry is allowed; the first attempt waits 300000 ms and the retry up to 600000 ms,
        // since backoff 1.0 doubles the timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Overriding default Method to manage response from the Server
     */
    @Override
    public void onResponse(String response) {
        try {
            // Created before parsing so the rejection branch below can publish an empty list.
            beneficiaries = new ArrayList<Beneficiary>();

            JSONObject jsonObject = new JSONObject(response);
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE", "Server not Responding!");
            } else {
                String getResponseCode = jsonObject.getString("ResponseCode");
                String getSessionID = jsonObject.getString("SessionID");
                String getResponseMessage = jsonObject.getString("ResponseMessage");

                if (getResponseCode.equals("0")) {
                    // Both levels are read with getString and parsed again. On Android's org.json,
                    // getString returns a nested object or array as JSON text, so this works
                    // whether the server nests them or sends them as strings.
                    JSONObject beneficiaryDetails = new JSONObject(jsonObject.getString("BeneficiaryDetails"));
                    JSONArray beneficiaryDetail = new JSONArray(beneficiaryDetails.getString("BeneficiaryDetail"));
                    // An empty array yields an empty list and still reports BDL0.
                    for (int i = 0; i < beneficiaryDetail.length(); i++) {
                        JSONObject jsonObject1 = beneficiaryDetail.getJSONObject(i);

                        Beneficiary beneficiary = new Beneficiary();
                        // The server's Name becomes the nickname. All eleven keys are required,
                        // and one missing key in any entry aborts the whole list through the
                        // catch.
                        beneficiary.setNickname(jsonObject1.getString("Name"));
                        beneficiary.setBankName(jsonObject1.getString("BankName"));
                        beneficiary.setBankBranch(jsonObject1.getString("BankBranch"));
                        beneficiary.setBankCity(jsonObject1.getString("BankCity"));
                        beneficiary.setIfsc(jsonObject1.getString("BankIfscode"));
                        beneficiary.setAccountNumber(jsonObject1.getString("BankAccountNumber"));
                        beneficiary.setBeneficiaryType(jsonObject1.getString("BeneficiaryType"));
                        beneficiary.setBeneficiaryCode(jsonObject1.getString("BeneficiaryCode"));
                        beneficiary.setStatus(jsonObject1.getString("Status"));
                        beneficiary.setRef(jsonObject1.getString("OrgTransRefNum"));
                        beneficiary.setOrgAckNo(jsonObject1.getString("OrgAckNo"));

                        beneficiaries.add(beneficiary);
                    }

                    sessionStore.setSessionId(getSessionID);
                    // Published before the callback so the listener can read the list when BDL0
                    // arrives.
                    AppRegistry.cacheItems = beneficiaries;

                    callback.onResult("BDL0", getResponseMessage);
                } else {
                    // beneficiaries is still empty here, so this clears any list from an earlier
                    // call.
                    AppRegistry.cacheItems = beneficiaries;

                    sessionStore.setSessionId(getSessionID);
                    callback.onResult("ERROR", getResponseMessage);
                }
            }
        } catch (Exception e) {
            // If parsing fails part-way, AppRegistry.cacheItems keeps its previous value, because
            // the assignment only happens after the loop completes.
            e.printStackTrace();
            callback.onResult("ERROR", "Something wrong happening!!");
            Crashlytics.logException(new Exception(lastRequest+" "+response));
            if (AppConfig.offlineMode) {
                Log.e(logTag, e.toString());
            }
        }

        if (AppConfig.offlineMode) {
            Log.e(logTag, "Response  :: " + response);
        }
    }
}
