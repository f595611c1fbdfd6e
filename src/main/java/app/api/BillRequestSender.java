/*
 * Fetches the details of one bill and publishes them as a one-element list in AppData.billDetails.
 * Callers use getInstance and then sendRequest or postRequest, and both end in the inherited send.
 * parse reads one JSON object and copies its eleven bill fields into a BillDetail. It then stores
 * the list and passes the server's status text to the listener under the code BILL. An empty body
 * skips all storing and reports ELSE instead.
 */
package app.api;

import android.content.Context;

import app.core.data.AppData;
import app.core.model.BillDetail;
import app.listener.ResponseListener;
import app.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BillRequestSender extends ApiRequest {
    /**
     * Fixed tag returned by the logTag override below.
     */
    public static final String TAG = "bill";
    public static BillRequestSender instance;
    /**
     * Replaced with a fresh list on each non-empty response. An empty response leaves both this
     * field and AppData.billDetails as they were.
     */
    public List<BillDetail> billDetails;

    public BillRequestSender(Context context) {
        super(context);
    }

    public static BillRequestSender getInstance(Context context) {

        if (instance == null) {
            instance = new BillRequestSender(context);
        }
        return instance;

    }

    @Override
    protected void parse(String response) throws Exception {

        // Only the exact strings "null", "" and "[]" count as no answer. Any other body must be a
        // JSON object, or the JSONObject constructor throws.
        if (response.equals("null") || response.equals("") || response.equals("[]")) {
            listener.onResult("ELSE", "Server not Responding!");

        } else {

            billDetails = new ArrayList<>();

            // The body is a single object, not an array, so the list built here holds exactly one
            // BillDetail.
            JSONObject jsonobject = new JSONObject(response);

            BillDetail billDetail = new BillDetail();

            // Each getString throws JSONException if its key is absent, which aborts parse before
            // AppData.billDetails is replaced or the listener is called.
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

            // The listener's message is the status key. The message key read above is kept only
            // inside the BillDetail.
            listener.onResult("BILL", jsonobject.getString("status"));
        }

    }

    @Override
    protected String logTag() {
        return TAG;
    }

    public void postRequest(ResponseListener listener, String url, final Map<String, String> params) {
        send(listener, url, params);
    }

    /**
     * Alias for postRequest; both reach the same inherited send with unchanged arguments.
     */
    public void sendRequest(ResponseListener listener, String url, final Map<String, String> params) {
        postRequest(listener, url, params);
    }
}
