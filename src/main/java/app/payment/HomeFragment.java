/*
 * Runs the home screen of a payment app: a scrolling notice, a banner slider, a grid of services,
 * sales targets and a summary of the last recharge, all read from SessionStore. onCreate must run
 * before onCreateView, because it creates the session that the view code reads and registers this
 * fragment in AppConfig.progressDialogExtra. BannerApi and LoginHandler both report back through
 * onResult, which branches on a status string. Status "899" builds the banners, "SUCCESS" redraws
 * the views from the session and notifies nextListener, and the other statuses redirect or show a
 * dialog. The refresh button and onAction start a new login through requestRecharge; that path
 * shows the loading indicator and blocks touches until onResult or the offline branch undoes both.
 */
package app.payment;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import bannerslider.views.BannerSlider;
import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.banners.DrawableBanner;
import ss.com.bannerslider.banners.RemoteBanner;
import ss.com.bannerslider.events.OnBannerClickListener;

import com.melvania.R;
import com.melvania.activity.LoadMoneyActivity;
import com.melvania.activity.LoginActivity;
import com.melvania.activity.OTPActivity;
import com.melvania.activity.OperatorsActivity;
import com.melvania.activity.ReportServicesActivity;
import com.melvania.ipaydmr.activity.MoneyIPayActivity;

import adapter.HomeGridAdapter;
import app.api.BannerApi;
import app.api.LoginHandler;
import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import app.core.data.AppData;
import app.listener.ActionCallback;
import app.listener.ResponseListener;
import app.core.model.ApiResponse;
import app.main.model.HomeMenuItem;
import app.session.SessionStore;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays three roles: click handler for the refresh and report views, ResponseListener for the
 * banner and login requests, and ActionCallback that outside code reaches through the static
 * AppConfig.progressDialogExtra.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
        ResponseListener, ActionCallback {

    /**
     * Inflated layout kept so that later network callbacks can find the loading indicator and the
     * tab container; it is only set once onCreateView has run.
     */
    public View rootView;
    public static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Always this fragment; it is passed to BannerApi and LoginHandler so that their results
     * arrive in onResult.
     */
    public ResponseListener homeListener;
    public TextView marqueeText;
    public TextView textBox;
    public GridView serviceGrid;
    public HomeGridAdapter serviceAdapter;
    public SessionStore session;

    /**
     * Set to this in onCreate and published through AppConfig.progressDialogExtra.
     */
    public ActionCallback actionListener;
    /**
     * Read once in onCreate from AppConfig.progressDialogDmr and possibly null; after a "SUCCESS"
     * result it is called with a null response.
     */
    public ActionCallback nextListener;
    public BannerSlider bannerSlider;
    public TextView saleTargetText;
    public TextView remainingTargetText;
    public TextView mobileNumberText;
    public TextView providerText;
    public TextView amountText;
    public TextView timeText;
    public TextView statusText;
    /**
     * Lives in the hosting activity's layout, not the fragment's, so it is looked up through
     * getActivity().
     */
    public TextView balanceText;


    /**
     * Depends on session, which onCreate has already created; every field filled here is used
     * again by onResult when a refresh succeeds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        CoordinatorLayout coordinatorLayout = rootView.findViewById(R.id.coordinatorhome);
        // Hidden at start; it becomes visible only while a login refresh is in flight.
        rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);

        marqueeText = rootView.findViewById(R.id.marqueetext);

        // Starts as match-parent so the marquee takes the full row; the posted runnable below
        // later pins it to the measured pixel size.
        marqueeText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // A notice of length 0 or 1 hides the marquee. Otherwise the HTML notice is shown on one
        // line, and setSelected(true) is needed because TextView only scrolls a marquee while the
        // view is selected.
        if (session.buildAppNotice().length() > 1) {
            marqueeText.setText(Html.fromHtml(session.buildAppNotice()));
            marqueeText.setSingleLine(true);
            marqueeText.setSelected(true);
        } else
            marqueeText.setVisibility(View.GONE);

        // Runs after the first layout pass, when getWidth and getHeight return the real measured
        // size instead of 0.
        marqueeText.post(new Runnable() {
            @Override
            public void run() {
                marqueeText.setLayoutParams(new RelativeLayout.LayoutParams(marqueeText.getWidth(), marqueeText.getHeight()));
            }
        });


        // Must be assigned before requestHomeData, because the banner response leads to
        // setupBanners, which writes into this slider.
        bannerSlider = rootView.findViewById(R.id.banner_slider1);
        requestHomeData();

        textBox = rootView.findViewById(R.id.textbox);
        serviceGrid = rootView.findViewById(R.id.gridviewtab);

        // Three cases. A Vendor gets the full service grid with the recharge title. Any other role
        // with payment gateway off has the whole tab hidden. Any other role with it on gets the
        // grid titled for UPI, which then holds only the Add Money item, since buildServiceList
        // adds vendor services only for Vendor.
        if (session.getRole().equals("Vendor")) {
            setupServiceGrid();
            textBox.setText(getString(R.string.recharge_paybills));
        } else if (!session.getPgEnabled().equals("true"))
            rootView.findViewById(R.id.tab).setVisibility(View.GONE);

        else {
            setupServiceGrid();
            textBox.setText(getString(R.string.upi));
        }

        // The targets are shown exactly as stored strings, with no formatting.
        saleTargetText = rootView.findViewById(R.id.saletarget);
        remainingTargetText = rootView.findViewById(R.id.remainingtarget);
        balanceText = getActivity().findViewById(R.id.bal);
        saleTargetText.setText(session.getSaleTarget());
        remainingTargetText.setText(session.getRemainingTarget());

        // The last recharge summary. If any step throws, including a date that fails to parse, the
        // catch shows the raw stored time string and reports the exception to Crashlytics.
        try {

            providerText = rootView.findViewById(R.id.recharge_provider);
            providerText.setText(session.getProvider());
            mobileNumberText = rootView.findViewById(R.id.recharge_mn);
            mobileNumberText.setText(session.getMobileNumber());
            amountText = rootView.findViewById(R.id.recharge_amount);
            // The amount is the stored string with the currency prefix in front; it is not parsed
            // or rounded.
            amountText.setText(AppConfig.rupeePrefix + session.getAmount());
            timeText = rootView.findViewById(R.id.recharge_time);
            statusText = rootView.findViewById(R.id.recharge_status);

            Date date;
            // The literal string "null" or an empty value clears the time. Otherwise a zone-less
            // timestamp such as yyyy-MM-ddTHH:mm:ss is reformatted as short weekday, day, full
            // month name, year, then hours:minutes and the AM/PM marker.
            if (!session.getTime().equals("null") && session.getTime().length() > 0) {
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(session.getTime());
                SimpleDateFormat dateFormat = new SimpleDateFormat("EE dd MMMM yyyy HH:mm:aa");

                timeText.setText(dateFormat.format(date));
            } else
                timeText.setText("");

            // Only the exact status "FAILED" is drawn in red; every other value, including an
            // empty one, is drawn in green.
            if (session.getRechargeStatus().equals("FAILED")) {
                statusText.setTextColor(Color.RED);
                statusText.setText(session.getRechargeStatus());
            } else {
                statusText.setTextColor(Color.parseColor("#259b24"));
                statusText.setText(session.getRechargeStatus());
            }
        } catch (Exception e) {
            timeText.setText(session.getTime());
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        // Both clicks go to onClick, which tells them apart by view id.
        rootView.findViewById(R.id.refresh_fab).setOnClickListener(this);
        rootView.findViewById(R.id.report).setOnClickListener(this);
        return rootView;
    }

    /**
     * Called through AppConfig.progressDialogExtra. With both a session and a response present it
     * starts a fresh login refresh and shows the balance. A "log" result saves a logout state into
     * the login OTP session and closes the activity. In every other case only the balance text is
     * updated.
     */
    @Override
    public void onAction(SessionStore sessionStore, ApiResponse response, String result, String message) {
        try {
            if (sessionStore != null && response != null) {
                rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.VISIBLE);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                requestRecharge();
                // Double.valueOf turns the stored balance into a number and back, so "150" shows
                // as "150.0". A balance that is not numeric throws and lands in the catch.
                balanceText.setText(AppConfig.rupeePrefix + Double.valueOf(sessionStore.getUserBalance()).toString());
            } else if (result.equals("log")) {
                session.saveLoginOtpSession(AppConfig.logoutAction, AppConfig.zeroCode, AppConfig.zeroCode);
                getActivity().finish();
            } else
                balanceText.setText(AppConfig.rupeePrefix + Double.valueOf(sessionStore.getUserBalance()).toString());

            // The isInited guard makes repeat calls harmless, because the image loader is a
            // process-wide singleton.
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited())
                imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    /**
     * Receives both banner and login responses. The first two steps always remove the indicator
     * and restore touches, whatever the status.
     */
    @Override
    public void onResult(String status, String message) {
        try {

            rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            // On a successful login the notice, the recharge summary and the grid are rebuilt from
            // the session values that the login has just stored.
            if (status.equals("SUCCESS")) {

                // Unlike onCreateView, this branch does not check the notice length, so a marquee
                // hidden earlier stays hidden even if it now has text.
                marqueeText.setText(Html.fromHtml(session.buildAppNotice()));
                marqueeText.setSingleLine(true);
                marqueeText.setSelected(true);

                providerText.setText(session.getProvider());
                mobileNumberText.setText(session.getMobileNumber());
                amountText.setText(AppConfig.rupeePrefix + session.getAmount());

                try {

                    Date date;
                    if (!session.getTime().equals("null") && session.getTime().length() > 0) {
                        date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(session.getTime());
                        SimpleDateFormat dateFormat = new SimpleDateFormat("EE dd MMMM yyyy HH:mm:aa");

                        timeText.setText(dateFormat.format(date));
                    } else
                        timeText.setText("");

                    if (session.getRechargeStatus().equals("FAILED")) {
                        statusText.setTextColor(Color.RED);
                        statusText.setText(session.getRechargeStatus());
                    } else {
                        statusText.setTextColor(Color.parseColor("#259b24"));
                        statusText.setText(session.getRechargeStatus());
                    }


                    // Same rule as in onCreateView, but the tab title in textBox is left as it
                    // was.
                    if (session.getRole().equals("Vendor") || (session.getPgEnabled().equals("true")))
                        setupServiceGrid();
                    else
                        rootView.findViewById(R.id.tab).setVisibility(View.GONE);

                } catch (Exception e) {
                    timeText.setText(session.getTime());
                    Crashlytics.log(TAG);
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }

                // Passes the refreshed session on to the next listener, with placeholder result
                // and message strings.
                if (nextListener != null)
                    nextListener.onAction(session, null, "1", "2");

            } else if (status.equals("LOGINOTP")) {
                rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                Intent intent = new Intent(getActivity(), OTPActivity.class);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

            } else if (status.equals("899")) {
                setupBanners();
                return;
            }

            else if (status.equals("FAILED")) {

                rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

            } else if (status.equals("ERROR")) {

                rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();

            } else {
                rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.server));
                dialog.show();

            }
        } catch (Exception e) {
            rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Keeps the soft keyboard hidden for the host window, creates the session, and registers this
     * fragment with the shared AppConfig hooks before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        session = new SessionStore(getActivity());
        AppInitializer initializer = new AppInitializer(getActivity());
        homeListener = this;
        actionListener = this;
        // Static hook through which other screens can call onAction on this fragment.
        AppConfig.progressDialogExtra = actionListener;
        // Read once here, so a later change to AppConfig.progressDialogDmr does not reach this
        // fragment.
        nextListener = AppConfig.progressDialogDmr;

        // Initializes the shared image loader once, so remote banners can load later.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

    }

    /**
     * buildServiceList is called again for the size check, for the adapter and on every click.
     * Each call rebuilds the list from the current session flags, so a clicked position is matched
     * against a fresh list rather than the adapter's copy.
     */
    public final void setupServiceGrid() {

        try {
            if (buildServiceList().size() > 0) {
                serviceAdapter = new HomeGridAdapter(getActivity(), buildServiceList(), "");
                serviceGrid.setAdapter(serviceAdapter);
                serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each item's id picks its target. For example, a Vendor with gateway on
                        // and prepaid on but DTH and postpaid off gets the list 14, 1, 4, …;
                        // position 0 opens LoadMoneyActivity, position 2 opens broadband
                        // operators.
                        int tag = buildServiceList().get(position).getId();
                        Intent intent = null;
                        // Ids 1 to 11 all open OperatorsActivity, differing only in the title and
                        // vendor-type extras; they share the start call at the end.
                        if (tag == 1) {
                            intent = new Intent(getActivity(), OperatorsActivity.class);
                            intent.putExtra(AppConfig.titleKey, getActivity().getResources().getString(R.string.TITLE_MOBILE_HOME));
                            intent.putExtra(AppConfig.vendorTypeKey, AppConfig.prepaidLabel);
                        } else if (tag == 2) {
                            intent = new Intent(getActivity(), OperatorsActivity.class);
                            intent.putExtra(AppConfig.titleKey, getActivity().getResources().getString(R.string.TITLE_DTH_HOME));
                            intent.putExtra(AppConfig.vendorTypeKey, AppConfig.dthLabel);
                        } else if (tag == 3) {
                            intent = new Intent(getActivity(), OperatorsActivity.class);
                            intent.putExtra(AppConfig.titleKey, getActivity().getResources().getString(R.string.TITLE_POSTPAID_HOME));
                            intent.putExtra(AppConfig.vendorTypeKey, AppConfig.postpaidLabel);
                        } else if (tag == 4) {
                            intent = new Intent(getActivity(), OperatorsActivity.class);
                            intent.putExtra(AppConfig.titleKey, getActivity().getResources().getString(R.string.TITLE_BROADBAND_HOME));
                            intent.putExtra(AppConfig.vendorTypeKey, AppConfig.broadbandLabel);
                        } else if (tag == 5) {
                            intent = new Intent(getActivity(), OperatorsActivity.class);
                            intent.putExtra(AppConfig.titleKey, getActivity().getResources().getString(R.string.TITLE_LANDLINE_HOME));
                            intent.putExtra(AppConfig.vendorTypeKey, AppConfig.landlineLabel);
                        } else if (tag == 6) {
                            intent = new Intent(getActivity(), OperatorsActivity.class);
                            intent.putExtra(AppConfig.titleKey, getActivity().getResources().getString(R.string.TITLE_DATACARD_HOME));
                            intent.putExtra(AppConfig.vendorTypeKey, AppConfig.dataCardLabel);
                        } else if (tag == 7) {
                            intent = new Intent(getActivity(), OperatorsActivity.class);
                            intent.putExtra(AppConfig.titleKey, getActivity().getResources().getString(R.string.TITLE_DTH_CONN_HOME));
                            intent.putExtra(AppConfig.vendorTypeKey, AppConfig.dthConnectionLabel);
                        } else if (tag == 8) {
                            intent = new Intent(getActivity(), OperatorsActivity.class);
                            intent.putExtra(AppConfig.titleKey, getActivity().getResources().getString(R.string.TITLE_ELECTRICITY_HOME));
                            intent.putExtra(AppConfig.vendorTypeKey, AppConfig.electricityLabel);
                        } else if (tag == 9) {
                            intent = new Intent(getActivity(), OperatorsActivity.class);
                            intent.putExtra(AppConfig.titleKey, getActivity().getResources().getString(R.string.TITLE_GAS_HOME));
                            intent.putExtra(AppConfig.vendorTypeKey, AppConfig.gasLabel);
                        } else if (tag == 10) {
                            intent = new Intent(getActivity(), OperatorsActivity.class);
                            intent.putExtra(AppConfig.titleKey, getActivity().getResources().getString(R.string.TITLE_WATER_HOME));
                            intent.putExtra(AppConfig.vendorTypeKey, AppConfig.waterBillLabel);
                        } else if (tag == 11) {
                            intent = new Intent(getActivity(), OperatorsActivity.class);
                            intent.putExtra(AppConfig.titleKey, getActivity().getResources().getString(R.string.TITLE_INSURANCE_HOME));
                            intent.putExtra(AppConfig.vendorTypeKey, AppConfig.insurancePaymentLabel);
                        } else if (tag == 12) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (tag == 13) {
                            intent = new Intent(getActivity(), MoneyIPayActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            return;
                        } else if (tag == 14) {
                            intent = new Intent(getActivity(), LoadMoneyActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            return;
                        } else {
                            return;
                        }

                        // Reached only by ids 1 to 11, where intent has been set.
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                    }
                });
            } else
                rootView.findViewById(R.id.tab).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }


    /**
     * Order: Add Money (id 14) comes first when the payment gateway is on, then the Vendor
     * services in id order. Broadband (id 4) is added for every Vendor with no flag check. Every
     * flag must equal the string "true" exactly. If an exception occurs, the items added so far
     * are still returned.
     */
    public List<HomeMenuItem> buildServiceList() {
        List<HomeMenuItem> list = new ArrayList<>();
        try {
            if (session.getPgEnabled().equals("true"))
                list.add(new HomeMenuItem(14, R.drawable.ic_upi_icon, getResources().getString(R.string.ADD_MONEY), "14"));
            if (session.getRole().equals("Vendor")) {

                if (session.getPrepaid().equals("true"))
                    list.add(new HomeMenuItem(1, R.drawable.ic_prepaid, getResources().getString(R.string.MOBILE_HOME), "1"));

                if (session.getDth().equals("true"))
                    list.add(new HomeMenuItem(2, R.drawable.ic_dishtv, getResources().getString(R.string.DTH_HOME), "2"));

                if (session.getPostpaid().equals("true"))
                    list.add(new HomeMenuItem(3, R.drawable.ic_postpaid, getResources().getString(R.string.POSTPAID_HOME), "3"));

                list.add(new HomeMenuItem(4, R.drawable.ic_router, getResources().getString(R.string.BROADBAND_HOME), "4"));

                if (session.getLandline().equals("true"))
                    list.add(new HomeMenuItem(5, R.drawable.ic_telephone, getResources().getString(R.string.LANDLINE_HOME), "5"));

                if (session.getDataCard().equals("true"))
                    list.add(new HomeMenuItem(6, R.drawable.ic_datacard_icon, getResources().getString(R.string.DATACARD_HOME), "6"));

                if (session.getDthConnection().equals("true"))
                    list.add(new HomeMenuItem(7, R.drawable.ic_dish_conn, getResources().getString(R.string.DTH_CONN_HOME), "7"));

                if (session.getElectricity().equals("true"))
                    list.add(new HomeMenuItem(8, R.drawable.ic_elect, getResources().getString(R.string.ELECTRICITY_HOME), "8"));

                if (session.getGas().equals("true"))
                    list.add(new HomeMenuItem(9, R.drawable.ic_gas_icon, getResources().getString(R.string.GAS_HOME), "9"));

                if (session.getWaterBill().equals("true"))
                    list.add(new HomeMenuItem(10, R.drawable.ic_water, getResources().getString(R.string.WATER_HOME), "10"));

                if (session.getInsurance().equals("true"))
                    list.add(new HomeMenuItem(11, R.drawable.ic_umbrella, getResources().getString(R.string.INSURANCE_HOME), "11"));

                if (session.getBusBooking().equals("true"))
                    list.add(new HomeMenuItem(12, R.drawable.ic_bus, getResources().getString(R.string.BUS_HOME), "12"));

                if (session.getIpayEnabled().equals("true"))
                    list.add(new HomeMenuItem(13, R.drawable.ic_home_money, getResources().getString(R.string.MONEY_TRANSFER_HOME), "13"));


            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }

        return list;
    }


    /**
     * Sends the API token and format to the slider-images URL; the answer comes back through
     * homeListener to onResult. When offline it only shows a dialog, so the banners stay unset
     * until another request succeeds.
     */
    public void requestHomeData() {
        try {
            if (NetworkUtils.instance.isConnected(getActivity())) {

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);


                BannerApi.getInstance(getActivity()).requestBanners(homeListener, AppConfig.sliderImagesUrl, params);

            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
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


    /**
     * Builds one remote banner per image in AppData.sliderImages, or the app logo alone when that
     * list is empty.
     */
    public final void setupBanners() {
        try {
            List<Banner> banners = new ArrayList<>();

            // Add banners using image urls
            if (AppData.sliderImages.size() > 0 && AppData.sliderImages != null) {
                for (int i = 0; i < AppData.sliderImages.size(); i++) {
                    // Spaces are encoded before loading, so "summer sale.png" becomes
                    // "summer%20sale.png"; no other characters are escaped.
                    banners.add(new RemoteBanner(AppData.sliderImages.get(i).getBannerUrl().replaceAll(" ", "%20")));
                }
            }

            // Add banners using resource drawables
            else
                banners.add(new DrawableBanner(R.drawable.logo));

            // Replaces whatever banners the slider held before.
            bannerSlider.setBanners(banners);
            bannerSlider.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void onClick(int position) {
                    // Banner clicks are ignored
                }
            });

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }




    /**
     * Logs in again with the stored user name, password, device id and registration id;
     * LoginHandler reports the result to onResult. When offline it undoes the indicator and touch
     * block that the caller set and shows a network dialog.
     */
    public final void requestRecharge() {
        try {
            if (NetworkUtils.instance.isConnected(getActivity())) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.uidKey, session.getUserName());
                params.put(AppConfig.pwdKey, session.getUserPassword());
                params.put(AppConfig.ipKey, session.getDeviceId());
                params.put(AppConfig.regIdKey, session.getRegId());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                LoginHandler.getInstance(getActivity()).login(homeListener, session.getUserName(), session.getUserPassword(), true, AppConfig.loginUrl, params);
            } else {
                rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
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

    /**
     * Refresh shows the indicator, blocks touches and starts a login refresh; report opens
     * ReportServicesActivity with the same slide animation used elsewhere.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.refresh_fab:
                    rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.VISIBLE);
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    requestRecharge();
                    break;

                case R.id.report:
                    Intent intent = new Intent(getActivity(), ReportServicesActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    break;

            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

}
