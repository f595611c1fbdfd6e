/*
 * Drives the SP money-transfer screens under Robolectric. It registers a customer and confirms it
 * with the code read from the SMS outbox, loads the tabbed home, then adds, validates, deletes and
 * pays beneficiaries and re-initiates a failed transfer. Before each test, loggedIn clears
 * AppData.banks and logs in, so loaded() can wait for a fresh bank list as the sign the home has
 * its data. Screens are chained through TestSupport.next, and alerts through EkoTest.alertAfter,
 * so each wait returns the dialog after the one just handled.
 */
package com.melvania;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.melvania.spdmr.sptransfer.SPAddBeneAndBeneDataTabsActivity;
import com.melvania.spdmr.sptransfer.SPCustomerRegisterActivity;
import com.melvania.spdmr.sptransfer.SPOTCActivity;
import com.melvania.spdmr.sptransfer.SPReTransferActivity;
import com.melvania.spdmr.sptransfer.SPTransferActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.data.AppData;
import app.session.SessionStore;
import app.transfer.ui.AddBeneficiaryFragment;
import app.transfer.ui.AllBeneficiariesFragment;
import app.transfer.ui.TransactionHistoryFragment;
import cn.pedant.SweetAlert.SweetAlertDialog;
import config.AppConfig;

import static com.melvania.EkoTest.alertAfter;
import static com.melvania.EkoTest.confirm;
import static com.melvania.EkoTest.layout;
import static com.melvania.EkoTest.row;
import static com.melvania.TestSupport.next;
import static com.melvania.TestSupport.text;
import static com.melvania.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpaisaTest {

    Application app;
    SessionStore session;

    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so that loaded() waits for this test's own bank list rather than one left over
        // in the static field.
        AppData.banks = null;
        assertEquals("SUCCESS", TestSupport.login("9876500131", "spa@131"));
        // Built after login, so it reads the session that login just stored.
        session = new SessionStore(app);
    }

    /** The SPaisa home of this customer, once its banks and beneficiaries are loaded. */
    SPAddBeneAndBeneDataTabsActivity home(String customer) {
        // The customer number goes into the session first. The home is then built and held until
        // its data and progress dialog are done.
        session.setCustomerNumber(customer);
        return loaded(Robolectric.buildActivity(SPAddBeneAndBeneDataTabsActivity.class, new Intent(app, SPAddBeneAndBeneDataTabsActivity.class)).setup().get());
    }

    static SPAddBeneAndBeneDataTabsActivity loaded(SPAddBeneAndBeneDataTabsActivity home) {
        // Waits for the bank list and for the progress dialog to close, then lays the screen out
        // so the pager's fragments get views.
        TestSupport.waitFor(() -> AppData.banks != null && !home.progressDialog.isShowing());
        layout(home);
        return home;
    }

    /**
     * Switches the ViewPager page and lays out. It returns the first fragment of the type that has
     * a view, since only those can be read, and fails the test if none exists.
     */
    static <F extends Fragment> F tab(SPAddBeneAndBeneDataTabsActivity home, int position, Class<F> type) {
        home.viewPager.setCurrentItem(position);
        layout(home);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The DMR wallet's balance; money transfers leave the main wallet as seeded. */
    double balance() {
        // Each call logs in again. The main wallet must still show 50000.00, so only the DMR
        // figure moves with transfers.
        return TestSupport.dmrBalance("9876500131", "spa@131", "50000.00");
    }

    /** Registers the customer on the registration screen and returns the OTC screen it opens. */
    SPOTCActivity register(String number) {
        SPCustomerRegisterActivity reg = Robolectric.buildActivity(SPCustomerRegisterActivity.class, new Intent(app, SPCustomerRegisterActivity.class)).setup().get();
        type(reg, R.id.input_customer_no, number);
        reg.findViewById(R.id.btn_reg_cust).performClick();
        // A first click without names must set the first-name error, so the request is blocked
        // until the names are typed.
        assertEquals(reg.getString(R.string.err_msg_cust_first), ((TextInputLayout) reg.findViewById(R.id.input_layout_first)).getError());
        type(reg, R.id.input_first, "Vinay");
        type(reg, R.id.input_last, "Joshi");
        reg.findViewById(R.id.btn_reg_cust).performClick();
        return next(reg, SPOTCActivity.class);
    }

    @Test
    public void aRegisteredCustomerIsConfirmedOnlyWithTheLatestOtcAndOpensTheHome() throws Exception {
        SPOTCActivity otc = register("9200000008");
        // The code is captured before the resend. After the resend it must be refused, and only
        // the newest code in the outbox confirms the customer.
        String first = TestSupport.lastSms("9200000008", "SPOTC");
        otc.findViewById(R.id.btn_resend).performClick();
        SweetAlertDialog resent = alertAfter(null);
        assertEquals("OTC sent again to 9200000008", resent.getContentText());
        type(otc, R.id.input_otc, first);
        otc.findViewById(R.id.btn_otc).performClick();
        // Passing resent skips the resend notice, so the alert returned is the answer to the
        // submitted code.
        assertEquals("Invalid OTC", alertAfter(resent).getContentText());

        type(otc, R.id.input_otc, TestSupport.lastSms("9200000008", "SPOTC"));
        otc.findViewById(R.id.btn_otc).performClick();
        SPAddBeneAndBeneDataTabsActivity home = loaded(next(otc, SPAddBeneAndBeneDataTabsActivity.class));
        assertEquals("9200000008", session.getCustomer());
        // The limit shows as 25000.0, the way a double is turned into text when appended to the
        // label.
        assertEquals(AppConfig.transferLimitLabel + "25000.0", text(home.getWindow().getDecorView(), R.id.limit));
        assertTrue(AppData.beneficiaries.isEmpty());
    }

    @Test
    public void theHomeShowsTheBalanceTheBeneficiariesAndTheHistory() {
        SPAddBeneAndBeneDataTabsActivity home = home("9200000001");
        assertEquals(3, home.viewPager.getAdapter().getCount());
        // The card line appends the session balance parsed as a Double, so it reads in the same
        // number form.
        assertEquals(AppConfig.cardBalanceLabel + Double.valueOf(session.getBalance()), text(home.getWindow().getDecorView(), R.id.card));
        assertEquals(3, AppData.banks.size());
        View first = row(tab(home, 0, AllBeneficiariesFragment.class), 0);
        assertEquals("Nick Name : Meena", text(first, R.id.nickname));
        assertEquals("A/C Type : SAVINGS", text(first, R.id.type));
        tab(home, 1, TransactionHistoryFragment.class);
    }

    @Test
    public void aBeneficiaryAddedFromTheHomeIsListedOnceTheOtcConfirmsIt() throws Exception {
        SPAddBeneAndBeneDataTabsActivity home = home("9200000003");
        AddBeneficiaryFragment add = tab(home, 2, AddBeneficiaryFragment.class);
        ((Spinner) add.getView().findViewById(R.id.sp_bank)).setSelection(3);
        layout(home);
        assertEquals("ICIC0000104", text(add.getView(), R.id.input_ifsc));
        type(home, R.id.input_name, "Anil Sharma");
        type(home, R.id.input_number, "123456789012");
        type(home, R.id.input_mobile, "9200000015");
        add.getView().findViewById(R.id.btn_addbenef).performClick();
        // A missing nickname must set its field error, and nothing starts until it is typed.
        assertEquals(home.getString(R.string.err_msg_nick), ((TextInputLayout) home.findViewById(R.id.input_layout_nick)).getError());
        type(home, R.id.input_nick, "Anil");
        add.getView().findViewById(R.id.btn_addbenef).performClick();

        SPOTCActivity otc = next(home, SPOTCActivity.class);
        assertEquals("ICIC0000104", otc.ifsc);
        type(otc, R.id.input_otc, TestSupport.lastSms("9200000003", "SPOTC"));
        otc.findViewById(R.id.btn_otc).performClick();
        loaded(next(otc, SPAddBeneAndBeneDataTabsActivity.class));
        assertEquals("Anil", AppData.beneficiaries.get(0).getNickname());
    }

    @Test
    public void validatingABeneficiaryShowsTheNameTheBankHoldsForFiveRupees() {
        double before = balance();
        SPAddBeneAndBeneDataTabsActivity home = home("9200000001");
        row(tab(home, 0, AllBeneficiariesFragment.class), 0).findViewById(R.id.validates).performClick();
        SweetAlertDialog warning = alertAfter(null);
        confirm(warning);
        SweetAlertDialog details = alertAfter(warning);
        assertEquals("Beneficiary validated", details.getTitleText());
        assertTrue(details.getContentText().startsWith("Account Name : MEENA DEVI"));
        assertTrue(details.getContentText().contains("Branch : Andheri East"));
        // A validation costs exactly 5 from the DMR wallet, compared with a 0.001 tolerance for
        // double rounding.
        assertEquals(before - 5, balance(), 0.001);
    }

    @Test
    public void aBeneficiaryIsDeletedOnceTheOtcConfirmsIt() throws Exception {
        SPAddBeneAndBeneDataTabsActivity home = home("9200000002");
        row(tab(home, 0, AllBeneficiariesFragment.class), 0).findViewById(R.id.del).performClick();
        confirm(alertAfter(null));
        SPOTCActivity otc = next(home, SPOTCActivity.class);
        type(otc, R.id.input_otc, TestSupport.lastSms("9200000002", "SPOTC"));
        otc.findViewById(R.id.btn_otc).performClick();
        loaded(next(otc, SPAddBeneAndBeneDataTabsActivity.class));
        assertTrue(AppData.beneficiaries.isEmpty());
    }

    @Test
    public void sendingMoneyDebitsTheWallet() {
        double before = balance();
        SPAddBeneAndBeneDataTabsActivity home = home("9200000001");
        row(tab(home, 0, AllBeneficiariesFragment.class), 0).findViewById(R.id.trans).performClick();
        SPTransferActivity transfer = next(home, SPTransferActivity.class);
        transfer.findViewById(R.id.btn_transfer).performClick();
        assertEquals(transfer.getString(R.string.err_amt), ((TextInputLayout) transfer.findViewById(R.id.input_layout_amount)).getError());

        type(transfer, R.id.input_amt, "500");
        transfer.findViewById(R.id.btn_transfer).performClick();
        SweetAlertDialog sure = alertAfter(null);
        confirm(sure);
        SweetAlertDialog done = alertAfter(sure);
        // The confirmation names the amount, the beneficiary, the account and the mode.
        assertTrue(done.getContentText().startsWith("Rs 500.00 sent to Meena (30011223344) by IMPS"));
        assertEquals(before - 500, balance(), 0.001);
    }

    @Test
    public void aFailedTransferIsReInitiatedFromTheHistory() {
        double before = balance();
        SPAddBeneAndBeneDataTabsActivity home = home("9200000004");
        View failed = row(tab(home, 1, TransactionHistoryFragment.class), 0);
        assertEquals("Status : FAILED", text(failed, R.id.Status));
        failed.findViewById(R.id.re_initi).performClick();
        SPReTransferActivity again = next(home, SPReTransferActivity.class);
        assertEquals("1200.00", again.amount);
        again.findViewById(R.id.btn_reinitiate).performClick();
        assertTrue(alertAfter(null).getContentText().startsWith("Transfer re-initiated, operator id 8000"));
        // Waits until the app itself has stored the lowered DMR balance before logging in again
        // through balance().
        TestSupport.sessionDmrBalanceBecomes(before - 1200);
        assertEquals(before - 1200, balance(), 0.001);

        again.findViewById(R.id.btn_reinitiate).performClick();
        // The same transfer can be re-initiated only once. Passing the latest dialog makes the
        // wait return the refusal shown after it.
        assertTrue(alertAfter(ShadowDialog.getLatestDialog()).getContentText().endsWith("can't be re-initiated"));
    }

    @Test
    public void refusals() {
        SPAddBeneAndBeneDataTabsActivity home = home("9200000001");
        // Row 1's account is unknown to the bank, so validation answers with a not-found message
        // naming the account and IFSC.
        row(tab(home, 0, AllBeneficiariesFragment.class), 1).findViewById(R.id.validates).performClick();
        SweetAlertDialog warning = alertAfter(null);
        confirm(warning);
        SweetAlertDialog unknown = alertAfter(warning);
        assertEquals("Account 50100223344556 not found at HDFC0000060", unknown.getContentText());

        row(tab(home, 0, AllBeneficiariesFragment.class), 1).findViewById(R.id.trans).performClick();
        SPTransferActivity transfer = next(home, SPTransferActivity.class);
        // An amount the server refuses as over this customer's remaining limit.
        type(transfer, R.id.input_amt, "30000");
        transfer.findViewById(R.id.btn_transfer).performClick();
        SweetAlertDialog sure = alertAfter(unknown);
        confirm(sure);
        assertTrue(alertAfter(sure).getContentText().startsWith("Amount exceeds the customer's remaining limit"));
    }
}
