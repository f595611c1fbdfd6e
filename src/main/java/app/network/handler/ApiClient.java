/*
 * Turns replies to the customer and recipient calls into shared static data and a listener result.
 * A single static instance serves every caller. Each getInstance call gives it a SessionStore for
 * the new context, while the base request keeps the first context. Results reach the inherited
 * listener from parse or onErrorResponse.
 */
package app.network.handler;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.listener.ResponseListener;
import app.network.ApiRequest;
import app.session.SessionStore;
import app.data.holder.DataHolder;
import app.model.transfer.TransferDetails;
import app.model.transfer.TransferReceipt;
import com.app.rbldmr.model.RblDmrSettings;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Eko customer and recipient calls (GetCustomers, Verification, GetAllReceipents): keeps what the
 * reply's data holds (the customer and its limit, the recipients, the banks, the transfer settings)
 * and answers "0", or the reply's status with its message.
 */
public class ApiClient extends ApiRequest {

    public static ApiClient instance;

    public static final String LOG_TAG = "h";

    /**
     * Replaced on every getInstance call; parse saves the customer data through it.
     */
    public SessionStore sessionStore;


    public ApiClient(Context context) {
        super(context);
    }

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        instance.sessionStore = new SessionStore(context);

        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // Any Volley failure reaches the listener as "ERROR" with a fixed message; the error
        // itself is logged only when AppConfig.offlineMode is set.
        listener.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        if (AppConfig.offlineMode) Log.e(LOG_TAG, "onErrorResponse  :: " + error.toString());
    }


    @Override
    protected String logTag() {
        return LOG_TAG;
    }

    public void sendRequest(ResponseListener variable, String url, Map<String, String> params) {
        send(variable, url, params);
    }


    @Override
    protected void parse(String response) throws Exception {
        // A body of "null", an empty body or "[]" becomes "ELSE". Any other body must be a JSON
        // object holding status and message, or getString throws out of parse before the listener
        // is called.
        if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
            JSONObject jObj = new JSONObject(response);
            String status = jObj.getString("status");
            String message = jObj.getString("message");

            if (status.equals("0")) {
                // On status "0" the data object is required; each of the four sections below is
                // optional and is read only if its key exists.
                JSONObject data = jObj.getJSONObject("data");
                if (data.has("customer_id")) {
                    // customer_id marks a customer reply. The eight customer fields and
                    // available_limit must then all be present, since getString throws on a
                    // missing key.
                    sessionStore.saveCustomerSettings(data.getString("balance"), data.getString("name"), data.getString("state"),
                            data.getString("customer_id_type"), data.getString("customer_id"), data.getString("state_desc"),
                            data.getString("currency"), data.getString("mobile"));
                    sessionStore.setEkoLimit(data.getString("available_limit"));
                }
                if (data.has("recipient_list")) {
                    JSONArray jsonArray = data.getJSONArray("recipient_list");
                    // Each reply field goes into the setter on its line, so readers of
                    // DataHolder.banks find it under the property that setter names, e.g.
                    // recipient_name under date.
                    List<TransferDetails> recipients = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        TransferDetails recipient = new TransferDetails();
                        recipient.setId(jsonObject.getString("recipient_id"));
                        recipient.setDate(jsonObject.getString("recipient_name"));
                        recipient.setType(jsonObject.getString("recipient_mobile"));
                        recipient.setAmount(jsonObject.getString("account"));
                        recipient.setRecipient(jsonObject.getString("ifsc"));
                        recipient.setCurrency(jsonObject.getString("bank"));
                        recipient.setFee(jsonObject.getString("is_imps_scheduled"));
                        recipients.add(recipient);
                    }
                    // Replaces the shared list as a whole; a reply without recipient_list keeps
                    // the previous list, and an empty array stores an empty list.
                    DataHolder.banks = recipients;
                }
                if (data.has("bank_list")) {
                    JSONArray jsonArray = data.getJSONArray("bank_list");
                    List<TransferReceipt> banks = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        TransferReceipt bank = new TransferReceipt();
                        // name, ifsc and bank_id go into the reference, status and message of each
                        // entry that ends up in DataHolder.payees.
                        bank.setReference(jsonObject.getString("name"));
                        bank.setStatus(jsonObject.getString("ifsc"));
                        bank.setMessage(jsonObject.getString("bank_id"));
                        banks.add(bank);
                    }
                    DataHolder.payees = banks;
                }
                if (data.has("settings")) {
                    JSONObject jsonObject = data.getJSONObject("settings");
                    RblDmrSettings settings = new RblDmrSettings();
                    settings.setName(jsonObject.getString("name"));
                    settings.setMinAmt(jsonObject.getString("minamt"));
                    settings.setMaxAmt(jsonObject.getString("maxamt"));
                    settings.setDisplayMessage(jsonObject.getString("displaymessage"));
                    settings.setValidationMessage(jsonObject.getString("validationmessage"));
                    // Replaced only when the reply carries settings, like the two lists above.
                    DataHolder.session = settings;
                }
                // Sent only after every present section is stored, so the listener can read the
                // holders at once. An exception midway leaves the earlier sections stored and
                // sends nothing.
                listener.onResult("0", message);
            } else {
                // Other statuses pass through unchanged, and nothing is stored.
                listener.onResult(status, message);
            }


        } else {
            listener.onResult("ELSE", "Server not Responding!");
        }
    }
}
