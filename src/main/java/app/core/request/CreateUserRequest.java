/*
 * A single shared sender that passes the listener, URL and parameters straight to PaymentApi's
 * request method. logTag supplies the class name that PaymentApi uses as its tag.
 */
package app.core.request;

import android.content.Context;

import java.util.Map;

import app.api.PaymentApi;
import app.listener.ResponseListener;
import app.session.SessionStore;

/** Creates a downline user; answers with the server's statuscode and status. */
public class CreateUserRequest extends PaymentApi {
    public static final String TAG = CreateUserRequest.class.getSimpleName();

    public static CreateUserRequest instance;

    public CreateUserRequest(Context context) {
        super(context);
    }

    /**
     * Creates the instance on the first call, using that call's context. Later calls return the
     * same instance whatever context they pass.
     */
    public static CreateUserRequest getInstance(Context context) {
        if (instance == null) {
            instance = new CreateUserRequest(context);
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    protected String logTag() {
        return TAG;
    }

    public void sendRequest(final ResponseListener listener, String url, final Map<String, String> params) {
        request(listener, url, params);
    }
}
