/*
 * Robolectric tests of prepaid, DTH and new DTH connection recharges, covering operator choice,
 * input checks, plan and offer picking, contact picking and the paid request with its result.
 * loggedIn() recreates what login and the home screen leave behind. It logs in, copies the mplan
 * URL, circle and operator values from Firebase Remote Config into SessionStore, and loads the
 * operators. Most tests open a recharge screen directly through TestSupport.open with a label,
 * operator code and name, while one walks there from the dashboard. Paid recharges compare the
 * session balance before and after, and result alerts are found relative to a dialog shown
 * earlier.
 */
package com.melvania;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melvania.activity.CustomActivity;
import com.melvania.activity.DTHCActivity;
import com.melvania.activity.DthActivity;
import com.melvania.activity.OperatorsActivity;
import com.melvania.activity.PrepaidActivity;
import com.melvania.plan.activity.PlanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.payment.HomeFragment;
import app.session.SessionStore;
import cn.pedant.SweetAlert.SweetAlertDialog;
import config.AppConfig;

import static com.melvania.TestSupport.alertAfter;
import static com.melvania.TestSupport.find;
import static com.melvania.TestSupport.next;
import static com.melvania.TestSupport.open;
import static com.melvania.TestSupport.press;
import static com.melvania.TestSupport.text;
import static com.melvania.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * Set in loggedIn after the login, and read by balance() for every balance check.
     */
    SessionStore session;

    /** What the login and the home screen leave behind: the session, the mplan config and the operators. */
    @Before
    public void loggedIn() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front because the contact-picking test reads the contacts provider.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals("SUCCESS", TestSupport.login("9876500051", "rech@123"));
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // fetch(0) asks for values with no cache age. activateFetched then makes those values the
        // ones getString returns below.
        config.fetch(0);
        config.activateFetched();
        session = new SessionStore(app);
        // Each mplan value is copied into SessionStore before any recharge screen opens.
        session.saveUrlsFromJson(config.getString(AppConfig.mplanUrlKey));
        session.setMplanCircle(config.getString(AppConfig.mplanCircleKey));
        session.setMplanOp(config.getString(AppConfig.mplanOpKey));
        session.setMplanDthOp(config.getString(AppConfig.mplanDthOpKey));
        TestSupport.loadOperators(app, session);
    }

    /** Waits for the plan list and lays it out, so its rows can be tapped. */
    static RecyclerView plans(Activity a) {
        RecyclerView list = a.findViewById(R.id.plan_list);
        // The adapter is set only once the plan reply arrives, so until then there is nothing to
        // lay out.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Measuring and laying out at 1080x4000 creates the child rows that callers reach through
        // getChildAt. Rows past 4000 pixels would not be created.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    double balance() {
        // The session holds the balance as text. A value that is not a number would throw
        // NumberFormatException here.
        return Double.parseDouble(session.getUserBalance());
    }

    @Test
    public void theGridShowsTheEnabledOperatorsOfTheServiceAndOpensTheChosenOne() {
        // These are the extras a home tile would send: the title and the prepaid vendor type that
        // picks which operators are shown.
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), OperatorsActivity.class)
                .putExtra(AppConfig.titleKey, "Mobile").putExtra(AppConfig.vendorTypeKey, AppConfig.prepaidLabel);
        OperatorsActivity grid = Robolectric.buildActivity(OperatorsActivity.class, fromHome).setup().get();
        GridView operators = grid.findViewById(R.id.gridview);
        assertEquals(4, operators.getAdapter().getCount()); // Telenor is disabled, the DTH ones are another service

        // A null view is enough here; position 0 is the first operator the grid shows.
        operators.performItemClick(null, 0, 0);
        // The grid starts PrepaidActivity directly and passes the chosen operator's code, name and
        // icon as extras.
        Intent prepaid = shadowOf(grid).getNextStartedActivity();
        assertEquals(PrepaidActivity.class.getName(), prepaid.getComponent().getClassName());
        assertEquals("AT", prepaid.getStringExtra(AppConfig.opCodeKey));
        assertEquals("Airtel", prepaid.getStringExtra(AppConfig.opNameKey));
        assertTrue(prepaid.getStringExtra(AppConfig.opIconKey).endsWith("Airtel.png"));
    }

    @Test
    public void aPrepaidRechargeShowsTheServersAnswerAndTheNewBalance() {
        // from the dashboard: its Mobile tile, then the operator
        CustomActivity dashboard = HomeTest.dashboardOf("9876500051", "rech@123");
        OperatorsActivity operators = TestSupport.open(OperatorsActivity.class, HomeTest.click(dashboard.findViewById(R.id.gridviewtab), 1, dashboard));
        ((GridView) operators.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        PrepaidActivity prepaid = next(operators, PrepaidActivity.class);
        // The log is cleared so the Crashlytics check below sees only entries from this recharge.
        ShadowLog.clear();
        double before = balance();
        type(prepaid, R.id.input_prepaidnumber, "9876543210");
        type(prepaid, R.id.input_amount, "199");
        prepaid.findViewById(R.id.recharge).performClick();
        // The recharge click brings up a confirmation, and its Continue button is found and
        // pressed by its text.
        press(prepaid.getString(R.string.Continue));
        SweetAlertDialog done = alertAfter(null);
        assertEquals("SUCCESS", done.getTitleText());
        assertTrue(done.getContentText().startsWith("Recharge of Rs 199.00 to 9876543210 (Airtel) successful"));
        // The stored balance must fall by exactly the 199 paid, within 0.001.
        assertEquals(before - 199, balance(), 0.001);
        // The screen shows the rupee prefix followed by the double as Java prints it. For example,
        // a start of 1000 gives 801.0.
        assertEquals(AppConfig.rupeePrefix + (before - 199), text(prepaid, R.id.balance));
        // the dashboard's main balance, which its home tab sets too
        assertSame(dashboard.findViewById(R.id.bal), ((HomeFragment) dashboard.getSupportFragmentManager().getFragments().get(0)).balanceText);
        // endsWith allows text before the amount in the dashboard's balance label.
        TestSupport.waitFor(() -> text(dashboard, R.id.bal).endsWith(AppConfig.rupeePrefix + (before - 199)));
        // Every Crashlytics entry must have no throwable, and its message becomes the failure
        // text.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Crashlytics")) {
            assertNull(log.msg, log.throwable); // no exception caught and reported on the way
        }

        type(prepaid, R.id.input_prepaidnumber, "9876543210");
        type(prepaid, R.id.input_amount, "4999");
        prepaid.findViewById(R.id.recharge).performClick();
        press(prepaid.getString(R.string.Continue));
        // Passing done skips the success alert from the first recharge, so the server's refusal is
        // what gets read.
        SweetAlertDialog failed = alertAfter(done);
        assertEquals("FAILED", failed.getTitleText());
        assertTrue(failed.getContentText().startsWith("Insufficient balance"));
        // A refused recharge must leave the balance where the first recharge left it.
        assertEquals(before - 199, balance(), 0.001);
    }

    @Test
    public void theOperatorsRulesAreCheckedBeforeAnythingIsSent() {
        PrepaidActivity prepaid = open(PrepaidActivity.class, AppConfig.prepaidLabel, "AT", "Airtel");
        // A five-digit number fails the number check, so the number's error shows first.
        type(prepaid, R.id.input_prepaidnumber, "98765");
        type(prepaid, R.id.input_amount, "199");
        prepaid.findViewById(R.id.recharge).performClick();
        assertEquals("invalid Mobile Number", text(prepaid, R.id.errorprepaidNumber));
        // 5 and 5001 fall outside the accepted amounts, and "." is not a number. With a valid
        // number, each one must give the amount error.
        for (String amount : new String[] {"5", "5001", "."}) {
            type(prepaid, R.id.input_prepaidnumber, "9876543210");
            type(prepaid, R.id.input_amount, amount);
            prepaid.findViewById(R.id.recharge).performClick();
            assertEquals("invalid Amount", text(prepaid, R.id.errorinputAmount));
        }
        // No dialog at all, so every failing case stopped before a confirmation or a request.
        assertNull(ShadowDialog.getLatestDialog());

        // BSNL needs its recharge type, picked from the operator's list
        PrepaidActivity bsnl = open(PrepaidActivity.class, AppConfig.prepaidLabel, "BT", "BSNL");
        type(bsnl, R.id.input_prepaidnumber, "9876543210");
        type(bsnl, R.id.input_amount, "100");
        bsnl.findViewById(R.id.recharge).performClick();
        // Without a recharge type, the click shows an alert asking for it instead of the
        // confirmation.
        assertEquals("Recharge Type", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        bsnl.findViewById(R.id.search).performClick();
        // The list of types opens in a dialog that uses the banklist view id.
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.banklist);
        types.performItemClick(null, 0, 0);
        assertEquals("Topup", text(bsnl, R.id.drop_field_one));
        bsnl.findViewById(R.id.recharge).performClick();
        // With a type chosen, the same click now brings up the confirmation, which has a Continue
        // button.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), bsnl.getString(R.string.Continue)) != null);
    }

    @Test
    public void aPlanOrAnROfferPickedFillsTheAmount() {
        PrepaidActivity prepaid = open(PrepaidActivity.class, AppConfig.prepaidLabel, "AT", "Airtel");
        type(prepaid, R.id.input_prepaidnumber, "9876543210");
        prepaid.findViewById(R.id.mdi_browseplan).performClick();
        PlanActivity browse = next(prepaid, PlanActivity.class);
        RecyclerView list = plans(browse); // the first circle, Mumbai: no Delhi-only combo
        // Three plans are offered for the first circle.
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 1 is the second plan. Tapping it finishes the plan screen and fills 719 into the
        // prepaid amount.
        list.getChildAt(1).findViewById(R.id.liner).performClick();
        assertTrue(browse.isFinishing());
        assertEquals("719", text(prepaid, R.id.input_amount));

        // R-offers open the same PlanActivity, and the first offer fills 179.
        prepaid.findViewById(R.id.mdi_roffer).performClick();
        PlanActivity offers = next(prepaid, PlanActivity.class);
        plans(offers).getChildAt(0).findViewById(R.id.liner).performClick();
        assertEquals("179", text(prepaid, R.id.input_amount));
    }

    /** The phone's contacts, with one number. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so a test can set it before each pick, and the provider instance Robolectric
         * creates reads it at query time.
         */
        static String number;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[] {number});
            return cursor;
        }

        /**
         * The tests never write through this provider or ask for a type, so these methods report
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedContactGivesTheNumberWithoutItsPrefix() {
        // Registers the stub under the contacts authority, so the picked data URI resolves to it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        PrepaidActivity prepaid = open(PrepaidActivity.class, AppConfig.prepaidLabel, "AT", "Airtel");
        // Each pair is the stored number and what the field must show. Spaces, dashes, +91 and a
        // leading 0 must all go, so +9109876543212 loses +91 and then 0.
        String[][] cases = {{"+91 98765-43210", "9876543210"}, {"09876543211", "9876543211"}, {"+9109876543212", "9876543212"}};
        for (String[] c : cases) {
            Contacts.number = c[0];
            prepaid.findViewById(R.id.mdi_clipboard_account).performClick();
            // The click must start a pick for a result, and the result is delivered against that
            // same intent.
            Intent pick = shadowOf(prepaid).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The data URI only has to reach the stub, which ignores it.
            shadowOf(prepaid).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
            assertEquals(c[1], text(prepaid, R.id.input_prepaidnumber));
        }
        // Five digits cannot become a ten-digit mobile number, so a toast with the number appended
        // is expected.
        Contacts.number = "12345";
        prepaid.findViewById(R.id.mdi_clipboard_account).performClick();
        shadowOf(prepaid).receiveResult(shadowOf(prepaid).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals(prepaid.getString(R.string.err_msg_number_contact) + "12345", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDthRechargeWithCustomerInfoHeavyRefreshAndPlans() {
        DthActivity dth = open(DthActivity.class, AppConfig.dthLabel, "TS", "Tata Play");
        type(dth, R.id.input_number, "1020304050");
        dth.findViewById(R.id.mdi_customerinfo).performClick();
        // The wait ends once the customer info reply has filled in the subscriber's name.
        TestSupport.waitFor(() -> text(dth, R.id.CustomerName).equals("Name : Meena Joshi"));
        String info = text(dth, R.id.planbal);
        // The balance is the last space-separated token of the info line. For example, "=> Balance
        // (₹) : 120.50" gives 120.50.
        double subscriberBalance = Double.parseDouble(info.substring(info.lastIndexOf(' ') + 1));

        dth.findViewById(R.id.mdi_dthheavy).performClick();
        assertTrue(alertAfter(null).getContentText().startsWith("Heavy refresh sent to Meena Joshi"));

        // no amount yet: the amount's error, and no confirmation
        Dialog shown = ShadowDialog.getLatestDialog();
        dth.findViewById(R.id.recharge).performClick();
        assertEquals("invalid Amount", text(dth, R.id.errorinputAmount));
        assertSame(shown, ShadowDialog.getLatestDialog());

        dth.findViewById(R.id.mdi_dthplan).performClick();
        PlanActivity browse = next(dth, PlanActivity.class);
        RecyclerView list = plans(browse);
        assertEquals(2, list.getAdapter().getItemCount()); // the plan and the add-on pack
        // Tapping the view with id three in the first row fills 747 into the amount.
        list.getChildAt(0).findViewById(R.id.three).performClick();
        assertEquals("747", text(dth, R.id.input_amount));

        double before = balance();
        dth.findViewById(R.id.recharge).performClick();
        press(dth.getString(R.string.Continue));
        // The latest dialog is the confirmation, so the result alert is the one shown after it.
        SweetAlertDialog done = alertAfter(ShadowDialog.getLatestDialog());
        assertEquals("SUCCESS", done.getTitleText());
        assertEquals(before - 747, balance(), 0.001);
        // The number is typed again before asking for customer info once more.
        type(dth, R.id.input_number, "1020304050");
        dth.findViewById(R.id.mdi_customerinfo).performClick();
        // The subscriber balance rises by the 747 paid, formatted to two decimals with Locale.ROOT
        // so the decimal point is always a dot. For example, 120.50 becomes 867.50.
        String balanceNow = "=> Balance (₹) : " + String.format(java.util.Locale.ROOT, "%.2f", subscriberBalance + 747);
        TestSupport.waitFor(() -> text(dth, R.id.planbal).equals(balanceNow));
    }

    @Test
    public void aNewDthConnectionIsBookedWithTheChosenBox() {
        DTHCActivity dthc = open(DTHCActivity.class, AppConfig.dthConnectionLabel, "TSC", "Tata Play Connection");
        Spinner boxes = dthc.findViewById(R.id.drop_field_box);
        // The box list comes from the server, and the spinner has no adapter until then.
        TestSupport.waitFor(() -> boxes.getAdapter() != null);
        assertEquals("Tata Play HD Box", boxes.getAdapter().getItem(1)); // in the server's order
        assertEquals("Tata Play SD Box", boxes.getAdapter().getItem(2));
        // Choosing item 2, the SD box, must fill its price of 1599 and its box name.
        boxes.setSelection(2);
        TestSupport.waitFor(() -> text(dthc, R.id.input_amount).equals("1599"));
        assertEquals("SD Set Top Box", text(dthc, R.id.box_name));

        type(dthc, R.id.text_field_name, "Lata Mehta");
        // Only the mobile field is wrong, with five digits, so the error must appear on that
        // field's TextInputLayout.
        type(dthc, R.id.text_field_mobile, "98765");
        type(dthc, R.id.text_field_pin, "400001");
        type(dthc, R.id.text_field_add, "4 Hill Road, Bandra");
        dthc.findViewById(R.id.proceed_btn).performClick();
        assertEquals(dthc.getString(R.string.err_msg_vmobile),
                ((TextInputLayout) dthc.findViewById(R.id.input_layout_field_mobile)).getError().toString());

        type(dthc, R.id.text_field_mobile, "9876501234");
        double before = balance();
        dthc.findViewById(R.id.proceed_btn).performClick();
        press(dthc.getString(R.string.Continue));
        SweetAlertDialog done = alertAfter(null);
        assertEquals("SUCCESS", done.getTitleText());
        assertTrue(done.getContentText().contains("(Tata Play Connection) successful"));
        // The booking debits the box's 1599 from the stored balance.
        assertEquals(before - 1599, balance(), 0.001);
    }
}
