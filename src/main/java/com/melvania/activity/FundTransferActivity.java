/*
 * Defines the main wallet fund transfer statement for StatementActivity. statementUrl is the
 * single source of the endpoint, so a subclass can override it and keep this request, adapter and
 * DOWN tag.
 */
package com.melvania.activity;

import androidx.recyclerview.widget.RecyclerView;

import adapter.TransferListAdapter;
import app.api.TransferApi;
import app.core.data.AppData;
import config.AppConfig;

import java.util.Map;

/**
 * Main wallet fund transfer statement (funds moved to and from the downline) between two dates,
 * from /fundtransferstatement.
 */
public class FundTransferActivity extends StatementActivity {
    public TransferListAdapter adapter;

    @Override
    public String title() {
        return AppConfig.fundTransferStatementTitle;
    }

    /**
     * Both request and createAdapter use this method, so the adapter always gets the URL the data
     * came from.
     */
    public String statementUrl() {
        return AppConfig.fundTransferStatementUrl;
    }

    @Override
    public String loadedTag() {
        return "DOWN";
    }

    @Override
    public void request(Map<String, String> params) {
        TransferApi.getInstance(this).request(this, statementUrl(), params);
    }

    @Override
    public RecyclerView.Adapter<?> createAdapter(String dt1, String dt2) {
        adapter = new TransferListAdapter(this, AppData.transferItems, this, dt1, dt2);
        adapter.statementUrl = statementUrl();
        return adapter;
    }

    @Override
    public void filter(String text) {
        // Does nothing until an adapter exists.
        if (adapter != null) adapter.filter(text);
    }
}
