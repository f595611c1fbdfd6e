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

import b.a.k.AppCompatActivity;
import b.k.a.Fragment;
import b.k.a.FragmentManager;
import b.k.a.FragmentPagerAdapter;

import com.melvania.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import d.d.a.a_2;
import app.listener.ActionCallback;
import app.listener.ResponseListener;
import app.model.ApiResponse;
import d.i.a.b.ImageLoader;
import d.i.a.b.ImageLoaderConfiguration;

import app.api.AppConfigFetcher;
import app.api.OperatorListHandler;
import app.payment.HomeFragment;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;
import l.c_2;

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
   
    public static long lastBackPressTime = 0;
    public FloatingActionButton fab;
    public TextView nameText, noText, balanceText, dmrBalanceText;
    public SessionStore user;
    public Toolbar toolbar;
    public ViewPager viewPager;

    public final void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(d());

        // Add Fragments one by one
        adapter.addFragment(new HomeFragment(), "Home");
        

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onUserDataLoaded(SessionStore sessionUser, ApiResponse response, String resp, String code) {
        if (sessionUser != null) {
            if (sessionUser.isDmrEnabled().equals("true")) {
                balanceText.setVisibility(View.VISIBLE);
                dmrBalanceText.setVisibility(View.VISIBLE);
                balanceText.setText(AppConfig.BALANCE_LABEL + AppConfig.AMOUNT_PREFIX + Double.valueOf(sessionUser.getBalance()).toString());
                dmrBalanceText.setText(AppConfig.DMR_BALANCE_LABEL + AppConfig.AMOUNT_PREFIX + Double.valueOf(sessionUser.getDmrBalance()).toString());
            } else {
                balanceText.setText(AppConfig.BALANCE_LABEL + AppConfig.AMOUNT_PREFIX + Double.valueOf(sessionUser.getBalance()).toString());
                dmrBalanceText.setVisibility(View.GONE);

            }

            nameText.setText(sessionUser.getFirstName() + " " + sessionUser.getLastName());
            noText.setText(sessionUser.getNumber());

        } else {

            if (user.isDmrEnabled().equals("true")) {
                balanceText.setVisibility(View.VISIBLE);
                dmrBalanceText.setVisibility(View.VISIBLE);
                balanceText.setText(AppConfig.BALANCE_LABEL + AppConfig.AMOUNT_PREFIX + Double.valueOf(user.getBalance()).toString());
                dmrBalanceText.setText(AppConfig.DMR_BALANCE_LABEL + AppConfig.AMOUNT_PREFIX + Double.valueOf(user.getDmrBalance()).toString());
            } else {
                balanceText.setText(AppConfig.BALANCE_LABEL + AppConfig.AMOUNT_PREFIX + Double.valueOf(user.getBalance()).toString());
                dmrBalanceText.setVisibility(View.GONE);

            }
            nameText.setText(user.getFirstName() + " " + user.getLastName());
            noText.setText(user.getNumber());
        }
        ImageLoader imageLoader = ImageLoader.e();
        if (!imageLoader.d()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    @Override
    public void onApiResponse(String result, String message) {
        try {
            hideProgress();

            if (result.equals("OP")){
                AppConfig.needsRefresh = false;
                fab.setVisibility(View.GONE);
                startActivity(getIntent());
                finish();
            }else {


            c_2 dialog = new c_2(context, 3);
            dialog.d(getString(R.string.oops));
            dialog.c(getString(R.string.network_conn));
            dialog.show();

            coordinatorLayout.setBackgroundResource(R.drawable.no_internet);
            fab.setVisibility(View.VISIBLE);


                
            }

        } catch (Exception e) {
            a_2.a(TAG);
            a_2.a(e);
            e.printStackTrace();
        }
    }

    /**
     * Tab Pager Adapter
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment c(int position) {
            return fragments.get(position);
        }


        @Override
        public int a() {
            return fragments.size();
        }

        @Override
        public CharSequence a(int position) {

            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }

    public void fetchBalance() {
        try {
            if (NetworkUtils.ConnectivityChecker.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage("Please wait Loading.....");
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.KEY_USER_ID, user.getUserId());
                params.put(AppConfig.KEY_SOURCE, AppConfig.SOURCE_VALUE);

                OperatorListHandler
                        .getInstance(getApplicationContext())
                        .request(responseListener, AppConfig.OPERATOR_URL, params);

            } else {
                c_2 dialog = new c_2(context, 3);
                dialog.d(getString(R.string.oops));
                dialog.c(getString(R.string.network_conn));
                dialog.show();
            }

        } catch (Exception e) {
            a_2.a(TAG);
            a_2.a(e);
            e.printStackTrace();
        }
    }

    public final void hideProgress() {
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
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();


        } else {

            Snackbar.make(coordinatorLayout, getString(R.string.exit), Snackbar.LENGTH_LONG).k();
        }
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_view_icon_text_tabs);
        context = this;
        AppConfig.currentContext = context;
        //Initialize Classes
        responseListener = this;
        activityListener = this;
        AppConfig.actionCallback = activityListener;
        user = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        //Refer Views
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        fab = (FloatingActionButton) findViewById(R.id.fab);


        nameText = (TextView) findViewById(R.id.name);
        nameText.setText(user.getFirstName() + " " + user.getLastName());
        noText = (TextView) findViewById(R.id.no);

        noText.setText(user.getNumber());


        LinearLayout balDmrLayout = (LinearLayout) findViewById(R.id.bal_dmr_layout);
        balanceText = (TextView) findViewById(R.id.bal);
        dmrBalanceText = (TextView) findViewById(R.id.dmr_bal);


        if (user.isDmrEnabled().equals("true")) {
            balanceText.setVisibility(View.VISIBLE);
            dmrBalanceText.setVisibility(View.VISIBLE);
            balanceText.setText(AppConfig.BALANCE_LABEL + AppConfig.AMOUNT_PREFIX + Double.valueOf(user.getBalance()).toString());
            dmrBalanceText.setText(AppConfig.DMR_BALANCE_LABEL + AppConfig.AMOUNT_PREFIX + Double.valueOf(user.getDmrBalance()).toString());
        } else {
            balanceText.setText(AppConfig.BALANCE_LABEL + AppConfig.AMOUNT_PREFIX + Double.valueOf(user.getBalance()).toString());
            dmrBalanceText.setVisibility(View.GONE);
        }


        //Tool bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        try {
            if (AppConfig.needsRefresh) {
                fetchBalance();
            } else {
                loadHomeData();
                // Initializing ViewPager
                viewPager = (ViewPager) findViewById(R.id.viewpager);
                setupViewPager(viewPager);
            }

        } catch (Exception e) {
            a_2.a(TAG);
            a_2.a(e);
            e.printStackTrace();
        }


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
                params.put(AppConfig.KEY_SOURCE, AppConfig.SOURCE_VALUE);


                AppConfigFetcher
                        .getInstance(context)
                        .request(responseListener, AppConfig.CONFIG_URL, params);


            } else {
                c_2 dialog = new c_2(context, 3);
                dialog.d(getString(R.string.oops));
                dialog.c(getString(R.string.network_conn));
                dialog.show();

            }


        } catch (Exception e) {
            a_2.a(TAG);
            a_2.a(e);
            e.printStackTrace();
        }

    }


}
