package app.core.request;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.data.AppData;
import app.core.model.SpinnerItem;
import app.listener.ResponseListener;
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

/** Loads the packages a new downline user can get (id, name) into AppData.packages. */
public class PackageListRequest implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = PackageListRequest.class.getSimpleName();

    public static PackageListRequest instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public List<SpinnerItem> packages;
    public String lastRequest = "blank";

    public PackageListRequest(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static PackageListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PackageListRequest(context);
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode = error.networkResponse.statusCode;
                if (statusCode == 404) {
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                } else if (statusCode == 500) {
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);
                } else if (statusCode == 503) {
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);
                } else if (statusCode == 504) {
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                }
                if (AppConfig.offlineMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        ErrorLogger.log(new Exception(lastRequest + " " + error.toString()));
    }

    public void sendRequest(final ResponseListener listener, String url, final Map<String, String> params) {
        this.listener = listener;
        Request<String> request = new FormPostRequest(url, params, this, this);
        if (AppConfig.offlineMode) Log.e(TAG, url + params.toString());
        lastRequest = url + params.toString();
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            packages = new ArrayList<>();
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    packages.add(new SpinnerItem(object.getString("id"), object.getString("name")));
                }
                AppData.packages = packages;
                listener.onResult("PK", "Load");
            } else {
                listener.onResult("ELSE", "No Packages Found");
            }
        } catch (Exception e) {
            listener.onResult("ERROR", "Something wrong happening!!");
            ErrorLogger.log(new Exception(lastRequest + " " + response));
            if (AppConfig.offlineMode) Log.e(TAG, e.toString());
        }
        if (AppConfig.offlineMode) Log.e(TAG, "Response  :: " + response);
    }
}
