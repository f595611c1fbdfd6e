/*
 * One shared instance is pointed at the caller's context on each getInstance call, so refresh must
 * follow getInstance to use the current screen's session. refresh sends the stored credentials
 * through LoginHandler again, and onResult acts only on success.
 */
package com.app.network.handler;

import android.content.Context;

import config.AppConfig;
import app.api.LoginHandler;
import app.listener.ResponseListener;
import app.session.SessionStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the wallet balances again after a money transfer (a silent login with the stored
 * credentials, which keeps both balances in the session) and shows them on the home screen.
 */
public class BalanceRefresher implements ResponseListener {

    public static BalanceRefresher instance;

    public Context context;

    public SessionStore sessionStore;


    public static BalanceRefresher getInstance(Context context) {
        if (instance == null) {
            instance = new BalanceRefresher();
        }
        instance.context = context;
        instance.sessionStore = new SessionStore(context);

        return instance;
    }


    public void refresh() {

        Map<String, String> params = new HashMap<String, String>();
        params.put(AppConfig.uidKey, sessionStore.getUserName());
        params.put(AppConfig.pwdKey, sessionStore.getUserPassword());
        params.put(AppConfig.ipKey, sessionStore.getDeviceId());
        params.put(AppConfig.regIdKey, sessionStore.getRegId());
        params.put(AppConfig.formatKey, AppConfig.jsonKey);

        // The user name and password go both as form fields and as direct arguments; this object
        // is the listener for the login result.
        LoginHandler.getInstance(context).login(this, sessionStore.getUserName(), sessionStore.getUserPassword(), true, AppConfig.loginUrl, params);
    }


    @Override
    public void onResult(String status, String message) {
        // Only "SUCCESS" together with a registered AppConfig.progressDialogExtra triggers the
        // update. Any other status, or a missing callback, is dropped without notice.
        if (status.equals("SUCCESS") && AppConfig.progressDialogExtra != null) {
            AppConfig.progressDialogExtra.onAction(sessionStore, null, "1", "2");
        }
    }
}
