/*
 * Downloads commission rates and rebuilds them as a three-level tree of provider groups, their
 * providers and, optionally, each provider's slabs. requestCommissions clears
 * AppData.commissionList before sending. onResponse sets it again only after the whole tree has
 * parsed, so the list is null while a request is in flight and after any failure. A finished list
 * is announced with code "COMM". Empty replies, HTTP errors and parse errors report "ERROR", and
 * the last two are also logged to Crashlytics.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import config.AppConfig;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.model.CommissionSlab;
import app.model.ProviderCommission;
import app.model.ProviderGroup;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

public class CommissionApi implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = "g";
    public static CommissionApi instance = null;
    /**
     * Working lists, reassigned per group and per provider while parsing. After a response,
     * commissions holds the last group's providers and slabs the last provider's slabs.
     */
    public List<ProviderGroup> providers;
    public List<ProviderCommission> commissions;
    public List<CommissionSlab> slabs;
    /**
     * Replaced by each requestCommissions call; both callbacks report to the listener set last.
     */
    public ResponseListener listener;
    public RequestQueue queue;
    public String lastRequest = "blank";

    public CommissionApi(Context context) {
        queue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static CommissionApi getInstance(Context context) {
        if (instance == null) {
            instance = new CommissionApi(context);
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {

            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statuscode = 0;
                if (error.networkResponse != null) {
                    statuscode = error.networkResponse.statusCode;
                }

                if (statuscode == 404)
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                else if (statuscode == 500)
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);
                else if (statuscode == 503)
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);
                else if (statuscode == 504)
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                else {
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                }
                if (AppConfig.offlineMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        Crashlytics.logException(new Exception(lastRequest + " " + error.toString()));

    }


    public void requestCommissions(final ResponseListener listener, String url, Map<String, String> params) {
        // Cleared before sending, so it stays null until this request's reply parses completely.
        AppData.commissionList = null;
        this.listener = listener;
        Request<String> request = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode)
            Log.e(TAG, url.toString() + params.toString());
        lastRequest = url.toString() + params.keySet().toString();
        // One retry allowed: 300000 ms for the first attempt, 600000 ms for the retry with a
        // backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        queue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            providers = new ArrayList<>();
            commissions = new ArrayList<>();
            slabs = new ArrayList<>();
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                // An empty reply leaves AppData.commissionList null from the request step and is
                // not sent to Crashlytics.
                listener.onResult("ERROR", "Server not Responding!");
            } else {
                // Wrap the top-level array so it can be read as an object
                StringBuffer buffer = new StringBuffer("{\"listview\":" + response + "}");
                // A reply of [{"providertype":...}] becomes {"listview":[{"providertype":...}]},
                // and listview is read back as that same array. A reply that is a JSON object
                // instead of an array fails at getJSONArray.
                String finresponse = buffer.toString();

                JSONObject jsonObjectmain = new JSONObject(finresponse.toString());
                JSONArray jsonArray = jsonObjectmain.getJSONArray("listview");

                // Do for each JSONObject in the JSONArray...
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Deal with each JSONObject.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    ProviderGroup command = new ProviderGroup();
                    command.setProviderType(jsonObject.getString("providertype"));
                    command.setIcon(jsonObject.getString("icon"));
                    command.setProvidersCount(jsonObject.getInt("providerscount"));
                    // A new list per group, so each group holds only its own providers.
                    commissions = new ArrayList<>();
                    JSONArray jsonArray1 = jsonObject.getJSONArray("data");
                    for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                        // Deal with each JSONObject.

                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i1);

                        ProviderCommission command1 = new ProviderCommission();
                        command1.setProviderName(jsonObject1.getString("providername"));
                        command1.setProviderCode(jsonObject1.getInt("providercode"));
                        command1.setPercent(jsonObject1.getBoolean("ispercent"));
                        // The commission value stays a string and the ispercent flag is stored
                        // beside it; neither is interpreted here.
                        command1.setCommission(jsonObject1.getString("commission"));
                        command1.setSlab(jsonObject1.getBoolean("isslab"));
                        // slabcount is stored from its own key, but the slab loop below follows
                        // the actual length of the slab array.
                        command1.setSlabCount(jsonObject1.getInt("slabcount"));
                        // A new list per provider. When isslab is false, or the slab array is
                        // empty, setSlabs is never called for that provider.
                        slabs = new ArrayList<>();

                        if (jsonObject1.getBoolean("isslab")) {
                            JSONArray jsonArray2 = jsonObject1.getJSONArray("slab");
                            for (int i2 = 0; i2 < jsonArray2.length(); i2++) {
                                // Deal with each JSONObject.

                                JSONObject jsonObject2 = jsonArray2.getJSONObject(i2);

                                CommissionSlab command2 = new CommissionSlab();
                                command2.setMin(jsonObject2.getInt("min"));
                                command2.setMax(jsonObject2.getInt("max"));
                                command2.setPercent(jsonObject2.getBoolean("ispercent"));
                                command2.setCommission(jsonObject2.getString("commission"));

                                slabs.add(command2);
                                // Called after each add with the same list object, so the provider
                                // ends up holding every slab. setProviders below works the same
                                // way per group.
                                command1.setSlabs(slabs);
                            }

                        }
                        commissions.add(command1);
                        command.setProviders(commissions);

                    }
                    providers.add(command);

                }
                // Published only after all groups parse; an exception at any depth leaves the list
                // null.
                AppData.commissionList = providers;
                // The message is the literal text "null"; callers take the data from
                // AppData.commissionList.
                listener.onResult("COMM","null");

            }

        } catch (Exception e) {
            listener.onResult("ERROR", "Something wrong happening!!");
            // Parse failures are logged with the raw reply and the request record.
            Crashlytics.logException(new Exception(lastRequest + " " + response));

            if (AppConfig.offlineMode) Log.e(TAG, e.toString());

        }

        if (AppConfig.offlineMode)
            Log.e(TAG, "Response  :: " + response);

    }
}
