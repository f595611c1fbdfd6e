/*
 * Posts form parameters to a payment endpoint through the shared Volley queue and turns the JSON
 * reply into a code and message for a ResponseListener. send stores the listener and queues the
 * request. Volley later calls onResponse or onErrorResponse on this same object, and both report
 * through the stored listener, so send must run before either callback.
 */
package app.beneficiary.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import config.AppConfig;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.listener.ResponseListener;
import app.session.SessionStore;
import com.crashlytics.android.Crashlytics;

import java.util.Map;

import org.json.JSONObject;

public class PaymentRequester implements Response.Listener<String>,
        Response.ErrorListener {

    /**
     * Used only for Log.e calls, which run only while AppConfig.offlineMode is true.
     */
    public static final String TAG = "n";
    public RequestQueue requestQueue;
    /**
     * Created lazily by getInstance; the constructor is also public, so further instances can be
     * made directly.
     */
    public static PaymentRequester instance;

    /**
     * Set by each send call and read by both callbacks; a later send replaces it.
     */
    public ResponseListener listener;

    public PaymentRequester(Context context) {
        this.requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static PaymentRequester getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentRequester(context);
            SessionStore sessionStore = new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every Volley failure, whatever its cause or HTTP status, is reported with the same ERROR
        // code and connectivity message.
        listener.onResult("ERROR","Please Check The Internet Connection.. Internet Connection is slow.");
        if(AppConfig.offlineMode) Log.e(TAG,"onErrorResponse  :: " + error.toString());
    }

    public void send(ResponseListener listener, String url, Map<String, String> params)
    {
        this.listener = listener;
        Request<String> request = new FormPostRequest(url, params, this, this);
        if(AppConfig.offlineMode) Log.e(TAG,url.toString() + params.toString());
        // 300000 ms (five-minute) timeout with zero retries, so a timed-out payment is not posted
        // a second time and the 1.0 backoff multiplier never comes into play.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0f));
        this.requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            if(response.equals("null") || response.equals("") || response.equals("[]"))
            {
                this.listener.onResult("ELSE","Server not Responding!");
            }
            else
            {
                // getString throws JSONException when status or remark is absent; that lands in
                // the catch block and yields ERROR.
                String status = jsonObj.getString("status");
                String remark = jsonObj.getString("remark");
                // Example: {"status":"SUCCESS","remark":"done"} gives onResult("SIPAY","done"),
                // PENDING gives PIPAY, and any other status such as FAILED is passed through
                // unchanged with its remark.
                if(status.equals("SUCCESS")){
                    this.listener.onResult("SIPAY",remark);
                }
                else if(status.equals("PENDING")){
                    this.listener.onResult("PIPAY",remark);
                }
                else
                {
                    this.listener.onResult(status,remark);
                }
            }
        } catch (Exception e) {
            // The full raw body goes to Crashlytics before the exception, so the report shows the
            // payload that failed to parse.
            Crashlytics.log(response);
            Crashlytics.logException(e);
            listener.onResult("ERROR","Something wrong happening!!");
            if(AppConfig.offlineMode) Log.e(TAG,e.toString());
        }
        if(AppConfig.offlineMode)Log.e(TAG, "Response  :: " + response);
    }

}
