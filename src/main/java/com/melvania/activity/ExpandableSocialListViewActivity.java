/*
 * Loads commission data and shows it in a two-level expandable list. onCreate prepares a progress
 * dialog that cannot be cancelled, then calls loadCommissions, which posts the API token to the
 * commission URL when the device is online. CommissionApi answers through onResult. On the COMM
 * task, onResult turns AppData.commissionList into group rows and child rows; for any other task
 * it shows the message in an alert. The groups and children lists grow together, so child list i
 * belongs to group i, as SimpleExpandableListAdapter expects.
 */
package com.melvania.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.melvania.R;

import app.api.CommissionApi;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.model.CommissionSlab;
import app.model.ProviderCommission;
import app.model.ProviderGroup;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The user's commission by provider type: each type expands to its providers and their slabs.
public class ExpandableSocialListViewActivity extends AppCompatActivity implements ResponseListener {

    public static final String TAG = ExpandableSocialListViewActivity.class.getSimpleName();
    public Context context;
    public Toolbar toolbar;
    public ProgressDialog progressDialog;
    public SessionStore userSession;
    public ExpandableListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission);
        context = this;
        userSession = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_commission));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView = (ExpandableListView) findViewById(R.id.commission_list);
        loadCommissions();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public final void loadCommissions() {
        try {
            // When offline, only a warning is shown. No request is sent and onResult is not
            // called.
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                progressDialog.show();
                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                parameters.put(AppConfig.formatKey, AppConfig.jsonKey);
                CommissionApi.getInstance(context).requestCommissions(this, AppConfig.commissionUrl, parameters);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            // Failures while building or sending the request are logged and swallowed, so the list
            // stays empty.
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Picks the percent or the flat format string and inserts the commission text unchanged. For
     * example, "2" with percent true is shown in the percent form.
     */
    public final String formatCommission(boolean percent, String commission) {
        return getString(percent ? R.string.commission_percent : R.string.commission_flat, commission);
    }

    @Override
    public void onResult(String task, String message) {
        // Closed first so that every outcome releases the screen.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (task.equals("COMM")) {
            List<Map<String, String>> groups = new ArrayList<>();
            List<List<Map<String, String>>> children = new ArrayList<>();
            for (ProviderGroup group : AppData.commissionList) {
                Map<String, String> groupRow = new HashMap<>();
                // The group title joins the provider type and its provider count through a format
                // resource.
                groupRow.put("name", getString(R.string.commission_group, group.getProviderType(), group.getProvidersCount()));
                groups.add(groupRow);
                List<Map<String, String>> providerRows = new ArrayList<>();
                // A group without a provider list still gets an empty child list, so groups and
                // children stay the same length.
                if (group.getProviders() != null) {
                    for (ProviderCommission provider : group.getProviders()) {
                        String detail = formatCommission(provider.isPercent(), provider.getCommission());
                        // For a slab provider, the single commission is replaced by one line per
                        // slab.
                        if (provider.isSlab()) {
                            // Reset here so that an empty slab list leaves a blank detail instead
                            // of the flat commission.
                            detail = "";
                            for (CommissionSlab slab : provider.getSlabs()) {
                                // A newline goes before every slab except the first. Slabs 0–100
                                // and 101–500 give two lines, each with its own percent or flat
                                // commission.
                                detail += (detail.isEmpty() ? "" : "\n") + getString(R.string.commission_slab, slab.getMin(), slab.getMax(),
                                        formatCommission(slab.isPercent(), slab.getCommission()));
                            }
                        }
                        Map<String, String> providerRow = new HashMap<>();
                        providerRow.put("name", provider.getProviderName());
                        providerRow.put("detail", detail);
                        providerRows.add(providerRow);
                    }
                }
                children.add(providerRows);
            }
            // Groups use the name key in a one-line item. Children use the name and detail keys in
            // the two-line item.
            listView.setAdapter(new SimpleExpandableListAdapter(context,
                    groups, android.R.layout.simple_expandable_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1},
                    children, android.R.layout.simple_list_item_2, new String[]{"name", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
        } else {
            // Any task other than COMM shows its message as received.
            SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
            dialog.setTitleText(getString(R.string.oops));
            dialog.setContentText(message);
            dialog.show();
        }
    }
}
