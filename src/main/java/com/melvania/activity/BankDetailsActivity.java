/*
 * Shows bank account details in a two-line list. onCreate sets up a progress dialog and the list,
 * then calls loadBanks. When the device is online, loadBanks posts the API token to the banks URL
 * through BankListFetcher. The fetcher answers through onResult, which closes the progress dialog.
 * On the BANK task it builds the rows from AppData.bankList; for any other task it shows the
 * message in an alert.
 */
package com.melvania.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.melvania.R;

import app.api.BankListFetcher;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.session.SessionStore;
import com.app.model.BankAccount;
import config.AppConfig;
import config.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankDetailsActivity extends AppCompatActivity implements ResponseListener {

    public static final String TAG = BankDetailsActivity.class.getSimpleName();
    public Context context;
    public Toolbar toolbar;
    public ProgressDialog progressDialog;
    public SessionStore userSession;
    public ListView bankList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankdetails);
        context = this;
        userSession = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        // Not cancellable, so the user cannot dismiss it while the request runs; onResult is what
        // closes it.
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.bankDetailsTitle);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bankList = (ListView) findViewById(R.id.bank_list);
        loadBanks();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public final void loadBanks() {
        try {
            // When offline, only a warning is shown. No request is sent, so onResult never runs.
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                progressDialog.show();
                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                parameters.put(AppConfig.formatKey, AppConfig.jsonKey);
                BankListFetcher.getInstance(context).sendRequest(this, AppConfig.banksUrl, parameters);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            // Any exception while building or sending the request is logged with the screen tag
            // and swallowed, so the list stays empty.
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String task, String message) {
        // Checked first so that every outcome, success or failure, releases the screen.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (task.equals("BANK")) {
            List<Map<String, String>> rows = new ArrayList<>();
            // Each bank becomes one row: the bank name as the title and a four-line detail below
            // it.
            for (BankAccount bank : AppData.bankList) {
                Map<String, String> row = new HashMap<>();
                row.put("bank", bank.getBankName());
                // For example, account name A, number 123, branch B and IFSC X produce the lines
                // A, the number label followed by 123, B, and the IFSC label followed by X.
                row.put("account", bank.getAccountName() + "\n" + AppConfig.bankAccountNumberLabel + bank.getAccountNumber()
                        + "\n" + bank.getBranchName() + "\n" + AppConfig.bankIfscLabel + bank.getIfsc());
                rows.add(row);
            }
            // The keys bank and account map to text1 and text2 of the platform two-line item
            // layout.
            bankList.setAdapter(new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2,
                    new String[]{"bank", "account"}, new int[]{android.R.id.text1, android.R.id.text2}));
        } else {
            // Any task other than BANK shows its message exactly as received.
            SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
            dialog.setTitleText(getString(R.string.oops));
            dialog.setContentText(message);
            dialog.show();
        }
    }
}
