/*
 * Shows two tabs in a ViewPager under a toolbar: one tab holds a payment request form and the
 * other a list of all payment requests. onCreate builds the pager through setupViewPager, links
 * the TabLayout to it, and then replaces each tab's view in addCustomTabs. That order matters
 * because the tabs exist only after setupWithViewPager has read the adapter's pages. Any failure
 * during tab setup is logged to Crashlytics and leaves the tabs partly configured.
 */
package com.melvania.activity;

import androidx.fragment.app.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melvania.R;
import com.google.android.material.tabs.TabLayout;

import app.payment.PaymentRequestFragment;
import app.payment.PaymentRequestListFragment;
import app.session.SessionStore;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class PaymentRequestActivity extends AppCompatActivity {

    public static final String TAG = PaymentRequestActivity.class.getSimpleName();
    public Context context;
    public Toolbar toolbar;


    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_and_list_tabs);
        context = this;
        SessionStore session = new SessionStore(getApplicationContext());
        // Created not cancelable, so once shown it cannot be dismissed by the user.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        CoordinatorLayout coordinatorlayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.payment_request));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the default back behaviour, which finishes this activity.
                onBackPressed();
            }
        });

        //Tabs
        try {
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setupViewPager(viewPager);

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // Creates one tab per adapter page with the adapter's titles; these tabs are what
            // addCustomTabs then decorates.
            tabLayout.setupWithViewPager(viewPager);
            addCustomTabs();
        } catch (Exception ex) {
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }


    }

    public final void setupViewPager(ViewPager viewPager) {
        // Page order is fixed here: index 0 is the request form and index 1 is the list.
        // addCustomTabs relies on exactly these two indexes.
        PaymentRequestActivity.TabPagerAdapter adapter = new PaymentRequestActivity.TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PaymentRequestFragment(), "Payment Request");
        adapter.addFragment(new PaymentRequestListFragment(), "All Payment Request");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i of
     * each always describes the same page, and the page count comes from the fragments list.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> fragmentTitles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance that was added, rather than creating a new fragment per call.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }
    }

    // Sets a custom view on each of the two tabs
    public final void addCustomTabs() {
        // Inflated with no parent, so the layout's root must be a TextView for this cast to
        // succeed. A failure here is caught by the try block in onCreate.
        TextView tabPaymentView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabPaymentView.setText(getApplicationContext().getResources().getString(R.string.icon_payment));
        tabPaymentView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_request, 0, 0);
        // getTabAt returns null if the pager has fewer pages than this index, which would throw
        // and be caught in onCreate.
        tabLayout.getTabAt(0).setCustomView(tabPaymentView);

        TextView tabPaymentList = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabPaymentList.setText(getApplicationContext().getResources().getString(R.string.icon_allrequest));
        tabPaymentList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_benlist, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabPaymentList);
    }
}
