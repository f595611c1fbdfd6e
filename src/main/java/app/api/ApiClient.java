/*
 * Fetches a page of recharge history and turns it into Transaction objects held in the shared
 * AppData store. A caller gets the shared instance from getInstance and calls request, which
 * forwards to the inherited send. The override parse(String) receives the server text. It either
 * reports an empty result or converts each array element with the static parse(JSONObject), hands
 * the finished list to store, and then notifies the listener. store is the only step a subclass
 * changes: TransactionListApi overrides it to write a different AppData list with the same
 * parsing.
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
import app.main.model.Transaction;
import app.session.SessionStore;

/**
 * Recharge history (/transactions): a page of [{reqid, timestamp, status, balance, deduction, summary, action}]
 * into AppData.historyList, then ("HISTORY", ...); an empty page gives ("ELSE", ...).
 */
public class ApiClient extends ApiRequest {
    public static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Cached on the first getInstance call. TransactionListApi declares its own instance field, so
     * the two classes cache separate objects.
     */
    public static ApiClient instance = null;
    /**
     * Rebuilt at the start of every parse, so after an empty response it holds an empty list
     * rather than the previous page.
     */
    public List<Transaction> transactions;

    public ApiClient(Context context) {
        super(context);
    }

    public static ApiClient getInstance(Context context) {
        // Later calls return the cached object and ignore their context argument.
        if (instance == null) {
            instance = new ApiClient(context);
            new SessionStore(context);
        }
        return instance;
    }

    /** Where the loaded page goes: AppData.historyList here. */
    protected void store(List<Transaction> transactions) {
        AppData.historyList = transactions;
    }

    public void request(final ResponseListener listener, String url, Map<String, String> params) {
        send(listener, url, params);
    }

    @Override
    protected void parse(String response) throws Exception {
        transactions = new ArrayList<>();
        // Only these three exact strings count as empty. A body such as "[ ]" parses to a
        // zero-length array and takes the else branch, which stores an empty list and reports
        // HISTORY.
        if (response.equals("null") || response.equals("") || response.equals("[]")) {
            listener.onResult("ELSE", "No Record Found!");
        } else {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // This call resolves to the static parse(JSONObject) overload by argument type. A
                // missing key there throws JSONException out of this method before store or the
                // listener is reached, so a partly read page is never stored.
                transactions.add(parse(jsonArray.getJSONObject(i)));
            }
            // Storing before notifying lets the listener read the new list from AppData as soon as
            // it is called.
            store(transactions);
            listener.onResult("HISTORY", "History Load");
        }
    }

    /** One history row, as the history adapters read it. */
    public static Transaction parse(JSONObject jsonObject) throws Exception {
        Transaction transaction = new Transaction();
        transaction.setTransactionId(jsonObject.getString("reqid"));
        transaction.setDateTime(jsonObject.getString("timestamp"));
        transaction.setStatus(jsonObject.getString("status"));
        transaction.setBalance(jsonObject.getString("balance"));
        transaction.setDeductionAmount(jsonObject.getString("deduction"));
        transaction.setSummary(jsonObject.getString("summary"));
        transaction.setActionLabel(jsonObject.getString("action"));
        return transaction;
    }
}
