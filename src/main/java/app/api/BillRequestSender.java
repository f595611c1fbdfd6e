package app.api;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.core.data.AppData;
import app.core.model.BillDetail;
import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import crash.report.ErrorLogger;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BillRequestSender implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = "bill";
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public static BillRequestSender instance;
    public String requestKey = "blank";
    public List<BillDetail> billDetails;

    public BillRequestSender(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static BillRequestSender getInstance(Context context) {

        if (instance == null) {
            instance = new BillRequestSender(context);
        }
        return instance;

    }

    @Override
    public void onResponse(String response) {

        try {

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "Server not Responding!");

            } else {

                billDetails = new ArrayList<>();

                JSONObject jsonobject = new JSONObject(response);

                BillDetail billDetail = new BillDetail();

                billDetail.setMessage(jsonobject.getString("message"));
                billDetail.setCustomerName(jsonobject.getString("customername"));
                billDetail.setBillNumber(jsonobject.getString("billnumber"));
                billDetail.setBillAmount(jsonobject.getString("billamount"));
                billDetail.setBillDate(jsonobject.getString("billdate"));
                billDetail.setBillPeriod(jsonobject.getString("billperiod"));
                billDetail.setDueDate(jsonobject.getString("duedate"));
                billDetail.setMaxBillAmount(jsonobject.getString("maxbillamount"));
                billDetail.setBillStatus(jsonobject.getString("billstatus"));
                billDetail.setAcceptPayment(jsonobject.getString("acceptpayment"));
                billDetail.setAcceptPartPayment(jsonobject.getString("acceptpartpayment"));

                billDetails.add(billDetail);

                AppData.billDetails = billDetails;

                listener.onResult("BILL", jsonobject.getString("status"));
            }

        } catch (Exception e) {

            listener.onResult("ERROR", "Something wrong happening!!");


            ErrorLogger.log(new Exception(requestKey + " " + response));

            if (AppConfig.offlineMode) Log.e(TAG, e.toString());
        }

        if (AppConfig.offlineMode)
            Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                int statusCode = networkResponse.statusCode;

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

        ErrorLogger.log(new Exception(requestKey + " " + error.toString()));

    }

    public void postRequest(ResponseListener listener, String url, final Map<String, String> params) {

        this.listener = listener;

        Request<String> request = new FormPostRequest(url, params, this, this);

        if (AppConfig.offlineMode)
            Log.e(TAG, url + params.toString());
        requestKey = url + params.toString();

        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        5 * 60 * 1000,
                        1,
                        1.0F));

        requestQueue.add(request);

    }

    public void sendRequest(ResponseListener listener, String url, final Map<String, String> params) {
        postRequest(listener, url, params);
    }
}
