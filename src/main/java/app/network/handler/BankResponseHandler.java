/*
 * Posts form parameters to a bank endpoint through Volley and hands the reply to a
 * ResponseListener as a code and a message. sendRequest stores the caller's listener in a shared
 * field and queues the request with this object as both callbacks. Volley later calls onResponse
 * or onErrorResponse, and both read that field. Callers reach the object through getInstance.
 */
package app.network.handler;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.util.Map;

import org.json.JSONObject;

public class BankResponseHandler implements Response.Listener<String>,
        Response.ErrorListener  {

    public static BankResponseHandler instance;

    public static final String LOG_TAG = "i";

    public RequestQueue requestQueue;

    public ResponseListener listener;


    public BankResponseHandler(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    /**
     * Creates the handler on the first call only; later calls ignore their context and return that
     * same object.
     */
    public static BankResponseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new BankResponseHandler(context);

            new SessionStore(context);
        }

        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        listener.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        if (AppConfig.offlineMode) Log.e(LOG_TAG, "onErrorResponse  :: " + error.toString());
    }


    public void sendRequest(ResponseListener variable, String url, Map<String, String> params) {

        this.listener = variable;

        // The Runnable given to FormPostRequest sets listener back to this call's listener
        // whenever it is run.
        Request<String> userRequest = new FormPostRequest(url, params, new Runnable() {
            @Override
            public void run() {
                listener = variable;
            }
        }, this, this);
        if (AppConfig.offlineMode) Log.e(LOG_TAG, url.toString() + params.toString());
        // Waits up to 300000 ms, five minutes, for a reply and never retries, since the retry
        // count is 0.
        userRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0f));
        requestQueue.add(userRequest);
    }


    @Override
    public void onResponse(String response) {
        try {
            // The bodies "null", "" and "[]" report ELSE; any other body must be a JSON object
            // holding message and response_type_id, or getString throws into the catch.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jObj = new JSONObject(response);
                String message = jObj.getString("message");
                String responsetype = jObj.getString("response_type_id");

                // Only type "74" gives code "0": {"message":"Done","response_type_id":"74"} yields
                // ("0","Done"), while type "12" yields ("00","Done").
                if (responsetype.equals("74")) {
                    listener.onResult("0", message);
                } else {
                    listener.onResult("00", message);
                }


            } else {
                listener.onResult("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            Crashlytics.log(response);
            Crashlytics.logException(e);
            listener.onResult("ERROR", "Something wrong happening!!");
            if (AppConfig.offlineMode) Log.e(LOG_TAG, e.toString());
        }

        if (AppConfig.offlineMode) Log.e(LOG_TAG, "Response  :: " + response);

    }
}
