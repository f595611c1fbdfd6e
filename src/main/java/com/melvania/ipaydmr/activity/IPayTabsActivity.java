/*
 * Shows the current sender's header and three tabs, then refreshes both from the network. onCreate
 * fills the header from SessionStore, builds the pager and calls reload. The remitter-details
 * reply reaches onResult as TXN, which redraws the header and requests the history. A history
 * reply of IPAYH0 or IPAYH1 then rebuilds the pager. onAction, called through ActionCallback, only
 * redraws the header.
 */
package com.melvania.ipaydmr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.plans.adapters.PlanPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.melvania.R;

import app.beneficiary.network.RemitterDetailsRequest;
import app.beneficiary.network.TransactionHistoryRequest;
import app.beneficiary.ui.AddBeneficiaryFragment;
import app.beneficiary.ui.BeneficiaryListFragment;
import app.beneficiary.ui.IpayBeneficiaryFragment;
import app.core.model.ApiResponse;
import app.listener.ActionCallback;
import app.listener.ResponseListener;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;
import crash.report.ErrorLogger;
import dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * iPay home: the sender's header (name, limits, KYC) over the tabs beneficiaries, add
 * beneficiary and transfer history. Reloads the sender and its history when it opens.
 */
public class IPayTabsActivity extends AppCompatActivity implements ResponseListener, ActionCallback {

    public static final String TAG = IPayTabsActivity.class.getSimpleName();

    static {
        // Lets AppCompat inflate vector drawables from resources; it runs in a static block, so it
        // holds before any view of this class is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public Context context;
    public SessionStore userSession;
    public ResponseListener responseListener;
    /**
     * Header views, filled only by showSender.
     */
    public TextView senderNameView, totalView, consumedView, remainingView, kycView;

    /**
     * Each call makes three new fragments and a new adapter, replacing the pages shown; both lists
     * are filled in the same order, so page i gets title i.
     */
    public final void setupViewPager(ViewPager viewPager) {
        List<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        fragments.add(new BeneficiaryListFragment());
        titles.add(getString(R.string.icon_BenList));
        fragments.add(new AddBeneficiaryFragment());
        titles.add(getString(R.string.add_ben));
        fragments.add(new IpayBeneficiaryFragment());
        titles.add(getString(R.string.imps_trans));
        viewPager.setAdapter(new PlanPagerAdapter(this, getSupportFragmentManager(), fragments, titles));
    }

    /** Shows the sender's name, limits and KYC state as the session holds them. */
    public final void showSender() {
        // Both limits are stored as text; a null or non-numeric value throws here, and onCreate's
        // try catches that. The total is their sum: consumed "2500" and remaining "22500" show
        // 2500.0, 22500.0 and a total of 25000.0, since a double is appended.
        double consumed = Double.parseDouble(userSession.getIpayConsumedLimit());
        double remaining = Double.parseDouble(userSession.getIpayRemainingLimit());
        senderNameView.setText(userSession.getIpayName() + " ( " + userSession.getIpayCustomer() + " )");
        totalView.setText(AppConfig.totalLimitLabel + (consumed + remaining));
        consumedView.setText(AppConfig.consumedLabel + consumed);
        remainingView.setText(AppConfig.remainingLabel + remaining);
        // KYC status "1" hides the notice; otherwise its text depends on whether documents are
        // "REQUIRED", and only that case makes the notice open the KYC screen.
        if (userSession.getIpayKycStatus().equals("1")) {
            kycView.setVisibility(View.GONE);
        } else if (userSession.getIpayKycDocs().equals("REQUIRED")) {
            kycView.setText(AppConfig.kycLimitMessage);
        } else {
            kycView.setText(AppConfig.kycPendingMessage);
        }
    }

    @Override
    public void onAction(SessionStore session, ApiResponse response, String status, String message) {
        showSender();
    }

    @Override
    public void onResult(String code, String message) {
        try {
            // TXN comes from the remitter-details reply: the header is redrawn, then the history
            // is requested, so the two calls run one after the other.
            if (code.equals("TXN")) {
                showSender();
                loadHistory();
            } else if (code.equals("IPAYH0") || code.equals("IPAYH1")) {
                setupViewPager(viewPager);
            } else {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
    }

    /** Reloads the sender with its beneficiaries; its history follows, then the tabs are rebuilt. */
    public final void reload() {
        // Offline, nothing is sent and no message is shown.
        if (NetworkUtils.ConnectivityChecker.isConnected(context)) {
            Map<String, String> params = new HashMap<>();
            params.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
            params.put("mobile", userSession.getIpayCustomer());
            params.put(AppConfig.formatKey, AppConfig.jsonKey);
            RemitterDetailsRequest.getInstance(context).sendRequest(responseListener, AppConfig.ipayRemitterDetailsUrl, params);
        }
    }

    /**
     * Has no connectivity check: it is only called from onResult after a remitter-details reply
     * has come back.
     */
    public final void loadHistory() {
        Map<String, String> params = new HashMap<>();
        params.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
        params.put("remitter_id", userSession.getIpayId());
        params.put(AppConfig.formatKey, AppConfig.jsonKey);
        TransactionHistoryRequest.getInstance(context).sendRequest(responseListener, AppConfig.ipayHistoryUrl, params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipay_tabs);

        context = this;
        responseListener = this;
        userSession = new SessionStore(getApplicationContext());
        // Stores this activity in two static AppConfig fields, so code outside this class can
        // reach it.
        AppConfig.cachedLoader4 = this;
        AppConfig.cachedLoader5 = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.MONEY_TRANSFER_HOME));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        senderNameView = (TextView) findViewById(R.id.sendername);
        totalView = (TextView) findViewById(R.id.total);
        consumedView = (TextView) findViewById(R.id.consumed);
        remainingView = (TextView) findViewById(R.id.remaining);
        kycView = (TextView) findViewById(R.id.kyc);
        // The notice is clickable in every state but acts only when documents are "REQUIRED"; it
        // then opens IPayKycActivity and closes this screen.
        kycView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userSession.getIpayKycDocs().equals("REQUIRED")) {
                    startActivity(new Intent(context, IPayKycActivity.class));
                    finish();
                }
            }
        });

        try {
            // The header is drawn first from saved session values, before reload's reply arrives;
            // a parse failure here skips the rest of the block, pager included.
            showSender();
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setupViewPager(viewPager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // Linked after the adapter exists, so the tabs take its three titles.
            tabLayout.setupWithViewPager(viewPager);
            // Called last, once the views and the pager exist for onResult to update.
            reload();
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }
}
