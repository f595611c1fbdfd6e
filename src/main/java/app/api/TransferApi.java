/*
 * Downloads fund transfer statement rows and maps each element to a TransferRecord with nine
 * string fields. request forwards to the inherited send. parse resets the items list, fills it
 * from the JSON array and assigns it to AppData.transferItems before notifying the listener, so
 * the new page is in place when the callback runs.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.data.AppData;
import app.listener.ResponseListener;
import app.network.ApiRequest;
import app.core.model.TransferRecord;
import app.session.SessionStore;

/**
 * Fund transfer statements (/fundtransferstatement, /fundtransferstatementdmr): a page of
 * [{name, username, paymentmode, paymentinfo, credit, debit, balance, tranid, timestamp}] into
 * AppData.transferItems, then ("DOWN", ...); an empty page gives ("ELSE", ...).
 */
public class TransferApi extends ApiRequest {
    public static final String TAG = TransferApi.class.getSimpleName();
    public static TransferApi instance = null;
    /**
     * Replaced on each parse; AppData.transferItems changes only on a non-empty answer.
     */
    public List<TransferRecord> items;

    public TransferApi(Context context) {
        super(context);
    }

    public static TransferApi getInstance(Context context) {
        if (instance == null) {
            instance = new TransferApi(context);
            new SessionStore(context);
        }
        return instance;
    }

    public void request(final ResponseListener listener, String url, Map<String, String> params) {
        send(listener, url, params);
    }

    @Override
    protected void parse(String response) throws Exception {
        items = new ArrayList<>();
        // A body of exactly "null", "" or "[]" reports ELSE. A "[ ]" with a space parses to no
        // rows and reports DOWN with an empty list.
        if (response.equals("null") || response.equals("") || response.equals("[]")) {
            listener.onResult("ELSE", "No Record Found!");
        } else {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TransferRecord item = new TransferRecord();
                // JSON keys and setter names differ here: paymentmode, paymentinfo, tranid and
                // timestamp go to setMode, setInfo, setTxnId and setTime.
                item.setName(jsonObject.getString("name"));
                item.setUsername(jsonObject.getString("username"));
                item.setMode(jsonObject.getString("paymentmode"));
                item.setInfo(jsonObject.getString("paymentinfo"));
                item.setCredit(jsonObject.getString("credit"));
                item.setDebit(jsonObject.getString("debit"));
                item.setBalance(jsonObject.getString("balance"));
                item.setTxnId(jsonObject.getString("tranid"));
                item.setTime(jsonObject.getString("timestamp"));
                items.add(item);
            }
            // Assigned only once the whole array has parsed, so a row with a missing key leaves
            // the previous list in place.
            AppData.transferItems = items;
            listener.onResult("DOWN", "Load");
        }
    }
}
