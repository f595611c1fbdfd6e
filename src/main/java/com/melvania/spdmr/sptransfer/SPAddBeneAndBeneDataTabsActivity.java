/*
 * Shows a three-page tabbed screen made of a beneficiary list, a transaction history and an
 * add-beneficiary form, with the session's balance and limit in the header. onCreate asks for the
 * bank list and for the customer's beneficiaries, passing this activity as the ResponseListener,
 * and builds the pager and tab icons without waiting for replies. Each reply reaches onResult,
 * which closes the progress dialog; for code "0" it rebuilds the pager and icons, and for anything
 * else it shows an error dialog. setupViewPager must always run before addTabIcons, because the
 * icons attach to tabs that the pager creates.
 */
package com.melvania.spdmr.sptransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvania.R;
import com.google.android.material.tabs.TabLayout;

import config.AppConfig;
import app.session.SessionStore;
import app.payment.remote.BankListHandler;
import app.payment.remote.BeneficiaryListHandler;
import app.transfer.ui.AddBeneficiaryFragment;
import app.transfer.ui.AllBeneficiariesFragment;
import app.transfer.ui.TransactionHistoryFragment;
import config.NetworkUtils;
import com.crashlytics.android.Crashlytics;
import app.listener.ResponseListener;
import dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SPAddBeneAndBeneDataTabsActivity extends AppCompatActivity implements ResponseListener {

    public static final String TAG = SPAddBeneAndBeneDataTabsActivity.class.getSimpleName();

    static {
        // Runs once when the class loads and sets a process-wide AppCompat flag that lets vector
        // drawables be inflated from other drawable resources on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public ViewPager viewPager;

    public TabLayout tabLayout;

    public Context context;

    /**
     * Created non-cancelable in onCreate; only loadBeneficiaries shows it, and every onResult call
     * closes it.
     */
    public ProgressDialog progressDialog;

    public SessionStore userSession;

    /**
     * Always this activity; passed to both request handlers so that their replies come back to
     * onResult.
     */
    public ResponseListener responseListener;

    public TextView cardBalanceView, limitView;
    public ImageView backButton;

    /**
     * Each call builds a new adapter with fresh fragment instances. A TabLayout linked through
     * setupWithViewPager rebuilds its tabs when the adapter changes, which drops custom tab views,
     * so addTabIcons must follow every call.
     */
    public final void setupViewPager(ViewPager viewPager) {
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        adapter.addFragment(new AllBeneficiariesFragment(), "Beneficiaries");
        adapter.addFragment(new TransactionHistoryFragment(), "Transactions");
        // The order here fixes the tab indexes 0, 1 and 2 that addTabIcons relies on.
        adapter.addFragment(new AddBeneficiaryFragment(), "Add");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onResult(String response, String message) {
        try{
            // Dismiss progress dialog.
            dismissProgress();

            // A null response throws here and ends in the catch below, with the dialog already
            // closed. Replies from the two requests are not told apart: a "0" from either one
            // rebuilds the pager.
            if (response.equals("0")){
                setupViewPager(viewPager);
                addTabIcons();
            }else if (response.equals("ERROR")){
                // For "ERROR" the handler's own message is shown; any other code gets the generic
                // server text instead.
                MessageDialog dialog = new MessageDialog(context,3);
                dialog.setTitle(getString(R.string.oops));
                dialog.setMessage(message);
                dialog.show();
            }else {
                MessageDialog dialog = new MessageDialog(context,3);
                dialog.setTitle(getString(R.string.oops));
                dialog.setMessage(getString(R.string.server));
                dialog.show();
            }
        }catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void loadBeneficiaries(String customerNo){
        try{
            // Check for Network Connectivity.
            if (NetworkUtils.Companion.isOnline(this.getApplicationContext())) {
                // Display a progress dialog box.
                progressDialog.setMessage("Please wait Loading.....");
                // Only this request shows the dialog; fetchCardDetails does not. Because onResult
                // closes it for either reply, the first reply to arrive closes it.
                showProgress();
                // Build the request parameters.
                HashMap<String,String> data = new HashMap<>();
                data.put(AppConfig.apiTokenKey,userSession.getUserApiToken());
                // The value is the letter d followed by the current epoch milliseconds, so it
                // changes from one millisecond to the next.
                data.put(AppConfig.sessionKey,"d"+System.currentTimeMillis());
                data.put(AppConfig.numberKey,customerNo);
                data.put(AppConfig.formatKey,AppConfig.jsonKey);

                BeneficiaryListHandler beneficiaryListHandler = BeneficiaryListHandler.getInstance(this.getApplicationContext());
                beneficiaryListHandler.sendRequest(responseListener,AppConfig.spaisaGetBeneficiariesUrl,data);
            }else {
                // When offline, no request is sent and the progress dialog is never shown, so
                // onResult does not run for this call.
                MessageDialog dialog = new MessageDialog(context,3);
                dialog.setTitle(getString(R.string.oops));
                dialog.setMessage(getString(R.string.network_conn));
                dialog.show();
            }
        }catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void fetchCardDetails(){
        try {
            // Check for network connectivity
            if (NetworkUtils.Companion.isOnline(getApplicationContext())) {
                // Initialize request parameters map.
                Map<String, String> data = new HashMap<>();
                // Sends only the API token and the format, without a progress dialog; its reply
                // still goes through onResult.
                data.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                data.put(AppConfig.formatKey, AppConfig.jsonKey);
                BankListHandler handler = BankListHandler.getInstance(getApplicationContext());
                handler.sendRequest(responseListener,AppConfig.spaisaGetBanksUrl,data);
            }else {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitle(getString(R.string.oops));
                dialog.setMessage(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     *  Dismisses the progress dialog when it is open.
     */
    public final void dismissProgress() {
        // Both helpers check isShowing first, so dismissing a closed dialog or showing an open one
        // has no effect.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     *  Displays the progress dialog when it is closed.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    public final void addTabIcons() {
        // getTabAt returns null when there are fewer than three tabs, so this needs the three-page
        // adapter set and the TabLayout linked first; otherwise the NullPointerException goes to
        // the caller's catch.
        TextView textView = (TextView)LayoutInflater.from(SPAddBeneAndBeneDataTabsActivity.this).inflate(R.layout.custom_tab, null);
        textView.setText(getApplicationContext().getResources().getString(R.string.icon_BenList));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bene, 0, 0);
        tabLayout.getTabAt(0).setCustomView(textView);

        TextView textView2 = (TextView)LayoutInflater.from(SPAddBeneAndBeneDataTabsActivity.this).inflate(R.layout.custom_tab, null);
        textView2.setText(getApplicationContext().getResources().getString(R.string.imps_trans));
        textView2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_benlist, 0, 0);
        tabLayout.getTabAt(1).setCustomView(textView2);

        TextView textView3 = (TextView)LayoutInflater.from(SPAddBeneAndBeneDataTabsActivity.this).inflate(R.layout.custom_tab, null);
        textView3.setText(getApplicationContext().getResources().getString(R.string.add_ben));
        textView3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_addben, 0, 0);
        tabLayout.getTabAt(2).setCustomView(textView3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView, so the keyboard stays hidden when the
        // screen opens even if a field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spaddben_benlist_tabs);

        // context, responseListener, userSession and progressDialog must all be set before the
        // requests below, which use each of them.
        context = this;
        // Initialize response listener.
        responseListener = this;
        // Initialize userSession preferences.
        userSession = new SessionStore(getApplicationContext());
        // Initialize progress dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        cardBalanceView = (TextView) findViewById(R.id.card);
        // Double.valueOf(...).toString() always prints a decimal part: a balance of 200 shows as
        // 200.0, and 1234.5 stays 1234.5. This runs outside the try block below.
        cardBalanceView.setText(AppConfig.cardBalanceLabel + Double.valueOf(userSession.getBalance()).toString());
        limitView = (TextView) findViewById(R.id.limit);
        limitView.setText(AppConfig.transferLimitLabel + Double.valueOf(userSession.getRemitLimitAvailable()).toString());
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Requests go out before the pager exists, and the pager is built here without waiting, so
        // the tabs appear even when offline or when a request fails; a later "0" reply replaces
        // the adapter.
        try{
            // Request the bank list and the customer's beneficiaries.
            fetchCardDetails();
            loadBeneficiaries(userSession.getCustomer());
            // Find view for the viewPager.
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            // Set up viewPager with sections adapter.
            setupViewPager(viewPager);
            // Setup tabs
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // Linking creates one tab per adapter page with the titles from getPageTitle;
            // addTabIcons then replaces each tab's view.
            tabLayout.setupWithViewPager(viewPager);
            addTabIcons();
        }catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    // Class for instantiating tabs.
    public class TabsAdapter extends FragmentPagerAdapter{

        /**
         * fragments and titles are parallel lists kept the same length by addFragment, so one
         * position indexes both.
         */
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added earlier rather than creating one; FragmentPagerAdapter
            // calls this only when the FragmentManager does not already hold a fragment for that
            // position.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the list, so the pager shows exactly as many pages as
            // addFragment calls were made.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Appends to both lists together; the call order decides each page's position and tab
         * index.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
