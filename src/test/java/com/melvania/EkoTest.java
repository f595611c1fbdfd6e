/*
 * Robolectric tests of the Eko money transfer screens. They find or register a customer on the
 * AddBeneMain home, then use its three pager tabs to list, delete and add recipients and to show
 * the transfer history. From there they send money through TransferActivity and refund a failed
 * transfer with an OTP. The helpers idle the main looper, lay the window out at a fixed size so
 * RecyclerView rows get bound, wait for asynchronous answers and return the next alert. Each test
 * also reads the static DataHolder lists, the session, and the DMR wallet balance before and after
 * a charge.
 */
package com.melvania;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.melvania.ekodmr.eko.AddBeneMain;
import com.melvania.ekodmr.eko.ResendRf;
import com.melvania.ekodmr.eko.TransferActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.addbeneficiary.BeneficiariesFragment;
import app.data.holder.DataHolder;
import app.session.SessionStore;
import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.melvania.TestSupport.next;
import static com.melvania.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EkoTest {

    Application app;
    SessionStore session;
    /**
     * Kept as a field so a test can see when the controller holds a new activity after the home
     * recreates itself.
     */
    ActivityController<AddBeneMain> screen;

    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        assertEquals("SUCCESS", TestSupport.login("9876500121", "eko@121"));
        session = new SessionStore(app);
    }

    /** The Eko home as the app starts it (no extras), with the customer found by its mobile number. */
    AddBeneMain home(String customer) {
        // Built with a bare intent, the way the app starts the home, and then set up through
        // create, start and resume.
        screen = Robolectric.buildActivity(AddBeneMain.class, new Intent(app, AddBeneMain.class)).setup();
        AddBeneMain home = screen.get();
        ((EditText) home.findViewById(R.id.input_customer)).setText(customer);
        home.findViewById(R.id.btn_customer).performClick();
        return tabs(home);
    }

    static AddBeneMain tabs(AddBeneMain home) {
        // Waits until the pager has an adapter, which marks the customer lookup as finished, and
        // then lays the screen out.
        TestSupport.waitFor(() -> home.viewPager.getAdapter() != null);
        layout(home);
        return home;
    }

    /** Lays the screen out, so the tabs and list rows exist and can be tapped. */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // Idles the main looper first so posted work runs, then measures and lays out at 1080 by
        // 6000 exactly, which gives the list rows room to be bound.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    static Fragment tab(AddBeneMain home, int position) {
        home.viewPager.setCurrentItem(position);
        layout(home);
        // Reads the fragment for this position from the pager's adapter after switching to it.
        return ((app.plans.adapters.PlanPagerAdapter) home.viewPager.getAdapter()).getItem(position);
    }

    static View row(Fragment tab, int position) {
        RecyclerView list = tab.getView().findViewById(R.id.activity_listview);
        // Waits until the list has an adapter holding more than the requested position, then lays
        // out so the holder at that position exists.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        layout(tab.getActivity());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    /** Waits for a new alert after the given one, and returns it. */
    static SweetAlertDialog alertAfter(Dialog previous) {
        // Accepts only a SweetAlertDialog that is showing and differs from the given one; passing
        // null accepts the first such alert.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm(Dialog alert) {
        // Presses the confirm button of the given SweetAlertDialog.
        alert.findViewById(R.id.confirm_button).performClick();
    }

    /** The DMR wallet's balance; money transfers leave the main wallet as seeded. */
    double balance() {
        // Asks TestSupport for the DMR wallet balance of this login, passing its seeded default.
        return TestSupport.dmrBalance("9876500121", "eko@121", "50000.00");
    }

    @Test
    public void theHomeFindsTheCustomerAndHostsTheEkoTabs() {
        AddBeneMain home = home("9100000001");
        // The home shows three tabs: recipients, add recipient and history.
        assertEquals(3, home.viewPager.getAdapter().getCount());
        assertEquals("9100000001", session.getCustomerId());
        // The limit label ends with the rupee sign followed by the limit the session stored.
        assertTrue(text(home.getWindow().getDecorView(), R.id.limit).endsWith("₹ " + session.getEkoLimit()));
        assertEquals("100", DataHolder.session.getMinAmt());
        // After the lookup, the static holder carries this customer's three payees and the minimum
        // amount.
        assertEquals(3, DataHolder.payees.size());
        View first = row(tab(home, 0), 0);
        assertEquals("Name : Meena Devi", text(first, R.id.nickname));
        assertEquals("A/C Number : 30011223344", text(first, R.id.accountnumber));

        // Another customer: the home recreates itself and shows that customer's recipients.
        ((EditText) home.findViewById(R.id.input_customer)).setText("9100000004");
        home.findViewById(R.id.btn_customer).performClick();
        // Waits until the controller holds a different activity instance with its pager ready,
        // which shows the home recreated itself for the new customer.
        TestSupport.waitFor(() -> screen.get() != home && screen.get().viewPager.getAdapter() != null);
        assertEquals("9100000004", session.getCustomerId());
        AddBeneMain again = tabs(screen.get());
        again.viewPager.setCurrentItem(0);
        // Takes the recipients tab from the new home's attached fragments, matched by its type.
        Fragment shown = again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BeneficiariesFragment).findFirst().get();
        assertEquals("Name : Arjun Mehta", text(row(shown, 0), R.id.nickname));
    }

    @Test
    public void aNewCustomerIsRegisteredWithTheOtpTextedToIt() throws Exception {
        AddBeneMain home = Robolectric.buildActivity(AddBeneMain.class, new Intent(app, AddBeneMain.class)).setup().get();
        View screen = home.getWindow().getDecorView();
        type(screen, R.id.input_customer, "91000");
        home.findViewById(R.id.btn_customer).performClick();
        // A five-digit number gets a field error on the customer input and no request.
        assertEquals(home.getString(R.string.err_v_msg_usernamep), ((TextInputLayout) home.findViewById(R.id.input_layout_customer)).getError());

        type(screen, R.id.input_customer, "9100000009");
        home.findViewById(R.id.btn_customer).performClick();
        SweetAlertDialog notFound = alertAfter(null);
        assertTrue(notFound.getContentText().contains("not found"));
        // A number the server doesn't know brings up an alert, and the name field appears for
        // registration.
        assertEquals(View.VISIBLE, home.findViewById(R.id.input_layout_customer_name).getVisibility());

        type(screen, R.id.input_customer_name, "Vinod Shetty");
        home.findViewById(R.id.btn_customer).performClick();
        // Passing the previous alert makes the wait skip it and return only the OTP message.
        SweetAlertDialog otpSent = alertAfter(notFound);
        assertTrue(otpSent.getContentText().startsWith("OTP sent to 9100000009"));
        type(screen, R.id.input_otp, "000000");
        home.findViewById(R.id.btn_customer).performClick();
        // A wrong code gets a server alert, and the customer stays unregistered.
        assertEquals("Wrong OTP", alertAfter(otpSent).getContentText());

        // TestSupport.lastSms supplies the code that was texted to this number.
        type(screen, R.id.input_otp, TestSupport.lastSms("9100000009", "EKOCUSTOMER"));
        home.findViewById(R.id.btn_customer).performClick();
        tabs(home);
        assertEquals("25000.00", session.getEkoLimit());
        // The newly registered customer starts with the limit shown and no recipients.
        assertEquals(0, DataHolder.banks.size());
    }

    @Test
    public void swipingTheRecipientsReloadsThem() {
        BeneficiariesFragment recipients = (BeneficiariesFragment) tab(home("9100000001"), 0);
        // Emptied first, so the size check afterwards shows the reload refilled it.
        DataHolder.banks.clear();
        recipients.loadBeneficiaries();
        // The swipe spinner is on while the reload runs and turns off when its answer arrives.
        assertTrue(recipients.refreshLayout.isRefreshing());
        TestSupport.waitFor(() -> !recipients.refreshLayout.isRefreshing());
        assertEquals(2, DataHolder.banks.size());
        assertEquals("Name : Suresh Patel", text(row(recipients, 1), R.id.nickname));
    }

    @Test
    public void aDeletedRecipientIsGoneWhenTheHomeReloads() {
        AddBeneMain home = home("9100000002");
        // Taps delete on the first row and confirms it; the next alert after that confirm dialog
        // reports the deletion.
        confirmOn(row(tab(home, 0), 0), R.id.del);
        SweetAlertDialog deleted = alertAfter(ShadowDialog.getLatestDialog());
        assertTrue(deleted.getContentText().startsWith("Recipient Lata Kulkarni"));
        confirm(deleted);
        // Confirming the deletion starts the home again, and the reloaded list keeps one
        // recipient.
        AddBeneMain reloaded = tabs(next(home, AddBeneMain.class));
        assertEquals(1, DataHolder.banks.size());
        assertEquals("Name : Nitin Rao", text(row(tab(reloaded, 0), 0), R.id.nickname));
    }

    /** Taps a row's button and says yes to its confirm dialog. */
    static void confirmOn(View row, int button) {
        row.findViewById(button).performClick();
        confirm(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anAccountIsVerifiedForAFeeThenAddedAsRecipient() {
        AddBeneMain home = home("9100000003");
        View add = tab(home, 1).getView();
        // The add tab is filled in with the current customer's number.
        assertEquals("9100000003", text(add, R.id.input_username));
        double before = balance();
        type(add, R.id.input_name, "Anil");
        type(add, R.id.input_number, "123456789012");
        type(add, R.id.input_ifsc, "ICIC0000104");
        type(add, R.id.input_mobile, "9100000016");
        // Validating the account costs a fee of 3, taken from the DMR balance, and replaces the
        // typed name with the bank's account name.
        confirmOn(add, R.id.btn_validate);
        SweetAlertDialog verified = alertAfter(ShadowDialog.getLatestDialog());
        assertEquals(home.getString(R.string.success), verified.getTitleText());
        assertEquals("ANIL SHARMA", text(add, R.id.input_name));
        assertEquals(before - 3, balance(), 0.001);

        add.findViewById(R.id.btn_addbenef).performClick();
        assertEquals("ANIL SHARMA", text(add, R.id.input_name)); // cleared only once the answer is in
        SweetAlertDialog added = alertAfter(verified);
        assertTrue(added.getContentText().startsWith("Recipient ANIL SHARMA (123456789012) added"));
        // After the added alert, the name field is empty again.
        assertEquals("", text(add, R.id.input_name));
        confirm(added);
        // Confirming the added alert reloads the home, and the new recipient comes first in the
        // list.
        AddBeneMain reloaded = tabs(next(home, AddBeneMain.class));
        assertEquals("Name : ANIL SHARMA", text(row(tab(reloaded, 0), 0), R.id.nickname));
    }

    @Test
    public void anUnknownAccountFailsItsCheckWithoutCharge() {
        View add = tab(home("9100000003"), 1).getView();
        double before = balance();
        type(add, R.id.input_name, "Someone");
        type(add, R.id.input_number, "999999999999");
        type(add, R.id.input_ifsc, "SBIN0000300");
        type(add, R.id.input_mobile, "9100000017");
        confirmOn(add, R.id.btn_validate);
        SweetAlertDialog failed = alertAfter(ShadowDialog.getLatestDialog());
        assertEquals("FAILED", failed.getTitleText());
        assertEquals("Account 999999999999 not found at SBIN0000300", failed.getContentText());
        // A failed check leaves the balance unchanged, so no fee is charged.
        assertEquals(before, balance(), 0.001);
    }

    /** The transfer screen of the first recipient, opened from its row, with a GPS fix. */
    TransferActivity transferScreen(AddBeneMain home) {
        // Grants the location permissions and enables GPS with a fresh last-known fix, so the
        // transfer screen finds a location when it opens.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.1136);
        fix.setLongitude(72.8697);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The transfer button on the first recipient row opens TransferActivity for that
        // recipient.
        row(tab(home, 0), 0).findViewById(R.id.trans).performClick();
        return next(home, TransferActivity.class);
    }

    @Test
    public void moneyIsSentByImpsWithProofAndPincode() {
        TransferActivity transfer = transferScreen(home("9100000001"));
        View screen = transfer.getWindow().getDecorView();
        assertEquals("A/C Number : 30011223344", text(screen, R.id.acno));
        double before = balance();
        type(screen, R.id.input_proof, "ABCPK1234A");
        type(screen, R.id.input_pincode, "400069");
        type(screen, R.id.input_amt, "500");
        transfer.findViewById(R.id.btn_transfer).performClick();
        // Confirms the dialog that the transfer button opened, then waits for the result alert
        // after it.
        confirm(ShadowDialog.getLatestDialog());
        SweetAlertDialog sent = alertAfter(ShadowDialog.getLatestDialog());
        assertTrue(sent.getContentText().startsWith("Rs 500.00 sent to Meena Devi (30011223344) by IMPS"));
        // A successful send clears the amount field, and the balance drops by the amount sent.
        assertEquals("", text(screen, R.id.input_amt));
        assertEquals(before - 500, balance(), 0.001);
    }

    @Test
    public void amountsOverTheLimitOrUnderTheMinimumAreRefused() {
        TransferActivity transfer = transferScreen(home("9100000001"));
        View screen = transfer.getWindow().getDecorView();
        TextInputLayout amount = transfer.findViewById(R.id.input_layout_amount);
        type(screen, R.id.input_proof, "ABCPK1234A");
        type(screen, R.id.input_pincode, "400069");
        // 4500 is refused with err_amt_valid, and 50 is refused with a message built from the
        // minimum of 100.
        type(screen, R.id.input_amt, "4500");
        transfer.findViewById(R.id.btn_transfer).performClick();
        assertEquals(transfer.getString(R.string.err_amt_valid), amount.getError());
        type(screen, R.id.input_amt, "50");
        transfer.findViewById(R.id.btn_transfer).performClick();
        assertEquals("    Amount must be at least Rs 100", amount.getError());
        // Neither amount opens a confirm alert, so nothing is sent.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog));
    }

    @Test
    public void theHistoryListsTheCustomersTransfers() {
        Fragment history = tab(home("9100000001"), 2);
        RecyclerView list = history.getView().findViewById(R.id.activity_listview);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The last row of the list is taken as the oldest transfer.
        View oldest = row(history, list.getAdapter().getItemCount() - 1);
        assertEquals("Status : SUCCESS", text(oldest, R.id.status));
        assertEquals("Amount : ₹ 1000.00", text(oldest, R.id.amount));
        assertEquals("Account No. : 30011223344", text(oldest, R.id.acno));
    }

    @Test
    public void aFailedTransferIsRefundedWithTheCustomersOtp() throws Exception {
        Fragment history = tab(home("9100000004"), 2);
        View failed = row(history, 0);
        assertEquals("Status : FAILED", text(failed, R.id.status));
        failed.findViewById(R.id.refund).performClick();
        // Tapping refund on the failed row opens ResendRf, which sends the refund OTP and shows an
        // alert.
        ResendRf refund = next(history.getActivity(), ResendRf.class);
        SweetAlertDialog otpSent = alertAfter(null);
        assertTrue(otpSent.getContentText().startsWith("Refund OTP sent"));
        double before = balance();

        View screen = refund.getWindow().getDecorView();
        type(screen, R.id.input_otp, "000000");
        refund.findViewById(R.id.btn_submit).performClick();
        // A wrong OTP gets an alert, and the balance stays unchanged.
        SweetAlertDialog wrong = alertAfter(otpSent);
        assertEquals("Wrong OTP", wrong.getContentText());

        type(screen, R.id.input_otp, TestSupport.lastSms("9100000004", "EKOREFUND"));
        refund.findViewById(R.id.btn_submit).performClick();
        SweetAlertDialog done = alertAfter(wrong);
        assertEquals("Refund done, Rs 1500.00 credited to your wallet", done.getContentText());
        // Waits until the session's DMR balance shows the credit before comparing it with the
        // wallet balance.
        TestSupport.sessionDmrBalanceBecomes(before + 1500);
        assertEquals(before + 1500, balance(), 0.001);
    }
}
