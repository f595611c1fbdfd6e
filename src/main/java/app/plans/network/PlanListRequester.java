/*
 * Fetches plan listings by form POST over Volley and turns the reply into PlanItem2 objects, each
 * carrying prices for four periods. getInstance returns the shared instance, and request stores
 * the listener and queues the call. onResponse parses the Plan and Add-On Pack arrays under
 * records into one list, stores it in PlanCache.planAddOnRecords and reports SUCCESS.
 * onErrorResponse maps HTTP failures to AppConfig messages. The listener, lastRequest, results and
 * currentPlan fields are shared across every request on the instance.
 */
package app.plans.network;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.plans.cache.PlanCache;
import app.plans.model.PlanItem2;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanListRequester implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = "c";
    public static PlanListRequester instance;
    public RequestQueue requestQueue;
    /**
     * Replaced by each request call, so whichever callback arrives next reaches the most recent
     * caller's listener.
     */
    public ResponseListener listener;
    public String lastRequest = "blank";

    public PlanListRequester(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();

    }



    /**
     * Builds the instance and a SessionStore from the first context only; later calls return the
     * same instance.
     */
    public static PlanListRequester getInstance(Context context) {
        if (instance == null) {
            instance = new PlanListRequester(context);
            // Created only for its side effects
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            // Only 404, 500, 503 and 504 map to their own messages. Other codes, and errors with
            // no response or body, fall back to internalServerErrorText.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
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

        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        // Logged for every error with the latest request summary and Volley's error text.
        Crashlytics.logException(new Exception(lastRequest + " " + error.toString()));
    }


    public void request(ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        Request<String> customRequest = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // The URL plus the key set only, for example "[a, b]" for keys a and b; parameter values
        // are not kept.
        lastRequest = url.toString() + params.keySet().toString();
        // One retry with multiplier 1: the first attempt waits up to 300000 ms, the retry up to
        // 600000 ms, and a second failure reaches onErrorResponse.
        customRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                1,
                1));
        requestQueue.add(customRequest);

    }

    public List<PlanItem2> results;
    public PlanItem2 currentPlan;

    @Override
    public void onResponse(String response) {

        try {
            // Rebuilt on each response. PlanCache keeps its old list if parsing fails below.
            results = new ArrayList<PlanItem2>();
            String statuss = "";

            // These bodies end with ELSE and leave the cache unchanged. Anything else must parse
            // as a JSON object or the catch reports ERROR.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "No Record Found!");
            } else {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("records")) {
                    jsonObject.getString("records");
                }

                // Without a status key, statuss stays empty and both arrays are skipped.
                if (jsonObject.has("status")) {
                    statuss = jsonObject.getString("status");
                }

                if (statuss.equals("1")) {

                    JSONObject recjson = new JSONObject(jsonObject.getString("records"));

                    // Plan entries come first, then Add-On Pack entries, each tagged with its
                    // array's name.
                    if (recjson.has("Plan")) {
                        String plans = recjson.getString("Plan");
                        JSONArray jsonArray = new JSONArray(plans);

                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject plan = jsonArray.getJSONObject(index);

                            // Prices per period, "0" when missing
                            String month1 = "0";
                            String month3 = "0";
                            String month6 = "0";
                            String year1 = "0";

                            // rs is optional here but, when present, must be a JSON object or the
                            // text of one, keyed by period. For rs {"3 MONTHS":"300","1
                            // YEAR":"1000"}, the four prices become "0", "300", "0", "1000".
                            // Without rs, all four stay "0".
                            if (plan.has("rs")) {
                                String rs = plan.getString("rs");
                                JSONObject rsjson = new JSONObject(rs);

                                if(rsjson.has("1 MONTHS")){
                                    month1 = rsjson.getString("1 MONTHS");
                                }

                                if(rsjson.has("3 MONTHS")){
                                    month3 = rsjson.getString("3 MONTHS");
                                }

                                if(rsjson.has("6 MONTHS")){
                                    month6 = rsjson.getString("6 MONTHS");
                                }

                                if(rsjson.has("1 YEAR")){
                                    year1 = rsjson.getString("1 YEAR");
                                }

                            }

                            // desc, plan_name and last_update default to empty strings when
                            // absent.
                            String desc = "";
                            String plan_name = "";
                            String last_update = "";
                            if (plan.has("desc")) {
                                desc = plan.getString("desc");
                            }
                            if (plan.has("plan_name")) {
                                plan_name = plan.getString("plan_name");
                            }
                            if (plan.has("last_update")) {
                                last_update = plan.getString("last_update");
                            }


                            currentPlan = new PlanItem2(month1, month3, month6, year1, desc, plan_name, last_update, "Plan");

                            results.add(currentPlan);
                        }
                    }

                    // Parsed exactly like the Plan entries and appended after them, so the list
                    // holds all Plan items first.
                    if (recjson.has("Add-On Pack")) {
                        String addons = recjson.getString("Add-On Pack");
                        JSONArray jsonArray2 = new JSONArray(addons);
                        for (int index = 0; index < jsonArray2.length(); index++) {
                            JSONObject plan = jsonArray2.getJSONObject(index);


                            // Prices per period, "0" when missing
                            String month1 = "0";
                            String month3 = "0";
                            String month6 = "0";
                            String year1 = "0";

                            if (plan.has("rs")) {
                                String rs = plan.getString("rs");
                                JSONObject rsjson = new JSONObject(rs);

                                if(rsjson.has("1 MONTHS")){
                                    month1 = rsjson.getString("1 MONTHS");
                                }

                                if(rsjson.has("3 MONTHS")){
                                    month3 = rsjson.getString("3 MONTHS");
                                }

                                if(rsjson.has("6 MONTHS")){
                                    month6 = rsjson.getString("6 MONTHS");
                                }

                                if(rsjson.has("1 YEAR")){
                                    year1 = rsjson.getString("1 YEAR");
                                }

                            }

                            String desc = "";
                            String plan_name = "";
                            String last_update = "";
                            if (plan.has("desc")) {
                                desc = plan.getString("desc");
                            }
                            if (plan.has("plan_name")) {
                                plan_name = plan.getString("plan_name");
                            }
                            if (plan.has("last_update")) {
                                last_update = plan.getString("last_update");
                            }


                            currentPlan = new PlanItem2(month1, month3, month6, year1, desc, plan_name, last_update, "Add-On Pack");


                            results.add(currentPlan);
                        }

                    }

                }
                // Runs for any reply that parsed as a JSON object, whatever its status. A status
                // other than "1" therefore stores an empty list and still reports SUCCESS.
                PlanCache.planAddOnRecords = results;
                listener.onResult("SUCCESS", "Load");

            }


        } catch (Exception e) {
            // A malformed reply, records value or rs value ends here with ERROR. The cache keeps
            // its previous list, and Crashlytics gets the request summary plus the body.
            listener.onResult("ERROR", "Something wrong happening!!");
            Crashlytics.logException(new Exception(lastRequest + " " + response));
            if (AppConfig.offlineMode) {
                Log.e(TAG, e.toString());
            }

        }

        // Logged after every outcome, only while offlineMode is set.
        if (AppConfig.offlineMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }


}
