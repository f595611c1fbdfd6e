/*
 * Reuses ApiClient's request and its parsing of history pages. Only two things change: where the
 * result is stored and which tag is logged. requestTransactions forwards to the inherited request,
 * and the inherited parse builds the Transaction list. The store override below then writes that
 * list to a separate AppData field, so the recharge history list is left untouched.
 */
package app.api;

import android.content.Context;

import java.util.List;
import java.util.Map;

import app.core.data.AppData;
import app.listener.ResponseListener;
import app.main.model.Transaction;
import app.session.SessionStore;

/**
 * DMR history (/transactionsdmr): a page of [{reqid, timestamp, status, balance, deduction, summary, action}]
 * into AppData.historyItems, then ("HISTORY", ...); an empty page gives ("ELSE", ...).
 */
public class TransactionListApi extends ApiClient {
    public static final String TAG = TransactionListApi.class.getSimpleName();
    /**
     * Hides ApiClient.instance. Each class keeps its own cached object, so getInstance here never
     * returns a plain ApiClient.
     */
    public static TransactionListApi instance = null;

    public TransactionListApi(Context context) {
        super(context);
    }

    public static TransactionListApi getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionListApi(context);
            new SessionStore(context);
        }
        return instance;
    }

    @Override
    protected void store(List<Transaction> transactions) {
        // ApiClient.parse calls this only for a non-empty page, after every row has been read.
        AppData.historyItems = transactions;
    }

    @Override
    protected String logTag() {
        return TAG;
    }

    public void requestTransactions(final ResponseListener listener, String url, Map<String, String> params) {
        request(listener, url, params);
    }
}
