/*
 * Posts form parameters through the shared Volley queue, reads the reply as a JSON array of
 * username and name pairs, and stores them in AppData.users. getInstance lazily creates one shared
 * instance that is both the success and the error callback. fetchUsers sets the listener and the
 * request summary that both callbacks read, so it must be called first. The caller receives
 * DOWNUSER after a load, ELSE for an empty reply, and ERROR for any failure, which is also sent to
 * ErrorLogger.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.data.AppData;
import app.listener.ResponseListener;
import app.model.UserItem;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import config.AppConfig;
import crash.report.ErrorLogger;

public class UserListLoader implements Response.Listener <String>, Response.ErrorListener{
    /**
     * Created by the first getInstance call. Later calls return it regardless of the Context they
     * pass.
     */
    public static UserListLoader instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public List<UserItem> users;
    public String lastRequest="blank";
    public UserListLoader(Context context){
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static final String TAG = "m";

    public static UserListLoader getInstance(Context context)  {
        if (instance == null){
            instance = new UserListLoader(context);
            new SessionStore(context);
        }
        return instance;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        try {

            // The status mapping needs both a response and its body. Otherwise the generic
            // server-error text is used.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode =  0;
                if(error.networkResponse != null){
                    statusCode = error.networkResponse.statusCode;
                }

                // For example, a 503 reply shows maintenanceMessage, while a 502 reply falls to
                // internalServerErrorText.
                if (statusCode == 404) {
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                } else if(statusCode == 500){
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);
                } else if(statusCode == 503){
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);
                } else if(statusCode == 504){
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                }  else{
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                }
                if(AppConfig.offlineMode)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());

            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        } catch (Exception e){
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);

        }
        ErrorLogger.log(
                new Exception(lastRequest + " "  + error.toString()));

    }

    public void fetchUsers(final ResponseListener listener, String url, final Map<String, String> params)  {

        // Each call overwrites the one listener field, so replies to earlier calls reach the
        // newest listener.
        this.listener = listener;

        Request<String> postRequest = new FormPostRequest(url, params, this, this);
        if(AppConfig.offlineMode)
            Log.e(TAG, url.toString() + params.toString());

        // Stores the URL and the parameter key set, for example "u[user, pin]". Values are
        // excluded from error logs.
        lastRequest  = url.toString() + params.keySet().toString();
        // A 300000 ms timeout with one retry and a multiplier of 1, so the retry may wait up to
        // 600000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1));


        requestQueue.add(postRequest);
    }

    @Override
    public void onResponse(String response) {
        try {
                        // A fresh list is made for each reply. If parsing fails partway, it keeps
                        // only the users read so far, and AppData.users keeps its previous list.
                        users = new ArrayList<>();
            if (!response.equals("null")&&!response.equals("")&&!response.equals("[]")) {
                JSONArray GSONObject = new JSONArray(response);

                for (int i = 0; i < GSONObject.length(); i++) {
                    JSONObject profile = GSONObject.getJSONObject(i);

                    UserItem userItem = new UserItem();

                    // A missing username or name in any element makes getString throw, so the
                    // whole reply is reported as ERROR.
                    userItem.setUsername(profile.getString("username"));
                    userItem.setName(profile.getString("name"));
                    users.add(userItem);
                }

                // Set before notifying the listener, so the DOWNUSER callback sees the new list.
                AppData.users = users;
                listener.onResult("DOWNUSER", "Load");
            } else {
                listener.onResult("ELSE", "No Record Found User!");
            }
        } catch (Exception ex){
            listener.onResult("ERROR", "Something wrong happening!!");
            if(AppConfig.offlineMode)
                Log.e(TAG, ex.toString());
            ErrorLogger.log(
                    new Exception(lastRequest + " " + response));
        }

        if(AppConfig.offlineMode)
            Log.e(TAG, "Response  :: " + response);
    }

}
