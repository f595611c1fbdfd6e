/*
 * Fetches the list of payment modes and converts each array element into a ServiceMode. parse
 * checks for a non-empty answer first. It then fills the modes field, publishes that same list as
 * AppData.modes and reports MODE. An empty answer reports ELSE and leaves AppData.modes as it was.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.data.AppData;
import app.core.model.ServiceMode;
import app.listener.ResponseListener;
import app.network.ApiRequest;
import app.session.SessionStore;

/** Loads the payment modes (id, name) into AppData.modes. */
public class PaymentModeApi extends ApiRequest {
    public static final String TAG = PaymentModeApi.class.getSimpleName();

    public static PaymentModeApi instance;
    /**
     * Reset on each parse, so it is empty after an ELSE answer even though AppData.modes still
     * holds the last loaded list.
     */
    public List<ServiceMode> modes;

    public PaymentModeApi(Context context) {
        super(context);
    }

    public static PaymentModeApi getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentModeApi(context);
            new SessionStore(context);
        }
        return instance;
    }

    public void postRequest(final ResponseListener listener, String url, final Map<String, String> params) {
        send(listener, url, params);
    }

    @Override
    protected void parse(String response) throws Exception {
        modes = new ArrayList<>();
        // All three exact empty strings must be absent before parsing starts. A padded "[ ]" still
        // parses and yields an empty list reported as MODE.
        if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ServiceMode mode = new ServiceMode();
                // getString throws JSONException when a key is missing, which stops parse before
                // AppData.modes changes.
                mode.setId(object.getString("id"));
                mode.setName(object.getString("name"));
                modes.add(mode);
            }
            AppData.modes = modes;
            listener.onResult("MODE", "Load");
        } else {
            listener.onResult("ELSE", "No Payment Modes");
        }
    }
}
