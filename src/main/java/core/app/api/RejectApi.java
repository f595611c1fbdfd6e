/*
 * Singleton caller for rejecting a payment request; the request itself is sent by
 * PaymentApi.request, and this class only supplies its log tag and rewrites the reported result
 * code.
 */
package core.app.api;

import android.content.Context;

import java.util.Map;

import app.api.PaymentApi;
import app.listener.ResponseListener;
import app.session.SessionStore;

/** Sets the status of a downline's payment request (rejected); answers REJECT when the server did it. */
public class RejectApi extends PaymentApi {
    public static final String TAG = RejectApi.class.getSimpleName();

    public static RejectApi instance;

    public RejectApi(Context context) {
        super(context);
    }

    public static RejectApi getInstance(Context context) {
        // The first context passed is kept; later calls return the same instance whatever context
        // they give.
        if (instance == null) {
            instance = new RejectApi(context);
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    protected String resultCode(String statuscode) {
        // Any code other than SUCCESS passes through unchanged, e.g. FAILED stays FAILED; a null
        // statuscode throws NullPointerException.
        return statuscode.equals("SUCCESS") ? "REJECT" : statuscode;
    }

    @Override
    protected String logTag() {
        return TAG;
    }

    public void requestReject(final ResponseListener listener, String url, final Map<String, String> params) {
        request(listener, url, params);
    }
}
