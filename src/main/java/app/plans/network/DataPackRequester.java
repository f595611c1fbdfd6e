/*
 * Fetches data-pack listings by form POST over Volley and flattens the reply into DataPack objects
 * for one ResponseListener. A caller gets the shared instance from getInstance, then calls
 * request, which stores the listener and queues a request built with this object as both its
 * success and its error handler. Volley's answer comes back through onResponse or onErrorResponse.
 * Both report to the listener with a tag such as SUCCESS, FAILED, ELSE or ERROR, and a parsed
 * success with status "1" also replaces PlanCache.dataPackRecords. The listener, lastRequest,
 * packList and currentPack fields are shared by every request made through the instance.
 */
package app.plans.network;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.plans.cache.PlanCache;
import app.plans.model.DataPack;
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

public class DataPackRequester implements Response.Listener<String>, Response.ErrorListener {
    /**
     * Tag for every Log.e call in this class; those calls run only while AppConfig.offlineMode is
     * true.
     */
    public static final String TAG = "d";
    /**
     * Stays null until the first getInstance call fills it; later calls return this same object.
     */
    public static DataPackRequester instance;
    public RequestQueue requestQueue;
    /**
     * Set by request and read by both callbacks. Each new request replaces it, so the latest
     * caller's listener gets whichever callback arrives next, even one for an earlier request.
     */
    public ResponseListener listener;
    /**
     * Holds the URL plus parameter keys of the most recent request so Crashlytics reports can name
     * it; it stays "blank" until the first request.
     */
    public String lastRequest = "blank";

    /**
     * Keeps the queue returned by RequestQueueProvider for this context; request adds every
     * request to it.
     */
    public DataPackRequester(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }



    /**
     * Only the first call's context is used, to build the instance and a SessionStore. Later calls
     * return the existing instance and ignore their context.
     */
    public static DataPackRequester getInstance(Context context) {
        if (instance == null) {
            instance = new DataPackRequester(context);
            // Created only for its side effects
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // Maps the HTTP status to a user-facing message. An error with no network response or no
        // body, such as one with no server reply, takes the else branch and gets
        // internalServerErrorText.
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                // Only 404, 500, 503 and 504 get their own AppConfig message; any other status,
                // for example 401 or 502, falls through to internalServerErrorText.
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
        // Runs for every error, whichever branch was taken. It records lastRequest, which belongs
        // to the most recent request, together with Volley's error text.
        Crashlytics.logException(new Exception(lastRequest + " " + error.toString()));

    }


    /**
     * Remembers the listener, builds the form POST, records it for crash reports and queues it.
     * The call returns at once and the result arrives later through onResponse or onErrorResponse.
     */
    public void request(ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        // Whenever FormPostRequest invokes this Runnable, it points the shared listener field back
        // at the listener captured for this particular request.
        Request<String> customRequest = new FormPostRequest(url, params, new Runnable() {
            @Override
            public void run() {
                DataPackRequester.this.listener = listener;
            }
        }, this, this);
        if (AppConfig.offlineMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // Only the parameter keys are kept, not their values. With keys a and b, the URL gets "[a,
        // b]" appended, in the map's iteration order.
        lastRequest = url.toString() + params.keySet().toString();
        // Volley's DefaultRetryPolicy with a 300000 ms (five-minute) first timeout, one retry and
        // a backoff multiplier of 1. The retry's timeout therefore grows by 300000 × 1 to 600000
        // ms, and a second failure goes to onErrorResponse.
        customRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                1,
                1));

        requestQueue.add(customRequest);
    }

    public List<DataPack> packList;
    public DataPack currentPack;

    @Override
    public void onResponse(String response) {

        try {
            // A fresh list for each response, so entries from an earlier reply are never mixed in.
            // PlanCache keeps its previous list until one of the assignments below runs.
            packList = new ArrayList<DataPack>();
            String statuss = "";

            // These three bodies mean no data and end with ELSE before any parsing, leaving the
            // cache untouched. Any other body must be a JSON object, or the constructor throws and
            // the catch reports ERROR.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "No Record Found!");
            } else {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("records")) {
                    jsonObject.getString("records");
                }

                // A missing status leaves statuss empty, which sends the reply to the FAILED
                // branch.
                if (jsonObject.has("status")) {
                    statuss = jsonObject.getString("status");
                }

                if (statuss.equals("1")) {

                    // The records value is read as text and parsed again, so it must be a JSON
                    // object or a string holding one. Anything else throws into the catch.
                    JSONObject recjson = new JSONObject(jsonObject.getString("records"));


                    // Categories are read in a fixed order: FULLTT, TOPUP, 3G/4G, RATE CUTTER,
                    // SMS, Romaing, COMBO, FRC. Each is tagged with its own key, and absent keys
                    // are skipped. List order follows this sequence, not the key order in the
                    // JSON. For example, records {"SMS":[{"rs":"10"}],"FULLTT":[{"rs":"99"}]}
                    // yields the FULLTT 99 pack, then the SMS 10 pack.
                    if (recjson.has("FULLTT")) {
                        String plans = recjson.getString("FULLTT");
                        JSONArray jsonArray = new JSONArray(plans);

                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject plan = jsonArray.getJSONObject(index);

                            // rs is required. An entry without it throws, and the whole reply then
                            // ends as ERROR with nothing cached, even if earlier entries parsed.
                            // desc, validity and last_update default to empty strings.
                            String price = plan.getString("rs");
                            String desc = "";
                            String validity = "";
                            String last_update = "";
                            if (plan.has("desc")) {
                                desc = plan.getString("desc");
                            }
                            if (plan.has("validity")) {
                                validity = plan.getString("validity");
                            }
                            if (plan.has("last_update")) {
                                last_update = plan.getString("last_update");
                            }


                            // currentPack is overwritten by every entry, so after parsing it holds
                            // the last pack built across all categories.
                            currentPack = new DataPack(price, desc, validity, last_update, "FULLTT");

                            packList.add(currentPack);
                        }
                    }



                    // Same per-entry parsing as FULLTT; only the key and the category tag differ.
                    if (recjson.has("TOPUP")) {
                        String plans = recjson.getString("TOPUP");
                        JSONArray jsonArray = new JSONArray(plans);

                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject plan = jsonArray.getJSONObject(index);
                            String price = plan.getString("rs");
                            String desc = "";
                            String validity = "";
                            String last_update = "";
                            if (plan.has("desc")) {
                                desc = plan.getString("desc");
                            }
                            if (plan.has("validity")) {
                                validity = plan.getString("validity");
                            }
                            if (plan.has("last_update")) {
                                last_update = plan.getString("last_update");
                            }
                            currentPack = new DataPack(price, desc, validity, last_update, "TOPUP");
                            packList.add(currentPack);
                        }
                    }




                    // The key contains a slash and is matched as the exact text "3G/4G".
                    if (recjson.has("3G/4G")) {
                        String plans = recjson.getString("3G/4G");
                        JSONArray jsonArray = new JSONArray(plans);

                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject plan = jsonArray.getJSONObject(index);
                            String price = plan.getString("rs");
                            String desc = "";
                            String validity = "";
                            String last_update = "";
                            if (plan.has("desc")) {
                                desc = plan.getString("desc");
                            }
                            if (plan.has("validity")) {
                                validity = plan.getString("validity");
                            }
                            if (plan.has("last_update")) {
                                last_update = plan.getString("last_update");
                            }
                            currentPack = new DataPack(price, desc, validity, last_update, "3G/4G");
                            packList.add(currentPack);
                        }
                    }


                    if (recjson.has("RATE CUTTER")) {
                        String plans = recjson.getString("RATE CUTTER");
                        JSONArray jsonArray = new JSONArray(plans);

                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject plan = jsonArray.getJSONObject(index);
                            String price = plan.getString("rs");
                            String desc = "";
                            String validity = "";
                            String last_update = "";
                            if (plan.has("desc")) {
                                desc = plan.getString("desc");
                            }
                            if (plan.has("validity")) {
                                validity = plan.getString("validity");
                            }
                            if (plan.has("last_update")) {
                                last_update = plan.getString("last_update");
                            }
                            currentPack = new DataPack(price, desc, validity, last_update, "RATE CUTTER");
                            packList.add(currentPack);
                        }
                    }


                    if (recjson.has("SMS")) {
                        String plans = recjson.getString("SMS");
                        JSONArray jsonArray = new JSONArray(plans);

                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject plan = jsonArray.getJSONObject(index);
                            String price = plan.getString("rs");
                            String desc = "";
                            String validity = "";
                            String last_update = "";
                            if (plan.has("desc")) {
                                desc = plan.getString("desc");
                            }
                            if (plan.has("validity")) {
                                validity = plan.getString("validity");
                            }
                            if (plan.has("last_update")) {
                                last_update = plan.getString("last_update");
                            }
                            currentPack = new DataPack(price, desc, validity, last_update, "SMS");
                            packList.add(currentPack);
                        }
                    }


                    // The key and the tag are both the exact text "Romaing"; a reply using any
                    // other spelling is skipped here.
                    if (recjson.has("Romaing")) {
                        String plans = recjson.getString("Romaing");
                        JSONArray jsonArray = new JSONArray(plans);

                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject plan = jsonArray.getJSONObject(index);
                            String price = plan.getString("rs");
                            String desc = "";
                            String validity = "";
                            String last_update = "";
                            if (plan.has("desc")) {
                                desc = plan.getString("desc");
                            }
                            if (plan.has("validity")) {
                                validity = plan.getString("validity");
                            }
                            if (plan.has("last_update")) {
                                last_update = plan.getString("last_update");
                            }
                            currentPack = new DataPack(price, desc, validity, last_update, "Romaing");
                            packList.add(currentPack);
                        }
                    }


                    if (recjson.has("COMBO")) {
                        String plans = recjson.getString("COMBO");
                        JSONArray jsonArray = new JSONArray(plans);

                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject plan = jsonArray.getJSONObject(index);
                            String price = plan.getString("rs");
                            String desc = "";
                            String validity = "";
                            String last_update = "";
                            if (plan.has("desc")) {
                                desc = plan.getString("desc");
                            }
                            if (plan.has("validity")) {
                                validity = plan.getString("validity");
                            }
                            if (plan.has("last_update")) {
                                last_update = plan.getString("last_update");
                            }
                            currentPack = new DataPack(price, desc, validity, last_update, "COMBO");
                            packList.add(currentPack);
                        }
                    }



                    if (recjson.has("FRC")) {
                        String plans = recjson.getString("FRC");
                        JSONArray jsonArray = new JSONArray(plans);

                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject plan = jsonArray.getJSONObject(index);
                            String price = plan.getString("rs");
                            String desc = "";
                            String validity = "";
                            String last_update = "";
                            if (plan.has("desc")) {
                                desc = plan.getString("desc");
                            }
                            if (plan.has("validity")) {
                                validity = plan.getString("validity");
                            }
                            if (plan.has("last_update")) {
                                last_update = plan.getString("last_update");
                            }
                            currentPack = new DataPack(price, desc, validity, last_update, "FRC");
                            packList.add(currentPack);
                        }
                    }
                    // Reached only after every present category parsed. The cache and packList
                    // then refer to the same list object until the next response replaces
                    // packList.
                    PlanCache.dataPackRecords = packList;
                    listener.onResult("SUCCESS", "Load");
                }else {
                    // A status other than "1" still overwrites the cache, here with the empty list
                    // made at the top, before reporting FAILED.
                    PlanCache.dataPackRecords = packList;
                    listener.onResult("FAILED", "Data not found!");
                }

            }


        } catch (Exception e) {
            // Any parse failure lands here. The listener gets ERROR, Crashlytics gets the request
            // summary with the full response body, and the cache keeps what it held before.
            listener.onResult("ERROR", "Something wrong happening!!");
            Crashlytics.logException(new Exception(lastRequest + " " + response));
            if (AppConfig.offlineMode) {
                Log.e(TAG, e.toString());
            }

        }

        // Logs the raw body after every outcome, including ELSE and ERROR, but only while
        // offlineMode is set.
        if (AppConfig.offlineMode) {
            Log.e(TAG, "Response  :: " + response);
        }


    }


}
