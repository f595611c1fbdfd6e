/*
 * Loads the bank list with a form POST on the shared Volley queue and publishes it in BankHolder
 * for other screens. fetchBanks records the listener and a request description on the single
 * shared instance, then queues the request. onResponse turns each element of the "data" array into
 * a Bank, stores the finished list in BankHolder.banks and then reports "LOAD". Any failure is
 * reported as "ERROR". HTTP errors and unparseable replies are also sent to Crashlytics with the
 * request's URL and parameter names.
 */
package app.beneficiary.network;

import android.content.Context;
import android.util.Log;

import app.session.SessionStore;

import config.AppConfig;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.crashlytics.android.Crashlytics;
import app.beneficiary.model.Bank;
import app.beneficiary.data.BankHolder;
import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type Bank list loader.
 */
public class BankListLoader implements Response.Listener<String>, Response.ErrorListener{
    public static final String TAG = "a";
    public RequestQueue queue;
    public static BankListLoader instance;
    /**
     * A fresh list is created at the start of every reply. After a successful load, this field and
     * BankHolder.banks refer to the same list.
     */
    public List<Bank> banks;
    public ResponseListener listener;
    public String lastRequest = "blank";
    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static BankListLoader getInstance(Context context){
        if (instance == null){
            instance = new BankListLoader(  context);
            new SessionStore(context);
        }
        return instance;
    }
    /**
     * Instantiates a new Bank list loader.
     *
     * @param context the context
     */
    public BankListLoader(Context context){

        queue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try{
            // When an HTTP reply exists, 404, 500, 503 and 504 each get their own AppConfig
            // message. Without one, for example after a timeout, the generic internal-server text
            // is used.
            if(error.networkResponse != null && error.networkResponse.data != null){
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                if (statusCode == 404){
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                }else if (statusCode == 500){
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);
                }else if (statusCode == 503){
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);
                }else if (statusCode == 504){
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                }else{
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                }
                if (AppConfig.offlineMode)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            }else{
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }

        }catch(Exception e){
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }
        // This runs after the callback on every error path, including ones already mapped to a
        // specific message, so each failure reaches Crashlytics with its request description.
        Exception ex = new Exception(lastRequest + " " +error.toString());
        Crashlytics.logException(ex);
    }

    /**
     * Fetch.
     *
     * @param listener   the listener
     * @param    url the request url
     * @param params     the params
     */
    public void fetchBanks(ResponseListener listener, String url, Map<String, String> params) {

        this.listener = listener;

        FormPostRequest request = new FormPostRequest(url, params, this, this);
        // parameter values carry the API token, so only their keys are logged
        if (AppConfig.offlineMode)
            Log.e(TAG, url.toString() + params.keySet().toString());
        lastRequest = url.toString() + params.keySet().toString();
        int socketTimeout = 300000;
        // One retry at a 300 s timeout. Because the backoff multiplier is 1, Volley doubles that
        // timeout for the retry.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        request.setRetryPolicy(policy);
        /** Add request to queue */
        queue.add(request);
    }
    @Override
    public void onResponse(String response) {
        try{

            banks = new ArrayList<>();
            // Bodies that are not a JSON object, including "" and "[]", throw here and reach the
            // catch block, which reports the generic "Something wrong happening!!" text.
            JSONObject object = new JSONObject(response);
            if(!response.equals("null") && !response.equals("") && !response.equals("[]")){

                String msgCode = object.getString("statuscode");
                String msg = object.getString("status");

                if (msgCode.equals("TXN")){
                    // Every element must carry all nine keys read below. One missing key throws
                    // and aborts the whole load, and BankHolder.banks keeps its previous list
                    // because the assignment comes after the loop.
                    JSONArray jsonArray = new JSONArray(object.getString("data"));
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject eachObject = jsonArray.getJSONObject(i);

                        Bank bank = new Bank();
                        bank.setId(eachObject.getString("id"));
                        bank.setName(eachObject.getString("bank_name"));
                        bank.setImpsEnabled(eachObject.getString("imps_enabled"));
                        bank.setAepsEnabled(eachObject.getString("aeps_enabled"));
                        bank.setBankSortName(eachObject.getString("bank_sort_name"));
                        bank.setIfsc(eachObject.getString("branch_ifsc"));
                        bank.setIfscAlias(eachObject.getString("ifsc_alias"));
                        bank.setBankIin(eachObject.getString("bank_iin"));

                        bank.setDown(eachObject.getString("is_down"));
                        banks.add(bank);
                    }

                    // The list is published before the callback, so a listener reacting to "LOAD"
                    // already finds the new list in BankHolder. An empty "data" array publishes an
                    // empty list.
                    BankHolder.banks = banks;
                    listener.onResult("LOAD", msg);
                }else{
                    // A code other than "TXN" is reported as "ERROR" with the server's status
                    // text, unlike the other handlers in this package, which pass the code
                    // through.
                    listener.onResult("ERROR", msg);
                }
            }else{

                listener.onResult("ERROR", "Something wrong happening!!");
            }
        }catch(Exception e){
            listener.onResult("ERROR", "Something wrong happening!!");
            Exception ex = new Exception(lastRequest + " " + response);
            Crashlytics.logException(ex);
            if (AppConfig.offlineMode)
                Log.e(TAG, e.toString());
        }

        if (AppConfig.offlineMode)
            Log.e(TAG, "Response  :: " + response);
    }
}
