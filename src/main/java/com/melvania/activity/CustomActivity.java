/*
 * Runs the home screen: a header with the session user's name, number and balances, a single-tab
 * pager, and a floating button that retries loading. On create it fills the header from
 * SessionStore, then reads the static AppConfig.needsRefresh flag. If the flag is set it posts the
 * operator request through fetchBalance; if not, it requests settings through loadHomeData and
 * builds the pager. Both requests report back to onResult with this activity as the
 * ResponseListener. An "OP" result clears the flag and relaunches the activity, so the new
 * instance takes the pager path. The activity also stores itself in AppConfig.progressDialogDmr as
 * an ActionCallback, and onAction redraws the header with a given or stored user.
 */
package com.melvania.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melvania.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import com.crashlytics.android.Crashlytics;
import app.listener.ActionCallback;
import app.listener.ResponseListener;
import app.core.model.ApiResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.api.AppConfigFetcher;
import app.api.OperatorListHandler;
import app.payment.HomeFragment;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomActivity extends AppCompatActivity implements ResponseListener, ActionCallback {
    public Context context;
    public static final String TAG = CustomActivity.class.getSimpleName();
    public ResponseListener responseListener;
    public ActionCallback activityListener;
    public ProgressDialog progressDialog;
    public CoordinatorLayout coordinatorLayout;
   
    /**
     * Static, so the time of the last back press outlives a single instance, including the one
     * relaunched by onResult; 0 means no press has been recorded yet.
     */
    public static long lastBackPressTime = 0;
    public FloatingActionButton fab;
    /**
     * Header views found in onCreate and rewritten by onAction whenever a new user or balance is
     * pushed in.
     */
    public TextView nameText, noText, balanceText, dmrBalanceText;
    public SessionStore user;
    public Toolbar toolbar;
    public ViewPager viewPager;

    /**
     * Builds a new adapter on each call and adds HomeFragment as its only page, titled "Home".
     * onCreate calls it only when no refresh is pending.
     */
    public final void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        // Add Fragments one by one
        adapter.addFragment(new HomeFragment(), "Home");
        

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onAction(SessionStore sessionUser, ApiResponse response, String resp, String code) {
        if (sessionUser != null) {
            // The DMR balance is shown only when the flag string is exactly "true". Balances pass
            // through Double, so a balance of 150 is shown as 150.0 after the prefixes.
            if (sessionUser.getDmrEnabled().equals("true")) {
                balanceText.setVisibility(View.VISIBLE);
                dmrBalanceText.setVisibility(View.VISIBLE);
                balanceText.setText(AppConfig.mainPrefix + AppConfig.rupeePrefix + Double.valueOf(sessionUser.getUserBalance()).toString());
                dmrBalanceText.setText(AppConfig.dmrPrefix + AppConfig.rupeePrefix + Double.valueOf(sessionUser.getDmrUserBalance()).toString());
            } else {
                balanceText.setText(AppConfig.mainPrefix + AppConfig.rupeePrefix + Double.valueOf(sessionUser.getUserBalance()).toString());
                // Only the DMR line is hidden here; the main balance line keeps whatever
                // visibility it already had.
                dmrBalanceText.setVisibility(View.GONE);

            }

            nameText.setText(sessionUser.getFirstName() + " " + sessionUser.getLastName());
            noText.setText(sessionUser.getUserName());

        } else {

            if (user.getDmrEnabled().equals("true")) {
                balanceText.setVisibility(View.VISIBLE);
                dmrBalanceText.setVisibility(View.VISIBLE);
                balanceText.setText(AppConfig.mainPrefix + AppConfig.rupeePrefix + Double.valueOf(user.getUserBalance()).toString());
                dmrBalanceText.setText(AppConfig.dmrPrefix + AppConfig.rupeePrefix + Double.valueOf(user.getDmrUserBalance()).toString());
            } else {
                balanceText.setText(AppConfig.mainPrefix + AppConfig.rupeePrefix + Double.valueOf(user.getUserBalance()).toString());
                dmrBalanceText.setVisibility(View.GONE);

            }
            nameText.setText(user.getFirstName() + " " + user.getLastName());
            noText.setText(user.getUserName());
        }
        // ImageLoader is a process-wide singleton, so init runs only when no earlier call has
        // initialised it.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    @Override
    public void onResult(String result, String message) {
        try {
            hideProgress();

            // needsRefresh must be cleared before the restart: the relaunched instance then skips
            // fetchBalance and goes to loadHomeData and the pager instead of posting again.
            if (result.equals("OP")){
                AppConfig.needsRefresh = false;
                fab.setVisibility(View.GONE);
                startActivity(getIntent());
                finish();
            }else {


            // Any result other than "OP" shows the network error, swaps in the no-internet
            // background and reveals the button, whose click calls fetchBalance again.
            SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
            dialog.setTitleText(getString(R.string.oops));
            dialog.setContentText(getString(R.string.network_conn));
            dialog.show();

            coordinatorLayout.setBackgroundResource(R.drawable.no_internet);
            fab.setVisibility(View.VISIBLE);


                
            }

        } catch (Exception e) {
            // Exceptions, such as a null result failing on equals, are logged to Crashlytics and
            // not rethrown.
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Tab Pager Adapter
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel lists: index i in each belongs to the same page.
         * addFragment keeps them aligned by always appending to both.
         */
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            // The page count comes from fragments alone, so titles must never be shorter than
            // fragments, or getPageTitle would fail.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }

    public void fetchBalance() {
        try {
            // Progress is shown and the request posted, with the API token and format, only when a
            // network is available. The reply reaches onResult, which hides the progress. When
            // offline, only the error dialog appears and progress is never started.
            if (NetworkUtils.ConnectivityChecker.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage("Please wait Loading.....");
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, user.getUserApiToken());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                OperatorListHandler
                        .getInstance(getApplicationContext())
                        .postRequest(responseListener, AppConfig.operatorsUrl, params);

            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public final void hideProgress() {
        // The isShowing checks make hideProgress and showProgress safe to call twice in a row
        // without dismissing or showing the dialog again.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public final void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The app exits only if the previous press came less than 2000 ms before. For example, a
        // press at 10000 ms after one at 8500 ms gives 8500 + 2000 > 10000, so the activity
        // closes; otherwise the exit hint is shown.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();


        } else {

            Snackbar.make(coordinatorLayout, getString(R.string.exit), Snackbar.LENGTH_LONG).show();
        }
        // Recorded on every press, so each hint starts a new 2000 ms window measured from that
        // press.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_view_icon_text_tabs);
        context = this;
        // Publishes this activity as the shared app context and, through the static
        // AppConfig.progressDialogDmr field, as an ActionCallback that leads to onAction.
        AppConfig.appContext = context;
        //Initialize Classes
        responseListener = this;
        activityListener = this;
        AppConfig.progressDialogDmr = activityListener;
        user = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it while a request runs; only hideProgress
        // closes it.
        progressDialog.setCancelable(false);

        //Refer Views
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        fab = (FloatingActionButton) findViewById(R.id.fab);


        nameText = (TextView) findViewById(R.id.name);
        nameText.setText(user.getFirstName() + " " + user.getLastName());
        noText = (TextView) findViewById(R.id.no);

        noText.setText(user.getUserName());


        LinearLayout balDmrLayout = (LinearLayout) findViewById(R.id.bal_dmr_layout);
        balanceText = (TextView) findViewById(R.id.bal);
        dmrBalanceText = (TextView) findViewById(R.id.dmr_bal);


        // Same header rules as onAction: both balance lines appear only when the DMR flag is
        // exactly "true".
        if (user.getDmrEnabled().equals("true")) {
            balanceText.setVisibility(View.VISIBLE);
            dmrBalanceText.setVisibility(View.VISIBLE);
            balanceText.setText(AppConfig.mainPrefix + AppConfig.rupeePrefix + Double.valueOf(user.getUserBalance()).toString());
            dmrBalanceText.setText(AppConfig.dmrPrefix + AppConfig.rupeePrefix + Double.valueOf(user.getDmrUserBalance()).toString());
        } else {
            balanceText.setText(AppConfig.mainPrefix + AppConfig.rupeePrefix + Double.valueOf(user.getUserBalance()).toString());
            dmrBalanceText.setVisibility(View.GONE);
        }


        //Tool bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        try {
            // needsRefresh decides the path: when set, only the operator request is posted and the
            // pager is not built in this instance; when clear, settings are requested and the
            // pager is built.
            if (AppConfig.needsRefresh) {
                fetchBalance();
            } else {
                loadHomeData();
                // Initializing ViewPager
                viewPager = (ViewPager) findViewById(R.id.viewpager);
                setupViewPager(viewPager);
            }

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }


        // The floating button, revealed by onResult on failure, retries through fetchBalance.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fetchBalance();
            }
        });
    }

    public final void loadHomeData() {

        try {
            if (NetworkUtils.ConnectivityChecker.isNetworkAvailable(context)) {

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.formatKey, AppConfig.jsonKey);


                AppConfigFetcher
                        .getInstance(context)
                        .sendRequest(responseListener, AppConfig.getSettingsUrl, params);


            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();

            }


        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }


}
