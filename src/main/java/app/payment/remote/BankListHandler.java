/*
 * Posts a form request through Volley, parses the JSON array in the reply into BankInfo objects
 * and stores them in AppData.banks. One shared instance from getInstance is both the success and
 * the error callback for each request it queues. sendRequest saves the caller's listener and a
 * summary of the request, then queues the request, and Volley later calls onResponse or
 * onErrorResponse. A parsed list is only stored in AppData.banks and the listener is not told.
 * Errors reach the listener as "ERROR" with a message from AppConfig, and are reported to
 * Crashlytics along with the saved request summary.
 */
package app.payment.remote;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.crashlytics.android.Crashlytics;
import app.listener.ResponseListener;
import app.payment.model.BankInfo;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.core.data.AppData;

import app.session.SessionStore;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankListHandler implements Response.Listener<String>,
        Response.ErrorListener
{

    public static final String TAG = BankListHandler.class.getSimpleName();
    public RequestQueue requestQueue;
    public static BankListHandler instance;
    /**
     * Only one listener is held, so the reply to an earlier request goes to whichever listener the
     * latest sendRequest stored.
     */
    public ResponseListener listener;

    /**
     * Holds the URL and the body's key names of the latest request, but not the values, for
     * Crashlytics reports; it reads "blank" until the first send.
     */
    public String lastRequest = "blank";


    public BankListHandler(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static BankListHandler getInstance(Context context) {
        if (instance == null) {
            instance = new BankListHandler(context);
            // constructed only for its side effects; the instance is not kept
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // When Volley has no HTTP response or no body, the else branch sends only
            // internalServerErrorText.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int resultCode = 0;
                if (error.networkResponse != null) {
                    resultCode = error.networkResponse.statusCode;
                }
                // Chooses a message from the HTTP status: 404, 500, 503 and 504 each have their
                // own AppConfig text, and any other status, such as 401, gets
                // internalServerErrorText.
                if (resultCode == 404) {
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                } else if (resultCode == 500) {
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);}
                else if (resultCode == 503) {
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);}
                else if (resultCode == 504) {
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                } else  {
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
        // Runs after the listener has been told, with lastRequest attached so the report shows
        // which endpoint and field names failed.
        Crashlytics.logException(new Exception(lastRequest + " " + error.toString()));
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> body) {
        // Set before the request is queued; both callbacks call it without a null check, so a
        // non-null listener is needed.
        this.listener = listener;
        Request<String> request = new FormPostRequest(url, body, this, this);

        if(AppConfig.offlineMode){
            Log.e(TAG, url.toString()+body.toString());
        }
        lastRequest = url.toString()+body.keySet().toString();

        // Sets a 300000 ms first timeout and one retry; with a backoff multiplier of 1.0 Volley
        // grows the timeout for the retry to 300000 + 300000 × 1.0 = 600000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0F));
        requestQueue.add(request);
    }
    /**
     * Each response replaces this with a new list; if parsing fails partway, it keeps the entries
     * read before the failure.
     */
    public List<BankInfo> banks;
    @Override
    public void onResponse(String response) {
        try {
            banks = new ArrayList<>();
            // The literal bodies "null", "" and "[]" skip parsing and leave AppData.banks as it
            // was; every array entry needs "bankname" and "ifsc" strings, or the whole parse
            // fails.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    BankInfo bankInfo = new BankInfo();
                    bankInfo.setBankName(jsonObject.getString("bankname"));
                    bankInfo.setIfsc(jsonObject.getString("ifsc"));
                    banks.add(bankInfo);
                }
                // Stored only after the whole array has been read, so a bad entry leaves the
                // earlier AppData.banks in place.
                AppData.banks = banks;
            }
        } catch (Exception e) {
            // This is the only listener call in onResponse; it comes after a JSON or key error.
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
