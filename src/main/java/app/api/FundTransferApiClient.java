/*
 * Downloads fund received statement rows and converts each array element into a FundTransferItem.
 * The three public entry points (request, sendStatusCheck and fetchFundTransfers) all forward the
 * same arguments to the inherited send, so only the URL decides which statement is fetched. parse
 * rebuilds the items list on each answer and fills it from the JSON array. Only for a non-empty
 * answer does it publish that one list under both AppData fields before calling the listener.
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
import app.core.model.FundTransferItem;
import app.session.SessionStore;

/**
 * Fund received statements (/fundreceivedstatement, /fundreceivedstatementdmr): a page of
 * [{paymentby, paymentmode, paymentinfo, credit, debit, balance, tranid, timestamp}] into
 * AppData.fundReceivedStatements (main screen) and AppData.paymentItems (DMR screen), then ("DOWN", ...);
 * an empty page gives ("ELSE", ...).
 */
public class FundTransferApiClient extends ApiRequest {
    public static final String TAG = FundTransferApiClient.class.getSimpleName();
    public static FundTransferApiClient instance = null;
    /**
     * A fresh list on every parse. After an empty answer it stays empty, while the AppData fields
     * keep their earlier contents.
     */
    public List<FundTransferItem> items;

    public FundTransferApiClient(Context context) {
        super(context);
    }

    public static FundTransferApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new FundTransferApiClient(context);
            new SessionStore(context);
        }
        return instance;
    }

    public void request(final ResponseListener listener, String url, Map<String, String> params) {
        send(listener, url, params);
    }

    /**
     * Same request as request; the name changes neither the URL, the parameters nor the parsing.
     */
    public void sendStatusCheck(final ResponseListener listener, String url, Map<String, String> params) {
        request(listener, url, params);
    }

    /**
     * Another pass-through to request with identical behaviour.
     */
    public void fetchFundTransfers(final ResponseListener listener, String url, Map<String, String> params) {
        request(listener, url, params);
    }

    @Override
    protected void parse(String response) throws Exception {
        items = new ArrayList<>();
        // Exact-match check. Whitespace around "[]" would instead parse as a zero-length array,
        // publish an empty list and report DOWN.
        if (response.equals("null") || response.equals("") || response.equals("[]")) {
            listener.onResult("ELSE", "No Record Found!");
        } else {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws if an element is not an object, and each getString throws
                // on a missing key. Either case stops parse before any AppData field changes.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                FundTransferItem item = new FundTransferItem();
                item.setPaymentBy(jsonObject.getString("paymentby"));
                item.setPaymentMode(jsonObject.getString("paymentmode"));
                item.setPaymentInfo(jsonObject.getString("paymentinfo"));
                item.setCredit(jsonObject.getString("credit"));
                item.setDebit(jsonObject.getString("debit"));
                item.setBalance(jsonObject.getString("balance"));
                item.setTxnId(jsonObject.getString("tranid"));
                item.setTimestamp(jsonObject.getString("timestamp"));
                items.add(item);
            }
            // Both fields receive the same list object, so a change made through one is visible
            // through the other.
            AppData.fundReceivedStatements = items;
            AppData.paymentItems = items;
            // Called after both assignments, so either reader of AppData sees the new rows when
            // the listener runs.
            listener.onResult("DOWN", "Load");
        }
    }
}
