package app.api;

import android.content.Context;

import config.AppConfig;
import app.listener.ResponseListener;
import app.session.SessionStore;

import java.util.Map;

/**
 * Verifies the login OTP. The server answers it like a login, so the answer is parsed,
 * saved to the session and reported by LoginHandler's onResponse.
 */
public class OtpApi extends LoginHandler {

    public static OtpApi instance;

    public OtpApi(Context context) {
        super(context);
    }

    public static OtpApi getInstance(Context context) {
        if (instance == null) {
            instance = new OtpApi(context);
            sessionStore = new SessionStore(context);
        }
        return instance;
    }

    public void requestOtp(ResponseListener listener, String requestUrl, Map<String, String> params) {
        login(listener, params.get(AppConfig.uidKey), params.get(AppConfig.pwdKey), true, requestUrl, params);
    }
}
