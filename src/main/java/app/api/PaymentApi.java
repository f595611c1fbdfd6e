/*
 * Sends a request and relays the server's verdict straight to the listener; nothing is stored in
 * AppData. parse reads statuscode and status from a JSON object and passes the code through
 * resultCode. resultCode is the one hook a subclass can override to map server codes to its own
 * result codes.
 */
package app.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import app.listener.ResponseListener;
import app.network.ApiRequest;
import app.session.SessionStore;

/** Deletes one of the user's payment requests; answers with the server's statuscode and status. */
public class PaymentApi extends ApiRequest {
    public static final String TAG = PaymentApi.class.getSimpleName();

    public static PaymentApi instance;

    public PaymentApi(Context context) {
        super(context);
    }

    public static PaymentApi getInstance(Context context) {
        if (instance == null) {
            // Created once; later calls return the cached object and ignore their context
            // argument.
            instance = new PaymentApi(context);
            new SessionStore(context);
        }
        return instance;
    }

    /** The code the listener gets for the server's statuscode; the server's own here. */
    protected String resultCode(String statuscode) {
        return statuscode;
    }

    public void request(final ResponseListener listener, String url, final Map<String, String> params) {
        send(listener, url, params);
    }

    @Override
    protected void parse(String response) throws Exception {
        // The three empty forms report ELSE. Any other body must be a JSON object with both keys,
        // or parse throws before the listener is called.
        if (response.equals("null") || response.equals("") || response.equals("[]")) {
            listener.onResult("ELSE", "Server not Responding!");
        } else {
            JSONObject jsonObject = new JSONObject(response);
            String statuscode = jsonObject.getString("statuscode");
            String status = jsonObject.getString("status");
            // With the base resultCode, a body {"statuscode":"1","status":"Deleted"} reaches the
            // listener as ("1", "Deleted").
            listener.onResult(resultCode(statuscode), status);
        }
    }
}
