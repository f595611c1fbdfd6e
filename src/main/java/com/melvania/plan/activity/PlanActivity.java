/*
 * Shows plan listings for a number. The launching intent's extras decide which single plan type
 * goes into a spinner, and selecting that entry attaches the matching plan fragment into the
 * container. onCreate reads the extras, calls one of the three load methods to give the spinner a
 * one-entry list, then installs the selection listener. Android reports a spinner's initial
 * selection once it is laid out, so the fragment for that entry is attached without a tap. number,
 * circle and operatorId are copied from the extras into each fragment's arguments. planItems is
 * shared by the load methods and the listener, which reads the chosen entry by position.
 */
package com.melvania.plan.activity;

import androidx.fragment.app.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import config.AppConfig;
import app.plans.adapters.ImageSpinnerAdapter;
import app.plans.cache.PlanCache;
import app.core.plans.fragments.DthPlanFragment;
import app.core.plans.fragments.RofferPlanFragment;
import app.core.plans.fragments.SimplePlanFragment;
import app.plans.model.PlanItem;
import app.session.SessionStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.melvania.R;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class PlanActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used for the dialog, resources and the spinner adapter.
     */
    public Context context;

    /**
     * Entries backing the spinner. Each load method rebuilds it, and the selection listener reads
     * it by position, so it must match the adapter's items.
     */
    public ArrayList<PlanItem> planItems;

    /**
     * The Toolbar.
     */
    public Toolbar toolbar;
    public ProgressDialog progressDialog;

    /**
     * The Constant TAG.
     */
    public static final String TAG = PlanActivity.class.getSimpleName();


    public Spinner typeSpinner;
    /**
     * Filled from the intent extras under the AppConfig key read for each in onCreate, not by
     * field name; for example, number holds the opCodeKey extra. They stay empty when the intent
     * has no extras.
     */
    public String number = "", circle = "", operatorId = "",sourceType = "";
    /**
     * Starts as the launch category. The listener later overwrites it with the selected plan's
     * display name, so after the first selection it no longer holds the extras value.
     */
    public String category = "Mobile Plans";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        context = this;
        new SessionStore(getApplicationContext());

        progressDialog = new ProgressDialog(context);
        // The user cannot dismiss this dialog with back or an outside touch.
        progressDialog.setCancelable(false);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(context.getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        try {
            // Each extra is cast to String, so a missing key gives null. An exception anywhere in
            // this block is caught by the outer handler, and if it happens before the listener
            // line the spinner gets no listener.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                category = (String) extras.get(AppConfig.vendorTypeKey);
                number = (String) extras.get(AppConfig.opCodeKey);
                circle = (String) extras.get(AppConfig.opNameKey);
                operatorId =  (String) extras.get(AppConfig.inputNumberKey);
                sourceType =  (String) extras.get(AppConfig.simpleRofferKey);
            }
            typeSpinner = (Spinner) findViewById(R.id.Spinner_type);
            // For the mobile category, sourceType picks the list: simpleKey gives simple plans,
            // rofferKey gives roffer plans and any other value falls back to simple plans. DTH
            // gets the DTH list. Any other category builds no list, so the spinner has no adapter
            // and no fragment is attached.
            if (AppConfig.mobileKey2.equals(category)) {
                if (sourceType.equals(AppConfig.simpleKey)) {
                    loadSimplePlans();
                } else if (sourceType.equals(AppConfig.rofferKey)) {
                    loadRofferPlans();
                } else {
                     loadSimplePlans();
                }
            } else if(AppConfig.dthType.equals(category)) {
                loadDthPlans();
            }
            // Attached after the adapter is set, yet still called for position 0 once the spinner
            // is laid out.
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // Resolves the picked entry's display name and matches it against the same
                        // string resources the load methods used to build the entries.
                        category = planItems.get(position).getName();
                        FragmentTransaction ftTransaction;

                        if (category.equals(getResources().getString(R.string.plan_simple))) {
                            // Puts a fresh list in the shared plan cache before the fragment is
                            // attached, dropping records held from an earlier plan view.
                            PlanCache.dataPackRecords = new ArrayList<>();
                            Bundle bundle = new Bundle();
                            bundle.putString(AppConfig.opCodeKey, number);
                            bundle.putString(AppConfig.opNameKey, circle);

                            Fragment simpleFragment = SimplePlanFragment.newInstance();
                            simpleFragment.setArguments(bundle);
                            // Opens a transaction on the base activity's fragment manager.
                            ftTransaction = getSupportFragmentManager().beginTransaction();
                            // replace removes whatever fragment the container holds, so only one
                            // plan fragment is attached at a time.
                            ftTransaction.replace(R.id.container_mplan, simpleFragment);
                            ftTransaction.commit();
                        }
                        else if (category.equals(getResources().getString(R.string.plan_roffer))) {
                            PlanCache.dataPackRecords = new ArrayList<>();
                            Bundle bundle = new Bundle();
                            bundle.putString(AppConfig.opCodeKey, number);
                            bundle.putString(AppConfig.opNameKey, circle);
                            // Only the roffer fragment also receives operatorId under
                            // inputNumberKey.
                            bundle.putString(AppConfig.inputNumberKey, operatorId);
                            Fragment rofferFregment = RofferPlanFragment.newInstance();
                            rofferFregment.setArguments(bundle);
                            ftTransaction = getSupportFragmentManager().beginTransaction();
                            ftTransaction.replace(R.id.container_mplan, rofferFregment);
                            ftTransaction.commit();
                        }
                        else if (category.equals(getResources().getString(R.string.plan_dth))) {

                            // Unlike the two mobile branches, this branch leaves the plan cache as
                            // it is.
                            Bundle bundle = new Bundle();
                            bundle.putString(AppConfig.opCodeKey, number);
                            bundle.putString(AppConfig.opNameKey, circle);
                            Fragment dthPlanFragment = DthPlanFragment.newInstance();
                            dthPlanFragment.setArguments(bundle);
                            ftTransaction = getSupportFragmentManager().beginTransaction();
                            ftTransaction.replace(R.id.container_mplan, dthPlanFragment);
                            ftTransaction.commit();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Gives the spinner a one-entry list for simple plans. The entry's name is the string the
     * listener compares, so changing either resource lookup alone stops the fragment from being
     * attached.
     */
    public final void loadSimplePlans() {
        try {
            planItems = new ArrayList<PlanItem>();

            planItems.add(0, new PlanItem(getResources().getString(R.string.plan_simple), R.drawable.ic_finger_right_direction));
            ImageSpinnerAdapter step1Adapter = new ImageSpinnerAdapter(context, R.id.custome_txt, planItems, 0, 0, 0);
            typeSpinner.setAdapter(step1Adapter);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Same as loadSimplePlans but with the roffer entry, which leads the listener to attach
     * RofferPlanFragment.
     */
    public final void loadRofferPlans() {
        try {
            planItems = new ArrayList<PlanItem>();

            planItems.add(0, new PlanItem(getResources().getString(R.string.plan_roffer), R.drawable.ic_finger_right_direction));
            ImageSpinnerAdapter step1Adapter = new ImageSpinnerAdapter(context, R.id.custome_txt, planItems, 0, 0, 0);
            typeSpinner.setAdapter(step1Adapter);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Same one-entry setup with the DTH name, which leads the listener to attach DthPlanFragment.
     */
    public final void loadDthPlans() {
        try {
            planItems = new ArrayList<PlanItem>();

            planItems.add(0, new PlanItem(getResources().getString(R.string.plan_dth), R.drawable.ic_finger_right_direction));
            ImageSpinnerAdapter step1Adapter = new ImageSpinnerAdapter(context, R.id.custome_txt, planItems, 0, 0, 0);
            typeSpinner.setAdapter(step1Adapter);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


}
