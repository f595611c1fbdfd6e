/*
 * Loads the user's notification messages into AppData.notificationList and reports request
 * failures with its own mapping of HTTP status codes. Unlike the other clients here, parse accepts
 * "[]" as a valid answer, so that case reports ND rather than ELSE. onErrorResponse overrides the
 * inherited Volley error handler. It turns the status code into one of the AppConfig messages,
 * answers the listener with ERROR in every branch, and then records the failed request to
 * Crashlytics.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import config.AppConfig;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.network.ApiRequest;
import app.messages.model.MessageItem;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

public class NotificationApi extends ApiRequest {
    public static final String TAG = NotificationApi.class.getSimpleName();

    /**
     * Cached by getInstance; later calls ignore their context argument.
     */
    public static NotificationApi instance = null;

    public NotificationApi(Context context) {
        super(context);
    }

    public static NotificationApi getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationApi(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // With no network response or no body there is no usable status code, so the generic
            // internal server error text is sent.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statuscode = error.networkResponse.statusCode;
                // Codes 404, 500, 503 and 504 each get their own AppConfig text. Any other code,
                // for example 401, falls through to internalServerErrorText.
                if (statuscode == 404)
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                else if (statuscode == 500)
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);
                else if (statuscode == 503)
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);
                else if (statuscode == 504)
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                else
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        } catch (Exception e) {
            // Any exception while choosing a message still ends in an ERROR answer, so the
            // listener is not left waiting.
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        // Logs the inherited lastRequest together with the Volley error after the listener has
        // been answered.
        Crashlytics.logException(new Exception(lastRequest + " " + error.toString()));
    }

    public void requestNotifications(final ResponseListener listener, String url, Map<String, String> params) {
        send(listener, url, params);
    }

    @Override
    protected void parse(String response) throws Exception {
        // Only "null" and the empty string count as no answer here.
        if (response.equals("null") || response.equals("")) {
            listener.onResult("ELSE", "Server not Responding!");
        } else {
            // [{id, message, date}], newest first; an empty array is an empty list
            JSONArray jsonArray = new JSONArray(response);
            // Built locally and assigned only after every element has parsed, so a malformed
            // element leaves the previous notificationList in place.
            List<MessageItem> messages = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                MessageItem item = new MessageItem();
                item.setId(jsonObject.getString("id"));
                item.setMessage(jsonObject.getString("message"));
                item.setDate(jsonObject.getString("date"));
                messages.add(item);
            }
            AppData.notificationList = messages;
            listener.onResult("ND", "Notifications");
        }
    }
}
