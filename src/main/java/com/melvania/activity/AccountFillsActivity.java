/*
 * Supplies the account-fills details to the shared StatementActivity flow: the title, the PAYMENT
 * tag for a loaded reply, the loader and URL for the request, and an adapter over
 * AppData.accountFills.
 */
package com.melvania.activity;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AccountFillsAdapter;
import app.api.AccountFillsLoader;
import app.core.data.AppData;
import config.AppConfig;

import java.util.Map;

/**
 * Main wallet statement (account fills) between two dates, from /mystatementnew.
 */
public class AccountFillsActivity extends StatementActivity {
    public AccountFillsAdapter adapter;

    @Override
    public String title() {
        return AppConfig.accountFillsTitle;
    }

    @Override
    public String loadedTag() {
        return "PAYMENT";
    }

    @Override
    public void request(Map<String, String> params) {
        AccountFillsLoader.getInstance(getApplicationContext()).postRequest(this, AppConfig.myStatementUrl, params);
    }

    @Override
    public RecyclerView.Adapter<?> createAdapter(String dt1, String dt2) {
        adapter = new AccountFillsAdapter(this, AppData.accountFills, dt1, dt2);
        // The adapter gets the same statement URL that the request used.
        adapter.statementUrl = AppConfig.myStatementUrl;
        return adapter;
    }

    @Override
    public void filter(String text) {
        // Does nothing until createAdapter has run.
        if (adapter != null) adapter.filter(text);
    }
}
