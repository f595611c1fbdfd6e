/*
 * Fetches a remitter's profile, beneficiary list and transfer limits with a form POST. It saves
 * the profile in a SessionStore and publishes the two lists through BankHolder's static fields
 * before calling the listener. getInstance creates the singleton and the static sessionStore
 * together, and onResponse depends on that store. sendRequest records the listener and enqueues
 * the request, after which Volley calls onResponse or onErrorResponse. The listener receives
 * "TXN", "RNF", "ELSE" or "ERROR". On "TXN", both BankHolder lists are replaced before the
 * callback, so the listener can read them at once.
 */
package app.beneficiary.network;

import android.content.Context;
import android.util.Log;

import app.beneficiary.data.BankHolder;
import app.main.beneficiary.model.Beneficiary;
import app.main.beneficiary.model.RemitterLimit;
import app.main.beneficiary.model.RemitterLimit.LimitMode;
import app.main.beneficiary.model.RemitterLimit.LimitUsage;
import config.AppConfig;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.listener.ResponseListener;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemitterDetailsRequest implements Response.Listener<String>, Response.ErrorListener {

    public static final String TAG = "i";

    /**
     * Built once by getInstance with the first Context supplied; later Contexts are ignored.
     */
    public static RemitterDetailsRequest instance;
    public RequestQueue requestQueue;
    /**
     * Set by each sendRequest. Overlapping requests deliver both results to whichever listener was
     * set last.
     */
    public ResponseListener listener;

    /**
     * Static and assigned only when the instance is first built, so code must go through
     * getInstance before any response arrives.
     */
    public static SessionStore sessionStore;

    /**
     * Both lists are replaced with fresh ones at the start of every response. If parsing fails
     * they hold whatever was read before the exception, while BankHolder keeps its earlier lists.
     */
    public List<Beneficiary> beneficiaries;
    public List<RemitterLimit> remitterLimits;

    /**
     * Keeps the URL and parameter names of the latest call for Crashlytics reports.
     */
    public String lastRequest = "blank";

    public RemitterDetailsRequest(Context context) {
        requestQueue = RequestQueueProvider.from(context).getRequestQueue();
    }

    public static RemitterDetailsRequest getInstance(Context context) {

        if (instance == null) {
            instance = new RemitterDetailsRequest(context);
            sessionStore = new SessionStore(context);
        }

        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {

            // With no HTTP reply, for instance on a timeout, the status switch is skipped and
            // internalServerErrorText is reported.
            if(error.networkResponse!=null && error.networkResponse.data!= null){

                int statusCode = 0;
                if (null != error.networkResponse) {
                    statusCode = error.networkResponse.statusCode;
                }

                // Map the HTTP status code to a user-facing message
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

                if (AppConfig.offlineMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }

            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }

        Crashlytics.logException(new Exception(lastRequest + " " + error.toString()));

    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {

        this.listener = listener;

        Request<String> request = new FormPostRequest(url, params, this, this);

        if (AppConfig.offlineMode) {
            Log.e(TAG, url.toString() + params.toString());
        }

        lastRequest = url.toString() + params.keySet().toString();

        // 300 s timeout with a single retry
        RetryPolicy policy = new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(300),
                1,
                1f);
        // At most two attempts: 300000 ms for the first, then 600000 ms for the retry, because the
        // backoff multiplier of 1 adds the current timeout again.
        request.setRetryPolicy(policy);

        requestQueue.add(request);

    }

    @Override
    public void onResponse(String response) {

        try {

            // Reset before parsing, so the lists from an earlier response never mix with this one.
            beneficiaries = new ArrayList<>();
            remitterLimits = new ArrayList<>();

            JSONObject outputObject = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "Server not Responding!");
            } else {

                // Either key missing throws, ending in "ERROR" with no session or BankHolder
                // change.
                String value = outputObject.getString("statuscode");
                String desc  = outputObject.getString("status");

                if(value.equals("TXN")){

                    // getString returns the JSON text of a nested object, so "data" re-parses here
                    // whether it arrives as an object or as a string holding JSON. "remitter"
                    // below works the same way.
                    JSONObject ipayJson = new JSONObject(outputObject.getString("data"));

                    JSONObject ipayObj = new JSONObject(ipayJson.getString("remitter"));

                    String isVerified = ipayObj.getString("is_verified");
                    String id = ipayObj.getString("id");

                    // is_verified is compared as text. For "0", beneficiaries and limits are not
                    // read, and the placeholders fill the same saveIpaySession positions as the
                    // verified call. kycstatus becomes "0", kycdocs becomes "REQUIRED", the
                    // consumed and remaining limits become "0", and the real id and isVerified are
                    // kept.
                    if(isVerified.equals("0")){

                        // Unverified remitter: store placeholder details
                        sessionStore.saveIpaySession(id, "", "", "",
                                "", "", "", "0",
                                "REQUIRED", "0", "0", isVerified);

                    } else {

                        // Every profile field is required. One missing key aborts the whole
                        // response to "ERROR" before the session is saved.
                        String name     = ipayObj.getString("name");
                        String mobile   = ipayObj.getString("mobile");
                        String address  = ipayObj.getString("address");
                        String pincode  = ipayObj.getString("pincode");
                        String city     = ipayObj.getString("city");
                        String state    = ipayObj.getString("state");
                        String kyc      = ipayObj.getString("kycstatus");
                        String docs     = ipayObj.getString("kycdocs");
                        String consumed = ipayObj.getString("consumedlimit");
                        String remain   = ipayObj.getString("remaininglimit");

                        // Entries are read in array order. Each maps response keys onto
                        // Beneficiary setters: "name" goes to the nickname, "account" to the
                        // account number, and "imps" and the last_success fields are copied as
                        // strings.
                        JSONArray jsonArray = new JSONArray(ipayJson.getString("beneficiary"));

                        for(int i=0; i<jsonArray.length(); i++){

                            JSONObject benObj = jsonArray.getJSONObject(i);
                            Beneficiary beneficiary = new Beneficiary();

                            beneficiary.setBeneficiaryId(benObj.getString("id"));
                            beneficiary.setNickname(benObj.getString("name"));
                            beneficiary.setMobile(benObj.getString("mobile"));
                            beneficiary.setAccountNumber(benObj.getString("account"));
                            beneficiary.setBankName(benObj.getString("bank"));
                            beneficiary.setIfsc(benObj.getString("ifsc"));
                            beneficiary.setStatus(benObj.getString("status"));
                            beneficiary.setImps(benObj.getString("imps"));
                            beneficiary.setLastSuccessDate(benObj.getString("last_success_date"));
                            beneficiary.setLastSuccessName(benObj.getString("last_success_name"));
                            beneficiary.setLastSuccessImps(benObj.getString("last_success_imps"));

                            beneficiaries.add(beneficiary);

                        }

                        // Each limit entry holds nested "mode" (imps, neft) and "limit" (total,
                        // consumed, remaining) objects. They are read with getString and
                        // re-parsed, as was done for "data".
                        JSONArray jsonLimit = new JSONArray(ipayJson.getString("remitter_limit"));

                        for (int i=0; i<jsonLimit.length(); i++){

                            JSONObject limitObj = jsonLimit.getJSONObject(i);
                            RemitterLimit remitterLimit = new RemitterLimit();

                            remitterLimit.setCode(limitObj.getString("code"));
                            remitterLimit.setStatus(limitObj.getString("status"));

                            JSONObject modeObj = new JSONObject(limitObj.getString("mode"));
                            LimitMode mode = new LimitMode();

                            mode.setImps(modeObj.getString("imps"));
                            mode.setNeft(modeObj.getString("neft"));

                            remitterLimit.setMode(mode);

                            JSONObject usageObj = new JSONObject(limitObj.getString("limit"));
                            LimitUsage usage = new LimitUsage();

                            usage.setTotal(usageObj.getString("total"));
                            usage.setConsumed(usageObj.getString("consumed"));
                            usage.setRemaining(usageObj.getString("remaining"));

                            remitterLimit.setLimit(usage);

                            remitterLimits.add(remitterLimit);

                        }

                        // Saved only after both arrays have parsed, so a malformed beneficiary or
                        // limit entry leaves the stored session untouched.
                        sessionStore.saveIpaySession(id, name, mobile, address, pincode,
                                city, state, kyc, docs, consumed, remain, isVerified);

                    }

                    // Runs for verified and unverified remitters alike. An unverified one
                    // therefore publishes two empty lists.
                    BankHolder.beneficiaries = beneficiaries;
                    BankHolder.remitterLimits = remitterLimits;

                    listener.onResult("TXN", desc);

                } else if(value.equals("RNF")){
                    listener.onResult("RNF", desc);
                } else {
                    listener.onResult("ELSE", desc);
                }

            }

        } catch (Exception e) {
            // The raw body and lastRequest go to Crashlytics so the failing reply can be
            // inspected.
            listener.onResult("ERROR", "Something wrong happening!!");
            Crashlytics.logException(new Exception(lastRequest + " " + response));
            if (AppConfig.offlineMode) {
                Log.e(TAG, e.toString());
            }
        }

        if (AppConfig.offlineMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

}
