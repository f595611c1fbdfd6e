package com.app.network.handler;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import d.d.a.a_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the wallet balance again after a money transfer (a silent login with the stored
 * credentials), keeps it in the session and shows it on the home screen.
 */
public class BalanceRefresher implements Response.Listener<String>,
        Response.ErrorListener {

    public static BalanceRefresher instance;

    public static final String LOG_TAG = "n";

    public RequestQueue requestQueue;

    public SessionStore sessionStore;


    public BalanceRefresher(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static BalanceRefresher getInstance(Context context) {
        if (instance == null) {
            instance = new BalanceRefresher(context);
        }
        instance.sessionStore = new SessionStore(context);

        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        if (AppConfig.offlineMode) Log.e(LOG_TAG, "onErrorResponse  :: " + error.toString());
    }


    public void refresh() {

        Map<String, String> params = new HashMap<String, String>();
        params.put(AppConfig.uidKey, sessionStore.getUserName());
        params.put(AppConfig.pwdKey, sessionStore.getUserPassword());
        params.put(AppConfig.ipKey, sessionStore.getDeviceId());
        params.put(AppConfig.regIdKey, sessionStore.getRegId());
        params.put(AppConfig.formatKey, AppConfig.jsonKey);

        Request<String> userRequest = new FormPostRequest(AppConfig.loginUrl, params, this, this);
        userRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(userRequest);
    }


    @Override
    public void onResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            if (jObj.getString("statuscode").equals("SUCCESS")) {
                sessionStore.setUserBalance(jObj.getString("balance"));
                if (AppConfig.progressDialogExtra != null) {
                    AppConfig.progressDialogExtra.onAction(sessionStore, null, "1", "2");
                }
            }
        } catch (Exception e) {
            a_2.a(response);
            a_2.a(e);
            if (AppConfig.offlineMode) Log.e(LOG_TAG, e.toString());
        }

        if (AppConfig.offlineMode) Log.e(LOG_TAG, "Response  :: " + response);

    }
}
