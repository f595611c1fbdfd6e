package app.payment.remote;

import android.content.Context;
import android.util.Log;

import d.b.a.e_2;
import d.b.a.m;
import d.b.a.n;
import d.b.a.o;
import d.b.a.t;

import d.d.a.a_2;
import app.payment.listener.ResponseListener;
import app.payment.network.FormPostRequest;
import app.payment.network.RequestQueueProvider;

import app.session.SessionStore;
import config.AppConfig;

import java.util.Map;

import org.json.JSONObject;

public class ReferenceStatusHandler implements o.b_2<String>,
        o.a_2
{

    public static final String TAG = ReferenceStatusHandler.class.getSimpleName();
    public n requestQueue;
    public static ReferenceStatusHandler instance;
    public ResponseListener listener;

    public String lastRequest = "blank";

    public ReferenceStatusHandler(Context context)
    {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static ReferenceStatusHandler getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ReferenceStatusHandler(context);
            // constructed only for its side effects; the instance is not kept
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void a(t error) {
        try {
            if (error.b != null && error.b.b != null) {
                int resultCode = 0;
                if (error.b != null) {
                    resultCode = error.b.a;
                }
                if (resultCode == 404) {
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                } else if (resultCode == 500) {
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);}
                else if (resultCode == 503) {
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);}
                else if (resultCode == 504) {
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                } else  {
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                }

                if (AppConfig.offlineMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        a_2.a(new Exception(lastRequest + " " + error.toString()));
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> body) {
        this.listener = listener;
        m<String> request = new FormPostRequest(url, body, this, this);

        if(AppConfig.offlineMode){
            Log.e(TAG, url.toString()+body.toString());
        }
        lastRequest = url.toString()+body.toString();

        request.a(new e_2(300000, 1, 1.0F));
        requestQueue.a(request);
    }
    @Override
    public void a(String response) {
        try {
            JSONObject jResponse = new JSONObject(response);
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "Server not Responding!");
            } else {
                String responseCode = jResponse.getString("statuscode");
                String responseMsg = jResponse.getString("status");
                if (responseCode.equals("23"))
                {
                    String otcReferenceCode = jResponse.getString("OTCReferenceCode");
                    listener.onResult(responseCode,otcReferenceCode);
                }
                else
                {
                    listener.onResult(responseCode,responseMsg);
                }
            }
        } catch (Exception e) {
            listener.onResult("ERROR", "Something wrong happening!!");
            a_2.a(new Exception(lastRequest + " " + response));
            if (AppConfig.offlineMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (AppConfig.offlineMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }


}
