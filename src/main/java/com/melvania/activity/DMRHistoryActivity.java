/*
 * Adds number and status filters to the shared date-range statement flow for DMR transactions.
 * setUpFilters wires the number input and the status spinner. refresh and search store mn and
 * status, then call the inherited fetchRecords. putFilters copies those stored values, not the
 * live inputs, into the parameters that request sends to the DMR transactions URL. The adapter
 * over AppData.historyItems is built from the current input and spinner.
 */
package com.melvania.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;

import adapter.TransactionHistoryAdapter;
import app.api.TransactionListApi;
import app.core.data.AppData;
import app.main.model.Transaction;
import config.AppConfig;

import java.util.Map;

/**
 * DMR (money transfer) history between two dates, by number and status, from /transactionsdmr.
 */
public class DMRHistoryActivity extends StatementActivity {
    public static final String TAG = DMRHistoryActivity.class.getSimpleName();

    public EditText numberInput;
    public Spinner statusSpinner;
    /**
     * Follows the spinner selection. It starts as ALL, which putFilters sends as an empty status.
     */
    public String statusFilter = "ALL";
    public String mn = "", status = "";
    public TransactionHistoryAdapter historyAdapter;

    @Override
    public String title() {
        return getString(R.string.title_nav_dmr_history);
    }

    @Override
    public int layout() {
        return R.layout.activity_dmrhistory;
    }

    @Override
    public String loadedTag() {
        return "HISTORY";
    }

    @Override
    public String logTag() {
        return TAG;
    }

    @Override
    public void setUpFilters() {
        numberInput = (EditText) findViewById(R.id.inputnumber);
        statusSpinner = (Spinner) findViewById(R.id.status);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                statusFilter = statusSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Sets a flag in the shared AppConfig, which outlives this screen.
        AppConfig.enabledFlag = true;
    }

    public final void search(String mn, String status) {
        this.mn = mn;
        this.status = status;
        fetchRecords();
    }

    @Override
    public void refresh() {
        // Uses the trimmed number and the last spinner choice. A new choice takes effect only on
        // the next refresh.
        search(numberInput.getText().toString().trim(), statusFilter);
    }

    @Override
    public void putFilters(Map<String, String> params) {
        params.put(AppConfig.mnKey, mn);
        // ALL and an empty status both send an empty value.
        params.put(AppConfig.statusKey, status.equals("ALL") ? "" : status);
    }

    @Override
    public void request(Map<String, String> params) {
        TransactionListApi.getInstance(this).requestTransactions(this, AppConfig.transactionsDmrUrl, params);
    }

    @Override
    public RecyclerView.Adapter<?> createAdapter(String dt1, String dt2) {
        // Reads the live input and spinner, so these values can differ from the mn and status last
        // sent if the user changed them after searching.
        historyAdapter = new TransactionHistoryAdapter(this, AppData.historyItems, this, dt1, dt2,
                numberInput.getText().toString().trim(), statusFilter);
        return historyAdapter;
    }

    @Override
    public void filter(String text) {
        if (historyAdapter != null) historyAdapter.filterItems(text);
    }

    // A complaint was registered: reload the history of the chosen dates
    @Override
    public void onTransaction(Transaction transaction) {
        // Sends an empty number and status. The visible input and spinner are left unchanged.
        search("", "");
    }
}
