/*
 * Posts form parameters to a URL through a shared Volley queue and turns the JSON reply's
 * sub_services array into PlanItem objects stored in AppData.dthPlanList. The outcome goes to a
 * ResponseListener. One shared instance serves all callers; fetchPlans records the listener and a
 * key built from the URL and parameter names, and both Volley callbacks rely on them. Results
 * arrive as "PLAN" with "null" on success, or "ERROR" with a message. Failures are also reported
 * to ErrorLogger with the request key, and Log output appears only when AppConfig.offlineMode is
 * set.
 */
package app.plan.network;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.plan.model.PlanItem;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import crash.report.ErrorLogger;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanFetcher implements Response.Listener<String>, Response.ErrorListener {

    public static final String TAG = "a";
    /**
     * Single shared instance. Because callback and lastRequestKey are instance fields, a second
     * fetchPlans issued before the first reply arrives sends both replies to the newer listener.
     */
    public static PlanFetcher sharedInstance = null;
    public ResponseListener callback;
    public List<PlanItem> plans;
    /**
     * The URL plus parameter names, prefixed to reported errors so a failure can be matched to its
     * request; parameter values are left out.
     */
    public String lastRequestKey = "blank";
    public RequestQueue requestQueue;

    public PlanFetcher(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    /**
     * The context is used only on the first call, to build the instance and its request queue;
     * later calls ignore it.
     */
    public static PlanFetcher getInstance(Context context) {
        if (null == sharedInstance) {
            sharedInstance = new PlanFetcher(context);
            new SessionStore(context);
        }
        return sharedInstance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        if (AppConfig.offlineMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
        ErrorLogger.logException(new Exception(lastRequestKey + " " + error.toString()));
    }

    public void fetchPlans(ResponseListener listener, String url, Map<String, String> params) {
        callback = listener;
        // Only keySet is used, so for params {a=1, b=2} the key is the URL followed by "[a, b]" in
        // the map's iteration order.
        lastRequestKey = url.toString() + params.keySet().toString();
        Request<String> request = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // Each attempt gets 300000 ms, five minutes. With max retries 1 there is at most one
        // retry, and Volley grows the timeout by the multiplier 1.0 times the current value,
        // giving the retry 600000 ms.
        int timeout = 300000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(timeout, 1, 1.0f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            // A new list is made for each reply, so a list published earlier through
            // AppData.dthPlanList is not modified.
            plans = new ArrayList<>();
            // The bodies "null", "" and "[]" count as no data and give an ERROR result without
            // touching AppData.dthPlanList.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ERROR", "Server not Responding!");
                ErrorLogger.logException(new Exception(lastRequestKey + " " + response));
            } else {
                JSONObject jsonObject = new JSONObject(response);

                // Top-level fields
                String name    = jsonObject.has("name")            ? jsonObject.getString("name")            : "";
                String desc    = jsonObject.has("description_api") ? jsonObject.getString("description_api") : "";
                String code    = jsonObject.has("code")            ? jsonObject.getString("code")            : "";
                String type    = jsonObject.has("type")            ? jsonObject.getString("type")            : "";

                // sub_services is read as a string and parsed separately. When the key is absent,
                // "[]" yields an empty plan list and still a PLAN result.
                String subServicesStr = jsonObject.has("sub_services")
                        ? jsonObject.getString("sub_services") : "[]";

                JSONArray subServices = new JSONArray(subServicesStr);

                // Every element needs all six keys. A missing one makes getString throw, which
                // skips the rest, leaves AppData.dthPlanList unchanged and gives an ERROR result.
                for (int i = 0; i < subServices.length(); i++) {
                    JSONObject obj = subServices.getJSONObject(i);
                    PlanItem planItem = new PlanItem();
                    planItem.setName(obj.getString("name"));
                    planItem.setSubProduct(obj.getString("sub_product"));
                    planItem.setDescription(obj.getString("description"));
                    planItem.setPackageKey(obj.getString("package_key"));
                    planItem.setParentName(obj.getString("parent_name"));
                    planItem.setAmount(obj.getString("amount"));
                    plans.add(planItem);
                }
                // Published before the callback so the listener can read the list when it receives
                // PLAN.
                AppData.dthPlanList = plans;
                callback.onResult("PLAN", "null");
            }
        } catch (Exception ex) {
            callback.onResult("ERROR", "Something wrong happening!!");
            ErrorLogger.logException(new Exception(lastRequestKey + " " + response));
            if (AppConfig.offlineMode) {
                Log.e(TAG, ex.toString());
            }
        }
        // Runs after both branches and the catch, so every reply is echoed when offlineMode is on.
        if (AppConfig.offlineMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }
}
