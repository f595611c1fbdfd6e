/*
 * Robolectric tests of the RBL money-transfer screens. setUp logs in fresh for each test and keeps
 * a SessionStore that the helpers and tests read and change. A beneficiary row is reached as the
 * RBL home would reach it: beneficiaries() sets the sender, opens a session through the keep-alive
 * call when the stored SessionID is "0", and loads the list into AppRegistry.cacheItems. row()
 * then lays that list out through a BeneficiaryAdapter inside a bare Activity, and open() builds
 * the activity that a row click started. press() and pressAndConfirm() pass the latest dialog from
 * before the click to TestSupport.alertAfter, so an alert from an earlier step is not taken for
 * the new one.
 */
package com.melvania;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvania.rbldmr.activity.RBLCreateSenderActivity;
import com.melvania.rbldmr.activity.RBLOTPActivity;
import com.melvania.rbldmr.activity.RBLTransferActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.AppConfigFetcher;
import app.api.responses.BeneficiaryListHandler;
import app.api.responses.SessionRefreshHandler;
import app.beneficiary.BeneficiaryAdapter;
import app.core.api.model.Beneficiary;
import app.registry.AppRegistry;
import app.session.SessionStore;
import cn.pedant.SweetAlert.SweetAlertDialog;
import config.AppConfig;

import static com.melvania.TestSupport.alertAfter;
import static com.melvania.TestSupport.text;
import static com.melvania.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Money transfer through RBL: registering a sender, confirming a beneficiary's activation or
 * removal with its OTP (reached through the RBL beneficiary rows), and sending money.
 * Each test works on its own seeded sender and beneficiary (stubs/data/seed.txt, RBL section).
 */
@RunWith(RobolectricTestRunner.class)
public class RblTest {

    /**
     * The seeded agent login used by every test. wallet() passes the same pair, so its balance
     * belongs to the same account.
     */
    static final String USER = "9876512001", PASSWORD = "rbl@121";
    Application app;
    /**
     * Created only after the login in setUp succeeds. Helpers and tests use it to read and set the
     * RBL customer, the session id and the balances.
     */
    SessionStore session;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test needs a logged-in user, so a failed login stops the test here with the
        // server's status instead of failing later inside a screen.
        assertEquals("SUCCESS", TestSupport.login(USER, PASSWORD));
        session = new SessionStore(app);
    }

    /** Presses the button and returns the alert it brings up. */
    static SweetAlertDialog press(View button) {
        // Captured before the click so that the dialog returned is one this click raised, not one
        // left over from an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        return alertAfter(before);
    }

    /** Presses the row's button, then the confirm button of the alert it opens. */
    static Dialog pressAndConfirm(View row, int id) {
        // The question alert is returned, not any result alert. Callers that need the outcome pass
        // it to alertAfter, as the stale-session and transfer tests do.
        Dialog question = press(row.findViewById(id));
        question.findViewById(R.id.confirm_button).performClick();
        return question;
    }

    /** As an RBL home would: chooses the sender, opens the RBL session if none and loads its beneficiaries. */
    List<Beneficiary> beneficiaries(String sender) {
        // The sender is stored before any request, so the RemitterCode sent and the later screens
        // refer to the same sender.
        session.setRblCustomer(sender);
        Map<String, String> p = new HashMap<>();
        p.put(AppConfig.apiTokenKey, session.getUserApiToken());
        p.put("SessionID", session.getSessionId());
        p.put(AppConfig.formatKey, AppConfig.jsonKey);
        // "0" marks that no RBL session is open. The keep-alive call goes out with a null
        // listener, and the wait ends once the handler has stored a different id.
        if (session.getSessionId().equals("0")) {
            SessionRefreshHandler.getInstance(app).sendRequest(null, AppConfig.rblKeepAliveUrl, p);
            TestSupport.waitFor(() -> !session.getSessionId().equals("0"));
        }
        // Set again because the map was filled with the old "0" before the keep-alive call.
        p.put("SessionID", session.getSessionId());
        p.put("RemitterCode", sender);
        // A one-element array lets the lambda record the callback's first argument. Any non-null
        // value ends the wait, whatever the reply said.
        String[] tag = new String[1];
        BeneficiaryListHandler.getInstance(app).sendRequest((t, m) -> tag[0] = t, AppConfig.rblQueryBeneficiaryListUrl, p);
        TestSupport.waitFor(() -> tag[0] != null);
        // The result is whatever the handler left in AppRegistry.cacheItems when the reply came
        // back.
        return AppRegistry.cacheItems;
    }

    /** The laid-out RBL beneficiary row of this name, shown in a screen of its own. */
    View row(String sender, String name) {
        // A plain Activity gives the adapter's rows a real context. Clicks on those rows start
        // activities that open() can later take from this host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new BeneficiaryAdapter(host, beneficiaries(sender), null, null));
        host.setContentView(list);
        // An explicit measure and layout at 480x2000 makes the RecyclerView create its child views
        // without a drawing pass. Only rows that fit in those 2000 pixels become children, so a
        // beneficiary further down would be reported as missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Each created row's nickname is compared with the name exactly, and the first match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.nickname)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the missing name instead of returning null to the caller.
        throw new AssertionError("no row " + name);
    }

    /**
     * The row's context is the host Activity built by row(). The activity the row started is taken
     * from that host, then built by TestSupport.open.
     */
    static <T extends Activity> T open(Class<T> type, View row) {
        return TestSupport.open(type, TestSupport.nextStarted((Activity) row.getContext()));
    }

    @Test
    public void aSenderIsRegisteredInTheSessionKeepAliveOpensAfterItsFieldsAreChecked() {
        RBLCreateSenderActivity screen = Robolectric.buildActivity(RBLCreateSenderActivity.class,
                new Intent(app, RBLCreateSenderActivity.class)).setup().get();
        // The screen opens an RBL session by itself. Waiting for the RBLS prefix makes sure that
        // reply has been stored before any field is typed.
        TestSupport.waitFor(() -> session.getRblSession().startsWith("RBLS"));
        type(screen, R.id.input_username, "9000001299");
        // First name is left empty and the birth date is 30 February, which does not exist. The
        // first click must therefore stop at the first-name error.
        type(screen, R.id.input_birth, "1991-02-30");
        type(screen, R.id.input_address, "400001");
        screen.findViewById(R.id.btn_add).performClick();
        assertEquals(screen.getString(R.string.err_msg_first_name), text(screen, R.id.errorinputFirst));
        type(screen, R.id.input_first, "Asha");
        screen.findViewById(R.id.btn_add).performClick();
        // With the name now filled, the same click stops at the date, so the date is checked after
        // the name and an impossible day is rejected.
        assertEquals(screen.getString(R.string.err_msg_valid_dateofbirth), text(screen, R.id.errorinputBirth));

        type(screen, R.id.input_birth, "1991-02-28");
        // With a valid date the request goes out. Success stores the new number as the RBL
        // customer, as the next assertion checks.
        assertEquals("Sender Asha registered with limit Rs 25000.00", press(screen.findViewById(R.id.btn_add)).getContentText());
        assertEquals("9000001299", session.getRblCustomer());
        // The fields are filled again before the second press, so the duplicate answer is about
        // the number and not about an empty form.
        type(screen, R.id.input_first, "Asha");
        type(screen, R.id.input_birth, "1991-02-28");
        type(screen, R.id.input_address, "400001");
        assertEquals("Sender 9000001299 is already registered", press(screen.findViewById(R.id.btn_add)).getContentText());
    }

    @Test
    public void activatingABeneficiaryIsConfirmedWithTheLatestOtpOnly() throws Exception {
        View row = row("9000001201", "Farid Ali");
        // Confirming the validate question sends the activation request, whose reply leads the
        // row's host to start the OTP screen.
        pressAndConfirm(row, R.id.validates);
        RBLOTPActivity otp = open(RBLOTPActivity.class, row);
        // The activation reply's transaction reference and beneficiary code are passed to the OTP
        // screen as extras.
        assertEquals("RBL120001", otp.getIntent().getStringExtra("TransactionRefNo"));
        assertEquals("B12001", otp.getIntent().getStringExtra("BeneficiaryCode"));
        // The code sent by the activation request, read from the SMS record for this sender and
        // the RBLBENEADD kind.
        String first = TestSupport.lastSms("9000001201", "RBLBENEADD");

        assertEquals("OTP sent to 9000001201", press(otp.findViewById(R.id.btn_resend)).getContentText());
        String second = TestSupport.lastSms("9000001201", "RBLBENEADD");
        // Resend must send a new code, not the same one again.
        assertNotEquals(first, second);
        type(otp, R.id.input_otp, first);
        // The first code is now refused, which shows that only the latest code counts.
        assertEquals("Invalid OTP", press(otp.findViewById(R.id.btn_otp)).getContentText());
        type(otp, R.id.input_otp, second);
        assertEquals("Beneficiary Farid Ali activated", press(otp.findViewById(R.id.btn_otp)).getContentText());
        // The list is reloaded from the server. The check requires ACTIVE only for B12001 and
        // passes for every other entry, so it also passes if B12001 is missing.
        for (Beneficiary b : beneficiaries("9000001201")) {
            assertTrue(!b.getBeneficiaryCode().equals("B12001") || b.getStatus().equals("ACTIVE"));
        }
    }

    @Test
    public void removingABeneficiaryInAStaleSessionGoesThroughOnRetryAndIsConfirmedByOtp() throws Exception {
        View row = row("9000001201", "Joseph Dsouza");
        // An id the server does not know forces a session rejection on the first delete.
        session.setSessionId("RBLSSTALE");
        // pressAndConfirm returns the question, so alertAfter reaches the alert that followed it:
        // the expired-session message.
        assertEquals("RBL session expired, please try again", alertAfter(pressAndConfirm(row, R.id.del)).getContentText());
        // After the rejection the stored RBL session must be a new RBLS value, which the retry
        // below depends on.
        assertTrue(session.getRblSession().startsWith("RBLS") && !session.getRblSession().equals("RBLSSTALE"));
        pressAndConfirm(row, R.id.del);
        RBLOTPActivity otp = open(RBLOTPActivity.class, row);
        // Removal passes "0" as TransactionRefNo, while activation carries a real reference.
        assertEquals("0", otp.getIntent().getStringExtra("TransactionRefNo"));
        assertEquals("B12002", otp.getIntent().getStringExtra("BeneficiaryCode"));

        // The OTP comes from the SMS of the RBLBENEDEL kind, the one sent for removal.
        type(otp, R.id.input_otp, TestSupport.lastSms("9000001201", "RBLBENEDEL"));
        assertEquals("Beneficiary Joseph Dsouza removed", press(otp.findViewById(R.id.btn_otp)).getContentText());
        for (Beneficiary b : beneficiaries("9000001201")) {
            assertNotEquals("B12002", b.getBeneficiaryCode());
        }
    }

    /** The DMR wallet's balance; money transfers leave the main wallet as seeded. */
    double wallet() {
        // Reads the DMR wallet balance for this login through TestSupport.
        return TestSupport.dmrBalance(USER, PASSWORD, "30000.00");
    }

    @Test
    public void moneyIsSentWithinTheSettingsAndTheSendersLimitAndDebitsTheWallet() {
        // The current object is kept so that the wait below ends only once the settings reply has
        // replaced AppRegistry.userStore.
        Object settings = AppRegistry.userStore;
        Map<String, String> p = new HashMap<>();
        p.put(AppConfig.formatKey, AppConfig.jsonKey);
        AppConfigFetcher.getInstance(app).sendRequest(null, AppConfig.getSettingsUrl, p);
        TestSupport.waitFor(() -> AppRegistry.userStore != settings);
        double before = wallet();

        // Waiting on the limit text below shows that this sender has 5000 available before the
        // transfer.
        View row = row("9000001202", "Kavita Sen");
        row.findViewById(R.id.trans).performClick();
        RBLTransferActivity transfer = open(RBLTransferActivity.class, row);
        TestSupport.waitFor(() -> text(transfer, R.id.limit).equals("Available Limit ₹ 5000.00"));
        assertEquals("Usha Reddy", text(transfer, R.id.sendername));
        type(transfer, R.id.input_amt, "50");
        transfer.findViewById(R.id.btn_transfer).performClick();
        // 50 is below the Rs 100 minimum, and the error states the whole allowed range.
        assertEquals("Amount must be between Rs 100 and Rs 25000", text(transfer, R.id.errorinputAmt));
        type(transfer, R.id.input_amt, "6000");
        transfer.findViewById(R.id.btn_transfer).performClick();
        // 6000 is inside the range but above the 5000 left, so the error shows the available limit
        // instead.
        assertEquals("Available Limit ₹ 5000.00", text(transfer, R.id.errorinputAmt));

        // Both balances are joined into one string, so the wait below notices a change in either
        // of them.
        String stale = session.getUserBalance() + " " + session.getDmrUserBalance();
        type(transfer, R.id.input_amt, "1000");
        // The screen's decor view takes the place of a row: pressAndConfirm finds btn_transfer in
        // it and confirms the question, and alertAfter then gives the result alert.
        SweetAlertDialog done = alertAfter(pressAndConfirm(transfer.getWindow().getDecorView(), R.id.btn_transfer));
        assertEquals("SUCCESS", done.getTitleText());
        assertTrue(done.getContentText().startsWith("Rs 1000.00 sent to Kavita Sen (29870100012603) by IMPS"));
        // The limit drops by the amount sent: 5000 - 1000 = 4000.
        TestSupport.waitFor(() -> text(transfer, R.id.limit).equals("Available Limit ₹ 4000.00"));
        // the screen reads the wallet balances again: the stored ones become what a new login gives
        TestSupport.waitFor(() -> !stale.equals(session.getUserBalance() + " " + session.getDmrUserBalance()));
        String refreshed = session.getUserBalance() + " " + session.getDmrUserBalance();
        // A new login must report the same two balances the screen stored, which shows the screen
        // stored the server's values.
        assertEquals("SUCCESS", TestSupport.login(USER, PASSWORD));
        assertEquals(refreshed, session.getUserBalance() + " " + session.getDmrUserBalance());
        // The DMR wallet must drop by exactly 1000, allowing 0.001 for double rounding.
        assertEquals(before - 1000, wallet(), 0.001);
    }
}
