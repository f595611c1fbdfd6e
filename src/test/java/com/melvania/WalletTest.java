/*
 * Drives the wallet screens under Robolectric. Each test logs a user in through TestSupport so
 * SessionStore holds that user's token and balances, opens one activity on its own, types into
 * fields and presses buttons. Results are read from the first SweetAlertDialog shown after the
 * dialogs counted before the action, and from the lists the screens fill in AppData. Loads finish
 * asynchronously, so the helpers poll with TestSupport.waitFor. Balances are checked by logging in
 * again before and after a change and comparing the two values.
 */
package com.melvania;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bhimapp.upisdk.model.TransactionRes;
import com.google.android.material.textfield.TextInputLayout;
import com.melvania.activity.CreateUserActivity;
import com.melvania.activity.CreditandDebitActivity;
import com.melvania.activity.LoadMoneyActivity;
import com.melvania.activity.PaymentRequestActivity;
import com.melvania.activity.UserListActivity;
import com.melvania.activity.UserPaymentRequestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.PaymentRequestHandler;
import app.core.data.AppData;
import app.main.model.PaymentRequest2;
import app.model.AccountItem;
import app.session.SessionStore;
import cn.pedant.SweetAlert.SweetAlertDialog;
import config.AppConfig;
import core.app.model.PaymentRequest;

import static com.melvania.TestSupport.text;
import static com.melvania.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fund requests and their approval, downline users (create, list, search, credit, debit) and UPI top-up. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The distributor account that receives the fund requests, creates the new user and credits or
     * debits a retailer in the tests below.
     */
    static final String PARENT = "9876500091", PARENT_PWD = "wal@191";

    Application app;

    @Before
    public void setUp() {
        // AppConfig and AppData fields are static, so they are reset before each test rather than
        // left with values from an earlier one.
        app = RuntimeEnvironment.getApplication();
        // these screens are opened on their own here, with no dashboard behind them
        AppConfig.progressDialogDmr = null;
        AppConfig.showBalance = true;
        AppConfig.showLimit = true;
        AppData.modes = null;
        AppData.bankList = null;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first loads have started when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    <T extends Activity> T open(Class<T> type) {
        // Opens the screen with a plain intent that carries no extras.
        return open(type, new Intent(app, type));
    }

    /** Selects the spinner's entry with this text, as a tap does. */
    static void choose(Spinner spinner, String item) {
        // Every entry is checked, so if two entries share the text, the last one is selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
            }
        }
        // Runs the work the selection posted to the main looper, so the screen's selection handler
        // has run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails when no entry has the text, because the selection then stays where it was.
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    static void waitForItems(Spinner spinner, int count) {
        // Waits for exactly this many entries; getCount is 0 while no adapter is set, so a spinner
        // whose list has not loaded keeps the wait going.
        TestSupport.waitFor(() -> spinner.getAdapter() != null && spinner.getCount() == count);
    }

    static int shown() {
        // The count of dialogs shown so far; tests save it before an action and pass it to
        // alertSince so that earlier alerts are skipped.
        return ShadowDialog.getShownDialogs().size();
    }

    /** The first alert shown after the first `seen` dialogs (progress dialogs come and go in between). */
    static SweetAlertDialog alertSince(int seen) {
        // The lambda cannot hand back the dialog, so the scan runs again once it has found one.
        TestSupport.waitFor(() -> firstAlert(seen) != null);
        return firstAlert(seen);
    }

    static SweetAlertDialog firstAlert(int seen) {
        // Example: with seen = 3 and shown dialogs [alert, progress, progress, progress, alert],
        // the scan starts at index 3 and returns the alert at index 4, not the one at index 0.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = seen; i < dialogs.size(); i++) {
            if (dialogs.get(i) instanceof SweetAlertDialog) {
                return (SweetAlertDialog) dialogs.get(i);
            }
        }
        // Null means no alert has been shown since index seen yet, which keeps alertSince polling.
        return null;
    }

    /** Presses "yes" on the question just asked; returns the count of dialogs shown so far. */
    static int confirm() {
        // Must be called right after the button that asks the question, while that question is
        // still the latest dialog. The count it returns makes alertSince(confirm()) skip the
        // question and find only the result alert.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        return shown();
    }

    /** The list's row that shows this text in the view with this id, once a load shows it. */
    static View row(RecyclerView list, int id, String shown) {
        // A one-element array, because the lambda can only capture an effectively final local
        // variable.
        View[] row = new View[1];
        TestSupport.waitFor(() -> {
            // A measure and layout pass on each poll turns rows bound after a new load into
            // children; the 4000-pixel height lets rows further down be laid out too.
            list.measure(0, 0);
            list.layout(0, 0, 480, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                // The whole text must match, for example "Amount : 1234.00"; if several rows
                // match, the last one is kept.
                if (text(list.getChildAt(i), id).equals(shown)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    SessionStore login(String user, String password) {
        // Fails the test at once if the login does not answer "SUCCESS", so later steps never run
        // on a stale session.
        assertEquals("SUCCESS", TestSupport.login(user, password));
        return new SessionStore(app);
    }

    /** The user's main balance, as a fresh login gives it. */
    double balance(String user, String password) {
        // Each call logs the user in again, so the value is the balance after every earlier
        // change.
        return Double.parseDouble(login(user, password).getUserBalance());
    }

    /** The user requests funds from its parent through the app's PaymentRequestHandler. */
    void requestFunds(String user, String password, String amount) {
        // The request is posted directly, without the request screen, so tests that act on a
        // request need not fill in the form.
        SessionStore session = login(user, password);
        Map<String, String> params = new HashMap<>();
        params.put(AppConfig.apiTokenKey, session.getUserApiToken());
        params.put(AppConfig.amtKey, amount);
        // Fixed mode id "2" and bank id "11" are sent as they are.
        params.put(AppConfig.paymentModeIdKey, "2");
        params.put(AppConfig.bankIdKey, "11");
        params.put(AppConfig.transferTypeKey, "main");
        // Example: an amount of "1234" gives the info "UTR 1234".
        params.put(AppConfig.paymentInfoKey, "UTR " + amount);
        params.put(AppConfig.formatKey, AppConfig.jsonKey);
        String[] tag = new String[1];
        // The callback keeps only its first argument, the tag; the wait ends on any answer, and
        // the assert then requires "PAY".
        PaymentRequestHandler.getInstance(app).postRequest((t, m) -> tag[0] = t, AppConfig.paymentRequestUrl, params);
        TestSupport.waitFor(() -> tag[0] != null);
        assertEquals("PAY", tag[0]);
    }

    @Test
    public void aRetailerRequestsFundsWithTheModeAndBankFromTheServer() {
        login("9876500092", "wal@192");
        PaymentRequestActivity screen = open(PaymentRequestActivity.class);
        Spinner modes = screen.findViewById(R.id.select_paymentmode), banks = screen.findViewById(R.id.select_bank);
        // Both spinners are filled from loads, so choosing an entry before they arrive would fail
        // the assert in choose.
        waitForItems(modes, 6);
        waitForItems(banks, 3);
        choose(modes, "NEFT");
        choose(banks, "HDFC Bank");

        // Pressed before an amount is typed, the button must set the amount error and send
        // nothing.
        screen.findViewById(R.id.btn_payment_request).performClick();
        assertEquals(screen.getString(R.string.err_msg_amountp),
                ((TextInputLayout) screen.findViewById(R.id.input_layout_amount)).getError().toString());

        type(screen, R.id.input_amount, "1500");
        type(screen, R.id.input_info, "UTR 881204");
        screen.findViewById(R.id.btn_payment_request).performClick();
        // The typed "1500" is expected back formatted with two decimals, as "1500.00".
        assertTrue(alertSince(0).getContentText().startsWith("Payment request of Rs 1500.00 sent"));
        // the "my requests" tab reloads with it on top
        TestSupport.waitFor(() -> !AppData.paymentRequests.isEmpty() && AppData.paymentRequests.get(0).getPaymentInfo().equals("UTR 881204"));
        PaymentRequest2 mine = AppData.paymentRequests.get(0);
        // The four fields are joined so that a single assert shows all of them when one is wrong.
        assertEquals("1500.00 NEFT main Pending", mine.getAmt() + " " + mine.getPaymentMode() + " " + mine.getType() + " " + mine.getStatus());
    }

    @Test
    public void myRequestsListsThemAndDeletesOne() {
        // A fresh request of 1234 gives the list a row whose amount text is known.
        requestFunds("9876500092", "wal@192", "1234");
        PaymentRequestActivity screen = open(PaymentRequestActivity.class);
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        row(list, R.id.amt, "Amount : 1234.00").findViewById(R.id.delete).performClick();
        assertTrue(alertSince(confirm()).getContentText().matches("Payment request \\d+ deleted"));
        // Passes once no request in the reloaded list has amount "1234.00".
        TestSupport.waitFor(() -> !amounts(AppData.paymentRequests).contains("1234.00"));
    }

    static List<String> amounts(List<PaymentRequest2> requests) {
        List<String> amounts = new ArrayList<>();
        for (PaymentRequest2 r : requests) {
            amounts.add(r.getAmt());
        }
        return amounts;
    }

    static boolean pending(String user) {
        // True when AppData.requests holds any request from this username; the approval test waits
        // on it both for requests to arrive and for them to leave the list.
        for (PaymentRequest r : AppData.requests) {
            if (r.getUsername().equals(user)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theParentAcceptsOneRequestWhichCreditsItAndRejectsAnother() {
        // Both balances are taken before the requests, so the final asserts measure only the
        // effect of the approve and reject actions.
        double accepted = balance("9876500093", "wal@193"), rejected = balance("9876500094", "wal@194");
        requestFunds("9876500093", "wal@193", "700");
        requestFunds("9876500094", "wal@194", "400");

        login(PARENT, PARENT_PWD);
        UserPaymentRequestActivity screen = open(UserPaymentRequestActivity.class);
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        TestSupport.waitFor(() -> list.getAdapter() != null && pending("9876500093") && pending("9876500094"));

        row(list, R.id.username, "User Name : 9876500093").findViewById(R.id.accept).performClick();
        assertEquals("Credited Rs 700.00 to 9876500093 (main wallet) by NEFT", alertSince(confirm()).getContentText());
        TestSupport.waitFor(() -> !pending("9876500093"));

        row(list, R.id.username, "User Name : 9876500094").findViewById(R.id.reject).performClick();
        assertTrue(alertSince(confirm()).getContentText().endsWith(" rejected"));
        TestSupport.waitFor(() -> !pending("9876500094"));

        // Example: a starting balance of 1000.0 must become 1700.0 after the accepted 700; the
        // rejected user's balance must not change. The 0.001 tolerance absorbs rounding in the
        // parsed doubles.
        assertEquals(accepted + 700, balance("9876500093", "wal@193"), 0.001);
        assertEquals(rejected, balance("9876500094", "wal@194"), 0.001);
    }

    @Test
    public void aDistributorCreatesARetailerWhoCanLogIn() throws Exception {
        login(PARENT, PARENT_PWD);
        CreateUserActivity screen = open(CreateUserActivity.class);
        // The role is chosen first; the package spinner is then expected to fill with 4 entries.
        choose(screen.findViewById(R.id.role), "Retailer");
        Spinner packages = screen.findViewById(R.id.packages);
        waitForItems(packages, 4);
        choose(packages, "Retailer Gold");
        type(screen, R.id.input_username, "nitashah");
        type(screen, R.id.input_first, "Nita Shah");
        type(screen, R.id.input_number, "9876509101");
        type(screen, R.id.input_address, "5 Hill Road, Bandra");
        type(screen, R.id.input_email, "nita.shah@mail.example");
        screen.findViewById(R.id.btn_add).performClick();
        assertEquals("User 9876509101 created, the password was sent to 9876509101", alertSince(0).getContentText());

        // The new user's password is taken from the last SMS sent to the new number, looked up
        // with the key "PASSWORD".
        SessionStore created = login("9876509101", TestSupport.lastSms("9876509101", "PASSWORD"));
        // The role chosen as "Retailer" is expected back as "Vendor", and the full name typed into
        // input_first is expected back split at the space into first and last name.
        assertEquals("Vendor nita.shah@mail.example Nita Shah", created.getRole() + " " + created.getUserEmail()
                + " " + created.getFirstName() + " " + created.getLastName());
    }

    static List<String> usernames() {
        List<String> names = new ArrayList<>();
        // AppData.accounts holds the rows the user list loaded, so the names follow what the
        // screen shows.
        for (AccountItem a : AppData.accounts) {
            names.add(a.getUsername());
        }
        return names;
    }

    @Test
    public void usersAreListedByRoleAndSearched() {
        login(PARENT, PARENT_PWD);
        // The role extra picks which users are listed, and it also sets the title checked below.
        UserListActivity screen = open(UserListActivity.class,
                new Intent(app, UserListActivity.class).putExtra(AppConfig.roleKey, "Vendor"));
        assertEquals("Vendor List", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        // At least 5 rows, not an exact count, since other tests may add users to this
        // distributor.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 5);
        assertTrue(usernames().contains("9876500095"));
        assertFalse(usernames().contains("9876500001")); // another distributor's retailer
        assertEquals("Name : Sanjay Bose", text(row(list, R.id.username, "User Name : 9876500095"), R.id.name));

        // A lower-case part of a name is enough for the search to find exactly one user.
        type(screen, R.id.user_name, "bose");
        screen.findViewById(R.id.search).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("[9876500095]", usernames().toString());

        int seen = shown();
        // A second press of search is expected to show the username_name message rather than run
        // another search.
        screen.findViewById(R.id.search).performClick();
        assertEquals(screen.getString(R.string.username_name), alertSince(seen).getContentText());
    }

    @Test
    public void aDistributorCreditsAndDebitsARetailerWithTheChosenMode() {
        // Each balance call logs a user in, so the DMR balance must be read right after it, before
        // the next login replaces the session.
        double child = balance("9876500095", "wal@195");
        double childDmr = Double.parseDouble(new SessionStore(app).getDmrUserBalance());
        double parent = balance(PARENT, PARENT_PWD);
        double parentDmr = Double.parseDouble(new SessionStore(app).getDmrUserBalance());
        // The screen opens while the distributor is logged in, so the transfers come from that
        // account.
        CreditandDebitActivity screen = open(CreditandDebitActivity.class);
        Spinner modes = screen.findViewById(R.id.select_paymentmode);
        waitForItems(modes, 6);
        choose(modes, "IMPS");
        type(screen, R.id.input_username, "9876500095");
        type(screen, R.id.input_amount, "250");
        type(screen, R.id.input_info, "top up");
        screen.findViewById(R.id.btn_credit_debit).performClick();
        assertEquals("Credited Rs 250.00 to 9876500095 (main wallet) by IMPS", alertSince(0).getContentText());
        // a silent login shows the new balance and clears the form
        TestSupport.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.bal_current).equals("Main ₹ " + (parent - 250)));
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.input_username));

        int seen = shown();
        // Switches the form to a debit from the DMR wallet before the mode and fields are set
        // again.
        screen.findViewById(R.id.debit).performClick();
        screen.findViewById(R.id.dmr).performClick();
        choose(modes, "Cash");
        type(screen, R.id.input_username, "9876500095");
        type(screen, R.id.input_amount, "100");
        screen.findViewById(R.id.btn_credit_debit).performClick();
        assertEquals("Debited Rs 100.00 from 9876500095 (dmr wallet) by Cash", alertSince(seen).getContentText());
        // A debit from the child moves 100 into the parent's DMR wallet, so that balance rises.
        TestSupport.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.dmr_current).equals("DMR ₹ " + (parentDmr + 100)));

        // This login as the child also makes the next SessionStore read the child's DMR balance.
        assertEquals(child + 250, balance("9876500095", "wal@195"), 0.001);
        assertEquals(childDmr - 100, Double.parseDouble(new SessionStore(app).getDmrUserBalance()), 0.001);
    }

    @Test
    public void upiLoadMoneyIsRefusedOutsideTheLimitsAndTheStandInNeverPays() {
        SessionStore session = login("9876500096", "wal@196");
        LoadMoneyActivity screen = open(LoadMoneyActivity.class);
        // 50 is below the limit: the screen shows the default-amount notice instead, and no dialog
        // is shown.
        type(screen, R.id.load_amount, "50");
        screen.findViewById(R.id.btn_load).performClick();
        assertEquals("Paying Default Amount ₹ 100", text(screen.getWindow().getDecorView(), R.id.valid));
        assertEquals(0, shown());

        // 500 is within the limits, so a payment is started; the test expects it to end in the
        // failed alert.
        type(screen, R.id.load_amount, "500");
        screen.findViewById(R.id.btn_load).performClick();
        SweetAlertDialog unpaid = alertSince(0);
        assertEquals(screen.getString(R.string.failed), unpaid.getTitleText());
        assertTrue(unpaid.getContentText().contains("not completed"));

        // only a paid answer (here the test's own) shows its status and logs in again for the new balance
        session.setUserBalance("1.00");
        int seen = shown();
        // The listener callback is called directly, with getters overridden to give a success code
        // and a status message.
        screen.onTransactionResponse(new TransactionRes() {
            @Override
            public String getStatuscode() {
                return "SUCCESS";
            }

            @Override
            public String getStatus() {
                return "Rs 500.00 added to your main wallet";
            }
        });
        SweetAlertDialog paid = alertSince(seen);
        // The title is expected to carry the status code and the content the status message.
        assertEquals("SUCCESS Rs 500.00 added to your main wallet", paid.getTitleText() + " " + paid.getContentText());
        TestSupport.waitFor(() -> !session.getUserBalance().equals("1.00"));
    }
}
