/*
 * Shows a grid of menu entries and opens the screen that matches the tapped entry. onCreate sets
 * up the toolbar, creates the session and calls populateGridView. populateGridView asks
 * buildMenuItems for a list filtered by the session's role and by flags compared with "true",
 * gives it to HomeGridAdapter and installs a click listener. The listener rebuilds the same list
 * to turn the tapped position into a numeric id, then picks a target activity by that id. The
 * context field points at this activity and is cast back to Activity for transitions, so it must
 * be set before any of this runs.
 */
package com.melvania.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import adapter.HomeGridAdapter;
import config.AppConfig;
import app.listener.ActionCallback;
import app.main.model.HomeMenuItem;
import app.session.SessionStore;
import com.melvania.R;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class ReportServicesActivity extends AppCompatActivity {

    public static final String TAG = ReportServicesActivity.class.getSimpleName();

    // Variables
    public Context context;
    public SessionStore session;
    public GridView gridView;
    public HomeGridAdapter adapter;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_reportservices);

        // The click listener casts this back to Activity for finish and transition calls, so it
        // must stay the activity itself and not an application context.
        context = ReportServicesActivity.this;

        // Must exist before populateGridView, because buildMenuItems reads every flag from it; a
        // null session would throw inside its try and leave the menu empty.
        session = new SessionStore(context);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.SERVICES));
        setSupportActionBar(toolbar);
        // The back arrow closes the screen through onBackPressed, which finishes without a custom
        // transition.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must be found before populateGridView, which sets the adapter and the listener on it.
        gridView = (GridView) findViewById(R.id.gridviewtabmore);
        populateGridView();
    }


    /**
     * Builds the menu once and wires the grid; with an empty list no adapter or listener is set,
     * so the grid stays blank and taps do nothing. The try covers only this setup: code in
     * onItemClick runs later, on each click, and is outside it.
     */
    public final void populateGridView() {
        try {
            List<HomeMenuItem> menuItems = buildMenuItems();
            if (menuItems.size() > 0) {

                adapter = new HomeGridAdapter(context, menuItems, "");
                gridView.setAdapter(adapter);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        // Open new activity based on clicked row
                        Intent intent = null;
                        // The list is rebuilt from the session instead of read from the adapter,
                        // so position maps to the right id only while the session flags give the
                        // same order as at setup; for an SDealer with add, reverse and all allow
                        // flags "true", position 0 is id 101, position 1 is id 102 and position 2
                        // is id 103.
                        List<HomeMenuItem> menuItems = buildMenuItems();
                        int itemId = menuItems.get(position).getId();
                        // Ids match the first argument given to HomeMenuItem in buildMenuItems,
                        // not the grid position; branches that only set an intent fall through to
                        // the shared start with the slide_right transition, while ids 103 to 105
                        // and 14 start their own intent with a different transition and return
                        // early.
                        if (itemId == 0)
                            intent = new Intent(context, ReportActivity.class);
                        else if (itemId == 1)
                            intent = new Intent(context, KycActivity.class);
                        else if (itemId == 2)
                            intent = new Intent(context, HistoryActivity.class);
                        else if (itemId == 3)
                            intent = new Intent(context, DMRHistoryActivity.class);
                        else if (itemId == 6)
                            intent = new Intent(context, PaymentRequestActivity.class);
                        else if (itemId == 7)
                            intent = new Intent(context, AccountFillsActivity.class);
                        else if (itemId == 8)
                            intent = new Intent(context, DMRAccountFillsActivity.class);
                        else if (itemId == 9)
                            intent = new Intent(context, FundTransferActivity.class);
                        else if (itemId == 10)
                            intent = new Intent(context, DMRFundTransferActivity.class);
                        else if (itemId == 11)
                            intent = new Intent(context, FundReceivedActivity.class);
                        else if (itemId == 12)
                            intent = new Intent(context, DMRFundReceivedActivity.class);
                        else if (itemId == 101)
                            intent = new Intent(context, CreateUserActivity.class);
                        else if (itemId == 102)
                            intent = new Intent(context, CreditandDebitActivity.class);
                        else if (itemId == 103) {
                            intent = new Intent(context, UserListActivity.class);
                            // Ids 103, 104 and 105 all open UserListActivity and differ only in
                            // the value put under AppConfig.roleKey: "MDealer", "Dealer" and
                            // "Vendor".
                            intent.putExtra(AppConfig.roleKey, "MDealer");
                            startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                            // Returning here skips the shared start at the end of the listener, so
                            // the activity is not launched a second time.
                            return;
                        } else if (itemId == 104) {
                            intent = new Intent(context, UserListActivity.class);
                            intent.putExtra(AppConfig.roleKey, "Dealer");
                            startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                            return;
                        } else if (itemId == 105) {
                            intent = new Intent(context, UserListActivity.class);
                            intent.putExtra(AppConfig.roleKey, "Vendor");
                            startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                            return;
                        } else if (itemId == 106)
                            intent = new Intent(context, UserPaymentRequestActivity.class);
                        else if (itemId == 107)
                            intent = new Intent(context, DownActivity.class);
                        else if (itemId == 4)
                            intent = new Intent(context, ExpandableSocialListViewActivity.class);
                        else if (itemId == 5)
                            intent   = new Intent(context, BankDetailsActivity.class);
                        else if (itemId == 13)
                            intent   = new Intent(context, NotificationsActivity.class);
                        else if (itemId == 14) {
                            // ProfileActivity opens only when both session values equal "true";
                            // any other pair, such as "true" and "false", opens
                            // MainProfileActivity.
                            if (getSession(ReportServicesActivity.this).getCheckGst().equals("true")
                                    && getSession(ReportServicesActivity.this).getForceGst().equals("true")) {
                                intent = new Intent(context, ProfileActivity.class);
                            } else {
                                intent = new Intent(context, MainProfileActivity.class);
                            }
                            startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                            return;
                        } else if (itemId == 15) {
                            intent = new Intent(context, ChangePasswordActivity.class);
                        } else if (itemId == 16) {
                            intent = new Intent(context, DthTollfreeActivity.class);
                        } else if (itemId == 17) {
                            intent = new Intent(context, FeedbackActivity.class);
                        } else if (itemId == 18) {
                            intent = new Intent(context, AboutUsActivity.class);
                        } else if (itemId == 19) {
                            intent   = new Intent(context, ContactUsActivity.class);
                        } else if (itemId == 20) {
                            // With no callback held in AppConfig.progressDialogExtra the tap does
                            // nothing and the screen stays open.
                            if (AppConfig.progressDialogExtra == null) {
                                return;
                            }

                            // The callback runs before the session is rewritten and before this
                            // screen finishes, with null for its first two arguments and "log" as
                            // its third.
                            AppConfig.progressDialogExtra.onAction(null,null,"log","");

                            // Stores AppConfig.logoutAction with AppConfig.zeroCode in both
                            // remaining slots through saveLoginOtpSession.
                            getSession(ReportServicesActivity.this).saveLoginOtpSession(AppConfig.logoutAction, AppConfig.zeroCode, AppConfig.zeroCode);

                            ((Activity) context).finish();
                            ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                            // This entry starts no new activity; it only finishes this one with
                            // the same transition the early-return branches use.
                            return;
                        } else {
                            // Any id without a branch above opens nothing and closes nothing.
                            return;
                        }

                        // Open new activity
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                });
            }
        } catch (Exception e) {
            // Failures while building or wiring the grid are printed and sent to Crashlytics with
            // TAG as a breadcrumb, and the screen stays open.
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns the session field of the given activity, which is null until that activity's
     * onCreate assigns it.
     */
    public static SessionStore getSession(ReportServicesActivity reportServicesActivity) {
        return reportServicesActivity.session;
    }

    // Build menu items
    public List<HomeMenuItem> buildMenuItems() {
        // Returns a fresh list on each call: role-specific entries first, then the shared entries.
        // A role other than "SDealer", "MDealer" or "Dealer" gets only the shared ones. If any
        // getter returns null, its equals call throws, the catch logs it and the items added so
        // far are returned, so a partial or empty list is possible.
        List<HomeMenuItem> menuItems = new ArrayList<>();
        try {
            // The three role blocks are separate ifs, not else-if, but one role string can match
            // at most one of them.
            if (session.getRole().equals("SDealer")) {
                menuItems.add(new HomeMenuItem(101, R.drawable.ic_adduser_new, getResources().getString(R.string.ADD_USERS) + "\n", "101"));
                // The else belongs to the inner if: with add "true" and reverse "true" the 102
                // entry is labelled CR_DR, with add "true" and reverse anything else it is
                // labelled CR, and with add not "true" no 102 entry is added.
                if (session.getAdd().equals("true"))
                    if (session.getReverse().equals("true"))
                        menuItems.add(new HomeMenuItem(102, R.drawable.ic_credit_debit_new, getResources().getString(R.string.CR_DR), "102"));
                    else
                        menuItems.add(new HomeMenuItem(102, R.drawable.ic_credit_debit_new, getResources().getString(R.string.CR), "102"));
                // Only this role can get the 103 entry; the MDealer block starts its lists at 104
                // and the Dealer block at 105.
                if (session.getAllowMasterDealer().equals("true"))
                    menuItems.add(new HomeMenuItem(103, R.drawable.team, getResources().getString(R.string.MDEALER_LIST), "103"));
                if (session.getAllowDealer().equals("true"))
                    menuItems.add(new HomeMenuItem(104, R.drawable.team, getResources().getString(R.string.DEALER_LIST), "104"));
                if (session.getAllowVendor().equals("true"))
                    menuItems.add(new HomeMenuItem(105, R.drawable.team, getResources().getString(R.string.VENDOR_LIST), "105"));
                if (session.getRequest().equals("true"))
                    menuItems.add(new HomeMenuItem(106, R.drawable.user_payment_request, getResources().getString(R.string.O_USER_PAYMENT_REQUEST), "106"));
                // The 107 entry is added for each of the three roles regardless of flags.
                menuItems.add(new HomeMenuItem(107, R.drawable.trans_downline, getResources().getString(R.string.R_DOWNLINE_HISTORY), "107"));
            }
            if (session.getRole().equals("MDealer")) {
                menuItems.add(new HomeMenuItem(101, R.drawable.ic_adduser_new, getResources().getString(R.string.ADD_USERS) + "\n", "101"));
                if (session.getAdd().equals("true"))
                    if (session.getReverse().equals("true"))
                        menuItems.add(new HomeMenuItem(102, R.drawable.ic_credit_debit_new, getResources().getString(R.string.CR_DR), "102"));
                    else
                        menuItems.add(new HomeMenuItem(102, R.drawable.ic_credit_debit_new, getResources().getString(R.string.CR), "102"));
                if (session.getAllowDealer().equals("true"))
                    menuItems.add(new HomeMenuItem(104, R.drawable.team, getResources().getString(R.string.DEALER_LIST), "104"));
                if (session.getAllowVendor().equals("true"))
                    menuItems.add(new HomeMenuItem(105, R.drawable.team, getResources().getString(R.string.VENDOR_LIST), "105"));
                if (session.getRequest().equals("true"))
                    menuItems.add(new HomeMenuItem(106, R.drawable.user_payment_request, getResources().getString(R.string.O_USER_PAYMENT_REQUEST), "106"));
                menuItems.add(new HomeMenuItem(107, R.drawable.trans_downline, getResources().getString(R.string.R_DOWNLINE_HISTORY), "107"));
            }
            if (session.getRole().equals("Dealer")) {
                menuItems.add(new HomeMenuItem(101, R.drawable.ic_adduser_new, getResources().getString(R.string.ADD_USERS) + "\n", "101"));
                if (session.getAdd().equals("true"))
                    if (session.getReverse().equals("true"))
                        menuItems.add(new HomeMenuItem(102, R.drawable.ic_credit_debit_new, getResources().getString(R.string.CR_DR), "102"));
                    else
                        menuItems.add(new HomeMenuItem(102, R.drawable.ic_credit_debit_new, getResources().getString(R.string.CR), "102"));
                if (session.getAllowVendor().equals("true"))
                    menuItems.add(new HomeMenuItem(105, R.drawable.team, getResources().getString(R.string.VENDOR_LIST), "105"));
                if (session.getRequest().equals("true"))
                    menuItems.add(new HomeMenuItem(106, R.drawable.user_payment_request, getResources().getString(R.string.O_USER_PAYMENT_REQUEST), "106"));
                menuItems.add(new HomeMenuItem(107, R.drawable.trans_downline, getResources().getString(R.string.R_DOWNLINE_HISTORY), "107"));
            }

            // Add default menu items
            menuItems.add(new HomeMenuItem(0, R.drawable.ic_clock, getResources().getString(R.string.title_nav_account) + "\n", "0"));
            // Ids here are not in ascending order: 9 to 12 come before 7 and 8, so grid order
            // differs from id order and the click handling works by id, never by position alone.
            if (session.getKycEnable().equals("true"))
                menuItems.add(new HomeMenuItem(1, R.drawable.ic_identification_documents, getResources().getString(R.string.title_nav_kyc) + "\n", "1"));
            menuItems.add(new HomeMenuItem(2, R.drawable.ic_event_note, getResources().getString(R.string.title_nav_reports) + "\n", "2"));
            // getDmrEnabled gates four entries, ids 3, 10, 12 and 8, each placed right after its
            // unflagged counterpart.
            if (session.getDmrEnabled().equals("true"))
                menuItems.add(new HomeMenuItem(3, R.drawable.ic_money_four, getResources().getString(R.string.title_nav_dmr_history) + "\n", "3"));
            if (session.getPay().equals("true"))
                menuItems.add(new HomeMenuItem(6, R.drawable.ic_payment_request, getResources().getString(R.string.PAYMENT_REQUEST) + "\n", "6"));
            menuItems.add(new HomeMenuItem(9, R.drawable.ic_phone_menu, getResources().getString(R.string.title_nav_fund_transfer) + "\n", "9"));
            if (session.getDmrEnabled().equals("true"))
                menuItems.add(new HomeMenuItem(10, R.drawable.ic_phone_menu, getResources().getString(R.string.title_nav_dmr_fund_transfer) + "\n", "10"));
            menuItems.add(new HomeMenuItem(11, R.drawable.ic_credit_debit_new, getResources().getString(R.string.title_nav_fund_recv) + "\n", "11"));
            if (session.getDmrEnabled().equals("true"))
                menuItems.add(new HomeMenuItem(12, R.drawable.ic_credit_debit_new, getResources().getString(R.string.title_nav_dmr_fund_recv) + "\n", "12"));
            menuItems.add(new HomeMenuItem(7, R.drawable.trans_account_fill, getResources().getString(R.string.title_nav_account_fills) + "\n", "7"));
            if (session.getDmrEnabled().equals("true"))
                menuItems.add(new HomeMenuItem(8, R.drawable.trans_account_fill_dmr, getResources().getString(R.string.title_nav_dmr_account_fills) + "\n", "8"));
            // Every role except "Vendor", including roles with no block above, gets the bank entry
            // 5.
            if (!session.getRole().equals("Vendor"))
                menuItems.add(new HomeMenuItem(5, R.drawable.ic_banksvg, getResources().getString(R.string.title_nav_bank) + "\n", "5"));
            menuItems.add(new HomeMenuItem(13, R.drawable.ic_menu_notifications, getResources().getString(R.string.title_nav_notification) + "\n", "13"));
            menuItems.add(new HomeMenuItem(14, R.drawable.ic_teacher, getResources().getString(R.string.title_nav_edit_profile) + "\n", "14"));
            menuItems.add(new HomeMenuItem(15, R.drawable.ic_menu_password_red, getResources().getString(R.string.title_nav_change_password) + "\n", "15"));
            menuItems.add(new HomeMenuItem(16, R.drawable.ic_customer_care, getResources().getString(R.string.title_nav_dth_tollfree) + "\n", "16"));
            menuItems.add(new HomeMenuItem(17, R.drawable.ic_menu_feedback, getResources().getString(R.string.title_nav_share_feedback) + "\n", "17"));
            menuItems.add(new HomeMenuItem(18, R.drawable.ic_menu_aboutus, getResources().getString(R.string.title_nav_about_us) + "\n", "18"));
            menuItems.add(new HomeMenuItem(19, R.drawable.ic_menu_contactus, getResources().getString(R.string.title_nav_contact_us) + "\n", "19"));
            // Id 20 is added whenever no exception occurs first, so it always ends up last in the
            // grid.
            menuItems.add(new HomeMenuItem(20, R.drawable.ic_logout, getResources().getString(R.string.title_nav_logout) + "\n", "20"));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
        return menuItems;
    }

    @Override public void onBackPressed() {
        // Finishes without calling super; the toolbar arrow also ends up here.
        finish();
    }
}
