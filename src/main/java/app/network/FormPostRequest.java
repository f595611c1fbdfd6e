/*
 * A Volley string request sent as POST, with the given map as its form body, which Volley encodes
 * from getParams.
 */
package app.network;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class FormPostRequest extends StringRequest {

    /**
     * Kept by reference and returned from getParams. A change made to the map before Volley reads
     * it therefore reaches the body.
     */
    private final Map<String, String> params;

    public FormPostRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
        this.params = params;
    }

    /** For a shared handler: beforeAnswer runs just before either answer is handed on, so the handler answers the caller that sent this request. */
    public FormPostRequest(String url, Map<String, String> params, final Runnable beforeAnswer, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        // Wraps both callbacks so that beforeAnswer runs first on success and on error alike; the
        // wrapped listeners then get the reply unchanged.
        this(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                beforeAnswer.run();
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                beforeAnswer.run();
                errorListener.onErrorResponse(error);
            }
        });
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
