/*
 * Turns a reply's status and message into one listener result. Subclasses change only the code
 * reported and the log tag; BeneficiaryDeleteService, for example, maps "0" to "DEL" and logs
 * under "f".
 */
package app.network.handler;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.listener.ResponseListener;
import app.network.ApiRequest;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

/**
 * Eko AddReceipent: answers the reply's status ("0" when the recipient is added) with its message.
 */
public class PaymentRequestManager extends ApiRequest {

    public static PaymentRequestManager instance;

    public static final String LOG_TAG = "g";


    public PaymentRequestManager(Context context) {
        super(context);
    }

    public static PaymentRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentRequestManager(context);
        }

        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        listener.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        // Calls logTag() instead of using the constant, so a subclass's failures log under its own
        // tag, and only when AppConfig.offlineMode is set.
        if (AppConfig.offlineMode) Log.e(logTag(), "onErrorResponse  :: " + error.toString());
    }


    /** The code the listener gets for the reply's status; the reply's own here. */
    protected String resultCode(String status) {
        // Hook called once for each parsed reply; by default the status passes through unchanged.
        return status;
    }

    /** The tag this handler logs under. */
    protected String logTag() {
        return LOG_TAG;
    }

    public void sendRequest(ResponseListener variable, String url, Map<String, String> params) {
        send(variable, url, params);
    }


    @Override
    protected void parse(String response) throws Exception {
        // "null", an empty body or "[]" becomes "ELSE". Any other body must be a JSON object with
        // status and message, or getString throws before the listener hears anything.
        if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
            JSONObject jObj = new JSONObject(response);
            String status = jObj.getString("status");
            String message = jObj.getString("message");

            listener.onResult(resultCode(status), message);


        } else {
            listener.onResult("ELSE", "Server not Responding!");
        }
    }
}
