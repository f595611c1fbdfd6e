/*
 * Robolectric tests that drive the iPay money-transfer screens against the stub server. setUp logs
 * in the same agent before each test. A test then types a sender mobile on the entry screen,
 * follows the intent that screen starts into the tabbed home, and reaches the list, add and
 * history fragments through its view pager. The static helpers share two things: the last home
 * controller built, and the reference held in BankHolder.ipayBeneficiaries, which tells them the
 * home has finished reloading. Rows are found by laying out the RecyclerView at a fixed size and
 * searching its child views for exact text, and wallet effects are checked by reading the balance
 * before and after an action.
 */
package com.melvania;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvania.activity.CustomActivity;
import com.melvania.ipaydmr.activity.IPayCreateSenderIsVerifiedActivity;
import com.melvania.ipaydmr.activity.IPayKycActivity;
import com.melvania.ipaydmr.activity.IPayOTPActivity;
import com.melvania.ipaydmr.activity.IPayTabsActivity;
import com.melvania.ipaydmr.activity.IPayTransferActivity;
import com.melvania.ipaydmr.activity.MoneyIPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.HomeGridAdapter;
import app.api.AppConfigFetcher;
import app.beneficiary.data.BankHolder;
import app.beneficiary.network.*;
import app.beneficiary.ui.AddBeneficiaryFragment;
import app.beneficiary.ui.BeneficiaryListFragment;
import app.beneficiary.ui.IpayBeneficiaryFragment;
import app.session.SessionStore;
import cn.pedant.SweetAlert.SweetAlertDialog;
import config.AppConfig;

import static com.melvania.TestSupport.alertAfter;
import static com.melvania.TestSupport.nextStarted;
import static com.melvania.TestSupport.open;
import static com.melvania.TestSupport.text;
import static com.melvania.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Money transfer through iPay: the entry from the home tile, sender verification, the iPay home,
 * beneficiaries (list, add with OTP, account check, delete with OTP), transfers, history and KYC.
 * Each test works on its own seeded sender (stubs/data/seed.txt, iPay section).
 */
@RunWith(RobolectricTestRunner.class)
public class IpayTest {

    /**
     * The agent that setUp logs in for every test; wallet() reads the DMR balance with the same
     * pair.
     */
    static final String USER = "9876510001", PASSWORD = "ipay@101";
    Application app;
    /**
     * Controller of the most recent home built by loaded(). It is static so the static helper can
     * store it and a test can later drive its lifecycle. Each call to loaded() overwrites it, so
     * it only ever refers to the last home opened.
     */
    static ActivityController<IPayTabsActivity> home;

    @Before
    public void setUp() {
        // Gives the static bank list a fresh empty list before the login, so the bank picker in
        // this test does not start with banks left in it earlier.
        BankHolder.banks = new ArrayList<>();
        app = RuntimeEnvironment.getApplication();
        // A failed login stops the test here, before any screen is opened with a session that is
        // not valid.
        assertEquals("SUCCESS", TestSupport.login(USER, PASSWORD));
    }

    /** Presses the confirm button of the latest alert. */
    static void confirm() {
        // Reads the most recent dialog Robolectric recorded, so it has to be called right after
        // the alert to confirm has appeared; if a later dialog exists, that one is pressed
        // instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    /** Enters the sender's mobile on the money-transfer entry and returns the screen it opens. */
    Intent sender(String mobile) {
        // setup() runs create, start and resume, so the field and the continue button are live
        // before the mobile is typed.
        MoneyIPayActivity entry = Robolectric.buildActivity(MoneyIPayActivity.class, new Intent(app, MoneyIPayActivity.class)).setup().get();
        type(entry, R.id.input_username, mobile);
        entry.findViewById(R.id.btn_continue).performClick();
        // Returns whatever the continue button started: the iPay home for a verified sender, the
        // verification screen otherwise; callers decide by its component.
        return nextStarted(entry);
    }

    /** Opens the iPay home from this intent and waits until it has reloaded the sender and its history. */
    static IPayTabsActivity loaded(Intent intent) {
        // The home assigns a new list object when its reload finishes. Keeping the old reference
        // lets the wait below detect that by identity, whatever the contents are.
        List<?> before = BankHolder.ipayBeneficiaries;
        // Fails early with a clear message when the intent leads somewhere else, such as the
        // verification screen of an unverified sender.
        assertEquals(IPayTabsActivity.class.getName(), intent.getComponent().getClassName());
        home = Robolectric.buildActivity(IPayTabsActivity.class, intent).setup();
        IPayTabsActivity tabs = home.get();
        // The comparison is by reference, so a reload that refilled the same list object would not
        // end this wait.
        TestSupport.waitFor(() -> BankHolder.ipayBeneficiaries != before);
        return tabs;
    }

    /**
     * Shortcut from a sender mobile straight to its loaded iPay home.
     */
    IPayTabsActivity tabs(String mobile) {
        return loaded(sender(mobile));
    }

    /** Shows the tab and returns its fragment. */
    static <F extends Fragment> F tab(IPayTabsActivity tabs, int page, Class<F> type) {
        // Pages as the tests use them: 0 is the beneficiary list, 1 the add form and 2 the
        // history, matching the three pages the home test counts.
        tabs.viewPager.setCurrentItem(page);
        // The condition already holds, so this returns after its first check; it only puts
        // waitFor's own step between switching the page and reading the fragments.
        TestSupport.waitFor(() -> true);
        // Returns the first attached fragment of the requested class, which need not be the page
        // on screen, since the pager can keep neighbouring pages attached.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Reached only when no fragment of that class is attached at all.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list's row showing this text, laid out. */
    static View row(Fragment list, String text) {
        // The list and history fragments both use this RecyclerView id, so row() and count() work
        // on either.
        RecyclerView rows = list.getView().findViewById(R.id.activity_listview);
        // A RecyclerView creates row views only once it has been measured and laid out. Exact
        // specs of 480 by 4000 pixels leave room for the few seeded rows to all get views.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        // Only laid-out rows are children here, so a row falling below the 4000 pixel height would
        // not be found even if the adapter holds it.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (find(rows.getChildAt(i), text)) {
                return rows.getChildAt(i);
            }
        }
        // null when no row holds exactly this text; the delete test relies on that to show a
        // removed beneficiary is gone.
        return null;
    }

    /**
     * Depth-first search: true if the view itself is a TextView whose text equals this string
     * exactly, or else if any descendant matches. A partial match such as the amount without its
     * rupee prefix does not count.
     */
    static boolean find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // The instanceof check sits in the loop condition, so a view that is not a ViewGroup ends
        // the loop before any cast happens.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the adapter's items, not the laid-out children, so it includes rows that have no view
     * yet.
     */
    static int count(Fragment list) {
        return ((RecyclerView) list.getView().findViewById(R.id.activity_listview)).getAdapter().getItemCount();
    }

    /** Pulls the list down, as the swipe does. */
    static void swipe(Fragment list) throws Exception {
        SwipeRefreshLayout layout = list.getView().findViewById(R.id.swirefersh);
        // The refresh listener is a private field of SwipeRefreshLayout. Reading it by reflection
        // calls the fragment's refresh directly, with no drag gesture and no spinner; this depends
        // on the library keeping the field name mListener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Fills the add tab (picking the bank from the list) and adds; returns the OTP screen it opens. */
    static Intent addBeneficiary(IPayTabsActivity tabs, String account, String bank, String name) {
        // Page 1 is the add form; its views are filled directly rather than typed.
        View form = tab(tabs, 1, AddBeneficiaryFragment.class).getView();
        ((EditText) form.findViewById(R.id.input_number)).setText(account);
        // Opens the bank picker. Its list arrives after a request, so the wait holds until a
        // dialog with the banklist view exists.
        form.findViewById(R.id.search).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.banklist) != null);
        ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.banklist);
        for (int i = 0; i < banks.getAdapter().getCount(); i++) {
            // Items are compared with equals against the bank name, so they must be the name
            // strings themselves. Every matching position is clicked, and when none matches
            // nothing is clicked.
            if (banks.getAdapter().getItem(i).equals(bank)) {
                banks.performItemClick(null, i, i);
            }
        }
        ((EditText) form.findViewById(R.id.input_name)).setText(name);
        // The add's next screen is the OTP screen; the caller checks the intent it returns.
        form.findViewById(R.id.btn_add).performClick();
        return nextStarted(tabs);
    }

    /** The DMR wallet's balance; money transfers leave the main wallet as seeded. */
    double wallet() {
        // The balance is read fresh on each call, so tests take it before an action and compare it
        // with the value after.
        return TestSupport.dmrBalance(USER, PASSWORD, "60000.00");
    }

    @Test
    public void homeTileOpensMoneyTransferAndAVerifiedSenderOpensTheIpayHome() {
        // Reaches the dashboard through LoginTest's helper, which handles the login screen.
        CustomActivity home = LoginTest.dashboard(new Intent(app, CustomActivity.class));
        TestSupport.waitFor(() -> home.findViewById(R.id.gridviewtab) != null);
        GridView grid = home.findViewById(R.id.gridviewtab);
        int tile = 0;
        // Walks the grid adapter's items to the one with id 13, the tile whose click opens the
        // money-transfer entry below; with no such item, get() throws once the index runs past the
        // end.
        while (((HomeGridAdapter) grid.getAdapter()).items.get(tile).getId() != 13) {
            tile++;
        }
        // performItemClick with a null view, using the index as both position and id.
        grid.performItemClick(null, tile, tile);
        MoneyIPayActivity entry = open(MoneyIPayActivity.class, nextStarted(home));
        type(entry, R.id.input_username, "9000000011");
        entry.findViewById(R.id.btn_continue).performClick();
        assertEquals(IPayTabsActivity.class.getName(), nextStarted(entry).getComponent().getClassName());
        // Entering a verified sender stores that sender's iPay id in the session before the home
        // opens.
        assertEquals("70001", new SessionStore(app).getIpayId());
    }

    @Test
    public void anUnverifiedSenderGetsAnOtpAndIsVerifiedWithIt() throws Exception {
        // A sender seeded as unverified leads to the verification screen, which comes prefilled
        // with the mobile that was entered.
        IPayCreateSenderIsVerifiedActivity verify = open(IPayCreateSenderIsVerifiedActivity.class, sender("9000000012"));
        assertEquals("9000000012", text(verify.getWindow().getDecorView(), R.id.input_username));
        type(verify, R.id.input_first, "Vikram");
        type(verify, R.id.input_surname, "Sethi");
        type(verify, R.id.input_address, "400070");
        // A wrong code comes first: the server refuses it, the alert shows the reason, and the
        // screen stays on the form.
        type(verify, R.id.input_otp, "000000");
        verify.findViewById(R.id.btn_add).performClick();
        assertEquals("Invalid OTP", alertAfter(null).getContentText());

        // The right code is read from the stub's SMS log for this mobile and message tag.
        type(verify, R.id.input_otp, TestSupport.lastSms("9000000012", "IPAYREMITTER"));
        verify.findViewById(R.id.btn_add).performClick();
        // Passes the dialog that showed the earlier error, so the alert read here is one shown
        // after it.
        assertEquals("Remitter verified successfully", alertAfter(ShadowDialog.getLatestDialog()).getContentText());
        confirm();
        // Confirming the success alert moves on to the iPay home.
        assertEquals(IPayTabsActivity.class.getName(), nextStarted(verify).getComponent().getClassName());
    }

    @Test
    public void aSenderNotFoundIsRegisteredAndGetsItsOtp() throws Exception {
        // No SMS is logged for this mobile before the first request, so the one found afterwards
        // proves the entry sent it.
        assertNull(TestSupport.lastSms("9000000019", "IPAYREMITTER"));
        open(IPayCreateSenderIsVerifiedActivity.class, sender("9000000019"));
        assertNotNull(TestSupport.lastSms("9000000019", "IPAYREMITTER"));
        String id = new SessionStore(app).getIpayId();
        // A newly registered sender gets an id above 70100, which sets it apart from seeded ids
        // such as 70001 in the home tile test.
        assertTrue(Integer.parseInt(id) > 70100);
        // Asked again, the same (still unverified) sender is found and gets a new code.
        open(IPayCreateSenderIsVerifiedActivity.class, sender("9000000019"));
        // The same id the second time shows the sender was found again, not registered twice.
        assertEquals(id, new SessionStore(app).getIpayId());
    }

    @Test
    public void theIpayHomeShowsTheSenderItsLimitsItsTabsAndOffersKyc() {
        IPayTabsActivity tabs = tabs("9000000011");
        View screen = tabs.getWindow().getDecorView();
        // The limits come from the seeded sender: 25000 total minus 4000 consumed leaves 21000,
        // each shown as a double with one decimal.
        assertEquals("Kiran Joshi ( 9000000011 )", text(screen, R.id.sendername));
        assertEquals(AppConfig.totalLimitLabel + "25000.0", text(screen, R.id.total));
        assertEquals(AppConfig.consumedLabel + "4000.0", text(screen, R.id.consumed));
        assertEquals(AppConfig.remainingLabel + "21000.0", text(screen, R.id.remaining));
        assertEquals(3, tabs.viewPager.getAdapter().getCount());
        assertEquals(tabs.getString(R.string.add_ben), tabs.viewPager.getAdapter().getPageTitle(1));
        // This sender's KYC is not done, so the kyc view shows the limit message, and tapping it
        // opens the KYC screen.
        assertEquals(AppConfig.kycLimitMessage, text(screen, R.id.kyc));
        screen.findViewById(R.id.kyc).performClick();
        assertEquals(IPayKycActivity.class.getName(), nextStarted(tabs).getComponent().getClassName());
        // Back: the system pauses, stops and destroys the screen with its tabs.
        home.pause().stop().destroy();
        assertTrue(tabs.isDestroyed());
    }

    @Test
    public void theBeneficiaryListReloadsFromTheServer() throws Exception {
        // This sender starts with one activated beneficiary, whose transfer button is visible.
        IPayTabsActivity tabs = tabs("9000000014");
        BeneficiaryListFragment list = tab(tabs, 0, BeneficiaryListFragment.class);
        assertEquals(1, count(list));
        assertEquals(View.VISIBLE, row(list, "Meena Devi").findViewById(R.id.trans).getVisibility());

        // The add goes through a second home for the same sender. The first list does not change
        // by itself, so the swipe makes it reload from the server.
        addBeneficiary(tabs("9000000014"), "30099887766", "State Bank of India", "Nitin Rao");
        swipe(list);
        TestSupport.waitFor(() -> count(list) == 2);
        View added = row(list, "Nitin Rao");
        // A beneficiary that has been added but not activated offers validation and hides the
        // transfer button.
        assertEquals(View.VISIBLE, added.findViewById(R.id.validates).getVisibility());
        assertEquals(View.GONE, added.findViewById(R.id.trans).getVisibility());
    }

    @Test
    public void aBeneficiaryIsAddedFromTheBankListAndActivatedWithTheOtp() throws Exception {
        IPayTabsActivity tabs = tabs("9000000015");
        Intent toOtp = addBeneficiary(tabs, "29870100012345", "Bank of Baroda", "Lata Kulkarni");
        // The extra keyed "false" tells the OTP screen which operation it serves: "false" here for
        // an add, "true" in the delete test.
        assertEquals("false", toOtp.getStringExtra("false"));
        IPayOTPActivity otp = open(IPayOTPActivity.class, toOtp);
        // Resending first means the code read from the SMS log below is the latest one sent.
        otp.findViewById(R.id.btn_resend).performClick();
        assertEquals("OTP sent to 9000000015", alertAfter(null).getContentText());

        type(otp, R.id.input_otp, TestSupport.lastSms("9000000015", "IPAYBENEADD"));
        otp.findViewById(R.id.btn_otp).performClick();
        assertEquals("Beneficiary Lata Kulkarni activated successfully", alertAfter(ShadowDialog.getLatestDialog()).getContentText());
        confirm();
        // The home reloads after activation. The IFSC shown comes from the bank chosen in the
        // picker, since none was typed.
        IPayTabsActivity back = loaded(nextStarted(otp));
        View added = row(tab(back, 0, BeneficiaryListFragment.class), "Lata Kulkarni");
        assertEquals("BARB0ANDHER", text(added, R.id.ifsc));
        assertEquals(View.VISIBLE, added.findViewById(R.id.trans).getVisibility());
    }

    @Test
    public void verifyingAnAccountChargesTheWalletAndShowsTheNameTheBankHolds() {
        double before = wallet();
        IPayTabsActivity tabs = tabs("9000000011");
        // Validating an activated beneficiary first shows a warning alert; only after it is
        // confirmed does the charged check run.
        row(tab(tabs, 0, BeneficiaryListFragment.class), "Meena Devi").findViewById(R.id.btn_validate).performClick();
        Dialog warning = alertAfter(null);
        confirm();
        SweetAlertDialog result = alertAfter(warning);
        assertEquals(tabs.getString(R.string.success), result.getTitleText());
        assertEquals("Account verified: MEENA DEVI", result.getContentText());
        // One account check costs 5 from the DMR wallet, so a balance of 1000 would become 995.
        assertEquals(before - 5, wallet(), 0.001);

        // On the add form, the check replaces the placeholder in the name field with the name the
        // bank holds.
        View form = tab(tabs, 1, AddBeneficiaryFragment.class).getView();
        ((EditText) form.findViewById(R.id.input_number)).setText("50100223344556");
        ((EditText) form.findViewById(R.id.input_ifsc)).setText("HDFC0000060");
        ((EditText) form.findViewById(R.id.input_name)).setText("?");
        form.findViewById(R.id.btn_validate).performClick();
        confirm();
        // The name arrives after the request completes, so the test waits for it instead of
        // asserting at once.
        TestSupport.waitFor(() -> text(form, R.id.input_name).equals("SURESH PATEL"));
    }

    @Test
    public void aBeneficiaryIsDeletedWithTheOtpAndLeavesTheList() throws Exception {
        IPayTabsActivity tabs = tabs("9000000013");
        // The delete icon and its confirm alert start the OTP screen, which carries the
        // beneficiary id and the delete flag.
        row(tab(tabs, 0, BeneficiaryListFragment.class), "Nitin Rao").findViewById(R.id.del).performClick();
        confirm();
        Intent toOtp = nextStarted(tabs);
        assertEquals("80004", toOtp.getStringExtra("beneficiary_id"));
        assertEquals("true", toOtp.getStringExtra("false"));
        IPayOTPActivity otp = open(IPayOTPActivity.class, toOtp);
        type(otp, R.id.input_otp, TestSupport.lastSms("9000000013", "IPAYBENEDEL"));
        otp.findViewById(R.id.btn_otp).performClick();
        assertEquals("Beneficiary Nitin Rao removed successfully", alertAfter(null).getContentText());
        confirm();
        // After removal the reloaded home lists one beneficiary, where this sender had two before.
        BeneficiaryListFragment list = tab(loaded(nextStarted(otp)), 0, BeneficiaryListFragment.class);
        assertEquals(1, count(list));
        assertNull(row(list, "Nitin Rao"));
    }

    @Test
    public void moneyIsSentWithinTheLimitsAndDebitsTheWalletAndTheSendersLimit() throws Exception {
        // Fetching the settings replaces BankHolder.limitConfig with a new object; keeping the old
        // reference lets the wait detect the swap by identity, as loaded() does.
        Object settings = BankHolder.limitConfig;
        Map<String, String> params = new HashMap<>();
        params.put(AppConfig.formatKey, AppConfig.jsonKey);
        // No callback is passed; the result is only seen through BankHolder.limitConfig.
        AppConfigFetcher.getInstance(app).sendRequest(null, AppConfig.getSettingsUrl, params);
        TestSupport.waitFor(() -> BankHolder.limitConfig != settings);
        double before = wallet();

        IPayTabsActivity tabs = tabs("9000000014");
        row(tab(tabs, 0, BeneficiaryListFragment.class), "Meena Devi").findViewById(R.id.trans).performClick();
        IPayTransferActivity transfer = open(IPayTransferActivity.class, nextStarted(tabs));
        View screen = transfer.getWindow().getDecorView();
        // 3000 is the seeded sender's remaining monthly limit, shown with one decimal.
        assertEquals("Available Monthly Limit ₹ 3000.0", text(screen, R.id.limit));
        // 50 is below the 100 minimum and gets the range error. 3500 lies inside the range but
        // above the 3000 available and gets the limit error, which shows two decimals, unlike the
        // label.
        type(transfer, R.id.input_amt, "50");
        transfer.findViewById(R.id.btn_transfer).performClick();
        assertEquals("Amount must be between Rs 100 and Rs 5000", text(screen, R.id.errorinputAmt));
        type(transfer, R.id.input_amt, "3500");
        transfer.findViewById(R.id.btn_transfer).performClick();
        assertEquals("Available Monthly Limit ₹ 3000.00", text(screen, R.id.errorinputAmt));

        // 1000 fits both the range and the limit; a confirm alert comes first, then the result.
        type(transfer, R.id.input_amt, "1000");
        transfer.findViewById(R.id.btn_transfer).performClick();
        confirm();
        SweetAlertDialog done = alertAfter(ShadowDialog.getLatestDialog());
        assertEquals("SUCCESS", done.getTitleText());
        assertTrue(done.getContentText().startsWith("Rs 1000.00 sent to Meena Devi (30011223344) by IMPS"));
        // The label updates after the transfer completes: 3000 minus 1000 leaves 2000.
        TestSupport.waitFor(() -> text(screen, R.id.limit).equals("Available Monthly Limit ₹ 2000.0"));

        ((RadioButton) transfer.findViewById(R.id.neft)).setChecked(true);
        // An NEFT transfer of 500 comes back PENDING yet is still debited, so the wallet drops by
        // 1000 plus 500, or 1500 in all.
        type(transfer, R.id.input_amt, "500");
        transfer.findViewById(R.id.btn_transfer).performClick();
        confirm();
        assertEquals("PENDING", alertAfter(done).getTitleText());
        assertEquals(before - 1500, wallet(), 0.001);
    }

    @Test
    public void theHistoryTabListsTheSendersTransfersAndReloads() throws Exception {
        // The history page of this sender holds two seeded transfers.
        IpayBeneficiaryFragment history = tab(tabs("9000000011"), 2, IpayBeneficiaryFragment.class);
        assertEquals(2, count(history));
        // The row is found by its prefixed amount and then checked to contain the beneficiary's
        // account number.
        assertTrue(find(row(history, AppConfig.rupeePrefix + "2500.00"), "30011223344"));
        RecyclerView rows = history.getView().findViewById(R.id.activity_listview);
        // The refresh sets a new adapter rather than updating this one, so the wait below compares
        // the adapters by identity.
        RecyclerView.Adapter<?> first = rows.getAdapter();
        swipe(history);
        TestSupport.waitFor(() -> rows.getAdapter() != first);
        assertEquals(2, count(history));
    }

    @Test
    public void theSendersKycIsSentWithTheOtpAndTheAadhaarImage() throws Exception {
        // Granting camera and storage up front keeps the KYC screen from asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        IPayTabsActivity tabs = tabs("9000000015");
        tabs.findViewById(R.id.kyc).performClick();
        IPayKycActivity kyc = open(IPayKycActivity.class, nextStarted(tabs));
        type(kyc, R.id.input_aadhaar, "234567890123");
        // Continue sends the OTP and reveals the OTP layout on the same screen.
        kyc.findViewById(R.id.btn_continue).performClick();
        assertEquals("OTP sent to 9000000015", alertAfter(null).getContentText());
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.layout_otp).getVisibility());

        // With a camera and a camera app present, the camera button starts a chooser, which
        // takePhoto answers.
        ProfileTest.offerCamera(app);
        kyc.findViewById(R.id.camera2).performClick();
        ProfileTest.takePhoto(kyc);
        Bitmap photo = kyc.aadhaarImage;
        assertNotNull(photo);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        kyc.findViewById(R.id.gallery2).performClick();
        // The gallery button starts an activity for a result. The test answers it with a content
        // Uri, and the content resolver serves a 70 by 50 PNG for that Uri.
        Intent pick = shadowOf(kyc).getNextStartedActivityForResult().intent;
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(70, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(kyc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // The gallery image replaces the camera photo with a new bitmap object.
        assertNotSame(photo, kyc.aadhaarImage);

        type(kyc, R.id.input_otp, TestSupport.lastSms("9000000015", "IPAYKYC"));
        kyc.findViewById(R.id.btn_submit).performClick();
        assertEquals("KYC documents of 9000000015 submitted for approval", alertAfter(ShadowDialog.getLatestDialog()).getContentText());
        confirm();
        // After submission, the reloaded home shows the pending message on the kyc view instead of
        // the limit message.
        assertEquals(AppConfig.kycPendingMessage, text(loaded(nextStarted(kyc)).getWindow().getDecorView(), R.id.kyc));
    }

    @Test
    public void refusedRequestsShowTheServersReasonAndChargeNothing() {
        double before = wallet();
        IPayTabsActivity tabs = tabs("9000000011");
        View form = tab(tabs, 1, AddBeneficiaryFragment.class).getView();
        ((EditText) form.findViewById(R.id.input_number)).setText("11112222333");
        ((EditText) form.findViewById(R.id.input_ifsc)).setText("SBIN0000300");
        ((EditText) form.findViewById(R.id.input_name)).setText("Unknown");
        // The server refuses an unknown account. The alert carries its reason under the failed
        // title, and the wallet stays as it was.
        form.findViewById(R.id.btn_validate).performClick();
        Dialog warning = alertAfter(null);
        confirm();
        SweetAlertDialog failed = alertAfter(warning);
        assertEquals(tabs.getString(R.string.failed), failed.getTitleText());
        assertEquals("Account 11112222333 not found at SBIN0000300", failed.getContentText());
        assertEquals(before, wallet(), 0.001);

        // Validating a beneficiary that is not yet activated leads to the OTP screen, where a code
        // is refused because no OTP is pending.
        row(tab(tabs, 0, BeneficiaryListFragment.class), "Suresh Patel").findViewById(R.id.validates).performClick();
        confirm();
        IPayOTPActivity otp = open(IPayOTPActivity.class, nextStarted(tabs));
        type(otp, R.id.input_otp, "123456");
        otp.findViewById(R.id.btn_otp).performClick();
        assertEquals("No OTP pending, please resend the OTP", alertAfter(null).getContentText());
    }
}
