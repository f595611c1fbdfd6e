/*
 * Plugs the DMR fund-received statement into StatementActivity: the title, the DOWN loaded tag, a
 * FundTransferApiClient request to the DMR received URL, and a PaymentListAdapter over
 * AppData.paymentItems.
 */
package com.melvania.activity;

import androidx.recyclerview.widget.RecyclerView;

import adapter.PaymentListAdapter;
import app.api.FundTransferApiClient;
import app.core.data.AppData;
import config.AppConfig;

import java.util.Map;

/**
 * DMR wallet fund received statement between two dates, from /fundreceivedstatementdmr.
 */
public class DMRFundReceivedActivity extends StatementActivity {
    public PaymentListAdapter adapter;

    @Override
    public String title() {
        return AppConfig.dmrFundReceivedStatementTitle;
    }

    @Override
    public String loadedTag() {
        // Same loaded tag as FundTransferActivity.
        return "DOWN";
    }

    @Override
    public void request(Map<String, String> params) {
        FundTransferApiClient.getInstance(this).request(this, AppConfig.fundReceivedStatementDmrUrl, params);
    }

    @Override
    public RecyclerView.Adapter<?> createAdapter(String dt1, String dt2) {
        // The activity is passed twice, once as the context and once as the third adapter
        // argument.
        adapter = new PaymentListAdapter(this, AppData.paymentItems, this, dt1, dt2);
        return adapter;
    }

    @Override
    public void filter(String text) {
        // Does nothing until createAdapter has run.
        if (adapter != null) adapter.filter(text);
    }
}
