/*
 * Shows a grid of operators for one service type and opens that type's payment screen when an
 * operator is tapped. onCreate reads a title and service type from the launching intent, calls
 * loadOperators to copy the matching enabled entries of the shared AppData.operatorFields list
 * into the operators field, and binds that list to the grid through ImageGridAdapter. The click
 * handler reads name, code and image of the tapped operator from the same list. It then picks a
 * target activity by comparing serviceType with AppConfig labels and passes the operator details
 * as extras. loadOperators must run before the adapter is built, because it assigns the list that
 * the adapter and the click handler read.
 */
package com.melvania.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.melvania.R;

import adapter.ImageGridAdapter;
import app.session.SessionStore;
import config.AppConfig;
import com.crashlytics.android.Crashlytics;
import app.core.model.OperatorItem;
import app.core.data.AppData;

import java.util.ArrayList;
import java.util.List;

public class OperatorsActivity extends AppCompatActivity implements OnClickListener {

    public static final String TAG = OperatorsActivity.class.getSimpleName();
    /**
     * Default title, kept only when the intent carries no extras at all. If extras exist but lack
     * the title key, bd.get returns null and the toolbar title is set to null.
     */
    public String title = "Operator";

    public Context context;
    public ImageGridAdapter adapter;
    public GridView gridView;
    public Toolbar toolbar;


    //activity parameter
    public String serviceType = "Recharge", prepaidType = "Prepaid";
    /**
     * Filled by loadOperators and read by the adapter, the click handler and the getters. Each
     * call to loadOperators assigns a new list, so an adapter built earlier still holds the old
     * list object.
     */
    public List<OperatorItem> operators;
    /**
     * operatorName, operatorCode and operatorId hold the last tapped operator. activeStatus is the
     * string each entry's enabled value must equal, so only entries whose enabled value is "true"
     * are listed.
     */
    public String operatorName = "", operatorCode = "", operatorId = "", activeStatus = "true";

    static {
        // Runs once when the class loads, before any instance inflates views, so AppCompat can
        // load vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without a custom transition; the toolbar's back icon also routes here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, since the grid has no text input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_operators);
        context = this;
        SessionStore session = new SessionStore(getApplicationContext());


        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Placeholder title from the default service type; it is replaced below once the intent
        // extras are read.
        toolbar.setTitle(serviceType);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //Grid View
        gridView = (GridView) findViewById(R.id.gridview);

        // Reading the extras, loading the operators and wiring the grid share one try block. An
        // exception is logged to Crashlytics, and the grid is left with whatever setup finished
        // before the failure, for example no adapter at all.
        try {
            Bundle bd = getIntent().getExtras();
            if (bd != null) {
                title = (String) bd.get(AppConfig.titleKey);
                // If this key is absent, serviceType becomes null. No entry can equal null, so
                // loadOperators then returns an empty list.
                serviceType = (String) bd.get(AppConfig.vendorTypeKey);
            }
            toolbar.setTitle(title);


            // Must run before the adapter is built, because it assigns the operators field; the
            // returned list is the same object, so the return value is not needed here.
            loadOperators(serviceType);
            adapter = new ImageGridAdapter(context, operators, prepaidType);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // The grid position indexes the same list the adapter received, so position 0
                    // is the first matching entry. The getters return "" instead of throwing when
                    // the position has no operator.
                    operatorName = getNameAt(position);
                    operatorCode = getCodeAt(position);
                    operatorId = getIdAt(position);

                    // Branches are tried in order and the first label equal to serviceType wins; a
                    // type matching none of them does nothing on tap. Prepaid, DTH, electricity
                    // and DTH connection open their own screens without a title extra. The other
                    // types all open RechargeBillActivity, and each passes its own title string
                    // resource.
                    if (serviceType.equals(AppConfig.prepaidLabel)) {
                        // The slide transition is applied right after startActivity, which is
                        // where Android expects overridePendingTransition so that it affects this
                        // launch.
                        Intent myIntent = new Intent(context, PrepaidActivity.class);
                        myIntent.putExtra(AppConfig.vendorTypeKey, serviceType);
                        myIntent.putExtra(AppConfig.opCodeKey, operatorCode);
                        // The image URL is read straight from the list, unlike the name and code,
                        // which go through the guarded getters.
                        myIntent.putExtra(AppConfig.opIconKey, operators.get(position).getImageUrl());
                        myIntent.putExtra(AppConfig.opNameKey, operatorName);
                        ((Activity) context).startActivity(myIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (serviceType.equals(AppConfig.dthLabel)) {
                        Intent myIntent = new Intent(context, DthActivity.class);
                        myIntent.putExtra(AppConfig.vendorTypeKey, serviceType);
                        myIntent.putExtra(AppConfig.opCodeKey, operatorCode);
                        myIntent.putExtra(AppConfig.opIconKey, operators.get(position).getImageUrl());
                        myIntent.putExtra(AppConfig.opNameKey, operatorName);
                        ((Activity) context).startActivity(myIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (serviceType.equals(AppConfig.dataCardLabel)) {
                        Intent myIntent = new Intent(context, RechargeBillActivity.class);
                        myIntent.putExtra(AppConfig.vendorTypeKey, serviceType);
                        myIntent.putExtra(AppConfig.opCodeKey, operatorCode);
                        myIntent.putExtra(AppConfig.opIconKey, operators.get(position).getImageUrl());
                        myIntent.putExtra(AppConfig.opNameKey, operatorName);
                        // This title string is what distinguishes the data card screen from the
                        // other RechargeBillActivity launches that share the same extras.
                        myIntent.putExtra(AppConfig.titleKey, context.getResources().getString(R.string.TITLE_DATACARD_HOME));
                        ((Activity) context).startActivity(myIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (serviceType.equals(AppConfig.broadbandLabel)) {
                        Intent myIntent = new Intent(context, RechargeBillActivity.class);
                        myIntent.putExtra(AppConfig.vendorTypeKey, serviceType);
                        myIntent.putExtra(AppConfig.opCodeKey, operatorCode);
                        myIntent.putExtra(AppConfig.opIconKey, operators.get(position).getImageUrl());
                        myIntent.putExtra(AppConfig.opNameKey, operatorName);
                        myIntent.putExtra(AppConfig.titleKey, context.getResources().getString(R.string.TITLE_BROADBAND_HOME));
                        ((Activity) context).startActivity(myIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (serviceType.equals(AppConfig.postpaidLabel)) {
                        Intent myIntent = new Intent(context, RechargeBillActivity.class);
                        myIntent.putExtra(AppConfig.vendorTypeKey, serviceType);
                        myIntent.putExtra(AppConfig.opCodeKey, operatorCode);
                        myIntent.putExtra(AppConfig.opIconKey, operators.get(position).getImageUrl());
                        myIntent.putExtra(AppConfig.opNameKey, operatorName);
                        myIntent.putExtra(AppConfig.titleKey, context.getResources().getString(R.string.TITLE_POSTPAID_HOME));
                        ((Activity) context).startActivity(myIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (serviceType.equals(AppConfig.landlineLabel)) {
                        Intent myIntent = new Intent(context, RechargeBillActivity.class);
                        myIntent.putExtra(AppConfig.vendorTypeKey, serviceType);
                        myIntent.putExtra(AppConfig.opCodeKey, operatorCode);
                        myIntent.putExtra(AppConfig.opIconKey, operators.get(position).getImageUrl());
                        myIntent.putExtra(AppConfig.opNameKey, operatorName);
                        myIntent.putExtra(AppConfig.titleKey, context.getResources().getString(R.string.TITLE_LANDLINE_HOME));
                        ((Activity) context).startActivity(myIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (serviceType.equals(AppConfig.electricityLabel)) {
                        Intent myIntent = new Intent(context, ElectricityActivity.class);
                        myIntent.putExtra(AppConfig.vendorTypeKey, serviceType);
                        myIntent.putExtra(AppConfig.opCodeKey, operatorCode);
                        myIntent.putExtra(AppConfig.opIconKey, operators.get(position).getImageUrl());
                        myIntent.putExtra(AppConfig.opNameKey, operatorName);
                        ((Activity) context).startActivity(myIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (serviceType.equals(AppConfig.gasLabel)) {
                        Intent myIntent = new Intent(context, RechargeBillActivity.class);
                        myIntent.putExtra(AppConfig.vendorTypeKey, serviceType);
                        myIntent.putExtra(AppConfig.opCodeKey, operatorCode);
                        myIntent.putExtra(AppConfig.opIconKey, operators.get(position).getImageUrl());
                        myIntent.putExtra(AppConfig.opNameKey, operatorName);
                        myIntent.putExtra(AppConfig.titleKey, context.getResources().getString(R.string.TITLE_GAS_HOME));
                        ((Activity) context).startActivity(myIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (serviceType.equals(AppConfig.waterBillLabel)) {
                        Intent myIntent = new Intent(context, RechargeBillActivity.class);
                        myIntent.putExtra(AppConfig.vendorTypeKey, serviceType);
                        myIntent.putExtra(AppConfig.opCodeKey, operatorCode);
                        myIntent.putExtra(AppConfig.opIconKey, operators.get(position).getImageUrl());
                        myIntent.putExtra(AppConfig.opNameKey, operatorName);
                        myIntent.putExtra(AppConfig.titleKey, context.getResources().getString(R.string.TITLE_WATER_HOME));
                        ((Activity) context).startActivity(myIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (serviceType.equals(AppConfig.insurancePaymentLabel)) {
                        Intent myIntent = new Intent(context, RechargeBillActivity.class);
                        myIntent.putExtra(AppConfig.vendorTypeKey, serviceType);
                        myIntent.putExtra(AppConfig.opCodeKey, operatorCode);
                        myIntent.putExtra(AppConfig.opIconKey, operators.get(position).getImageUrl());
                        myIntent.putExtra(AppConfig.opNameKey, operatorName);
                        myIntent.putExtra(AppConfig.titleKey, context.getResources().getString(R.string.TITLE_INSURANCE_HOME));
                        ((Activity) context).startActivity(myIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (serviceType.equals(AppConfig.dthConnectionLabel)) {
                        Intent myIntent = new Intent(context, DTHCActivity.class);
                        myIntent.putExtra(AppConfig.vendorTypeKey, serviceType);
                        myIntent.putExtra(AppConfig.opCodeKey, operatorCode);
                        myIntent.putExtra(AppConfig.opIconKey, operators.get(position).getImageUrl());
                        myIntent.putExtra(AppConfig.opNameKey, operatorName);
                        ((Activity) context).startActivity(myIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                }
            });

        } catch (Exception ex) {
            // Logs the class tag first, so the recorded exception can be traced to this screen.
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Walks AppData.operatorFields and copies each entry whose provider type equals serviceType
     * and whose enabled value equals activeStatus, keeping source order. For example, with entries
     * (Prepaid, "true"), (Prepaid, "false") and (DTH, "true") and serviceType "Prepaid", one item
     * results. A null or empty source yields an empty list. An exception part way through keeps
     * the items added before it.
     */
    public final List<OperatorItem> loadOperators(String serviceType) {
        // A fresh list on every call, so repeated loads never accumulate duplicates.
        operators = new ArrayList<>();
        try {
            if (AppData.operatorFields != null && AppData.operatorFields.size() > 0) {
                for (int i = 0; i < AppData.operatorFields.size(); i++) {
                    // Uses activeStatus rather than a literal, so entries whose enabled value is
                    // any string other than "true" are skipped.
                    if (AppData.operatorFields.get(i).getProviderType().equals(serviceType) && AppData.operatorFields.get(i).getEnabled().equals(activeStatus)) {
                        OperatorItem item = new OperatorItem();
                        item.setProviderCode(AppData.operatorFields.get(i).getOperatorCode());
                        // The provider SMS code is stored as the item's provider id, which getIdAt
                        // returns.
                        item.setProviderId(AppData.operatorFields.get(i).getProviderSmsCode());
                        item.setProviderIcon(AppData.operatorFields.get(i).getImageUrl());
                        item.setProviderName(AppData.operatorFields.get(i).getProviderName());
                        item.setIsEnable(AppData.operatorFields.get(i).getEnabled());
                        item.setProviderType(AppData.operatorFields.get(i).getProviderType());
                        operators.add(item);
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(exp);
        }
        return operators;
    }

    /**
     * Returns "" when the list is null or empty. An out-of-range position, such as 5 in a 3-item
     * list, throws inside the try and also yields "" after logging.
     */
    public final String getNameAt(int position) {
        try {
            return operators != null && operators.size() > 0 ? operators.get(position).getProviderName() : "";
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
            return "";
        }
    }

    /**
     * Same guards as getNameAt, returning the provider code, or "" on a missing list or bad
     * position.
     */
    public final String getCodeAt(int position) {
        try {
            return operators != null && operators.size() > 0 ? operators.get(position).getProviderCode() : "";
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
            return "";
        }
    }

    /**
     * Same guards as getNameAt, returning the provider id (the SMS code copied in loadOperators),
     * or "" on failure.
     */
    public final String getIdAt(int position) {
        try {
            return operators != null && operators.size() > 0 ? operators.get(position).getProviderId() : "";
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
            return "";
        }
    }
}
