/*
 * Hands out one shared Volley request queue for the process, built on first use.
 */
package app.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueProvider {

    private static RequestQueueProvider instance;
    private final RequestQueue requestQueue;

    private RequestQueueProvider(Context context) {
        // Built from the application context, so the singleton holds no reference to the context
        // passed in.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that two threads cannot both create an instance; after the first call the
     * context argument is ignored.
     */
    public static synchronized RequestQueueProvider getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueProvider(context);
        }
        return instance;
    }

    public static RequestQueueProvider from(Context context) {
        return getInstance(context);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
