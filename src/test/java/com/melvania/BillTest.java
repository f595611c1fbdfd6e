/*
 * Robolectric tests that drive the bill and premium payment screens. Each one logs in as the bills
 * retailer and loads the operator list, then opens a screen either through the operator grid or
 * directly with TestSupport.open. It types inputs, presses buttons and waits for the next alert.
 * The checks cover the fetched bill fields, the alert's title and text, and how far the session
 * balance drops. The expected names, amounts and messages come from the seeded accounts and bills
 * that the login and requests reach.
 */
package com.melvania;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.melvania.activity.ElectricityActivity;
import com.melvania.activity.InsuranceActivity;
import com.melvania.activity.LandlineActivity;
import com.melvania.activity.OperatorsActivity;
import com.melvania.activity.RechargeBillActivity;
import com.melvania.activity.ViewBillActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.model.OperatorItem;
import app.session.SessionStore;
import cn.pedant.SweetAlert.SweetAlertDialog;
import config.AppConfig;

import static com.melvania.TestSupport.alertAfter;
import static com.melvania.TestSupport.find;
import static com.melvania.TestSupport.open;
import static com.melvania.TestSupport.press;
import static com.melvania.TestSupport.text;
import static com.melvania.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillTest {

    /**
     * Created after login and read by balance() before and after each payment.
     */
    SessionStore session;

    /** Logged in as the bills retailer, with the operator list loaded as the home screen does. */
    @Before
    public void loggedIn() {
        Application app = RuntimeEnvironment.getApplication();
        // The operator list is loaded only after a successful login, so a failed login stops each
        // test here.
        assertEquals("SUCCESS", TestSupport.login("9876500061", "bill@161"));
        session = new SessionStore(app);
        TestSupport.loadOperators(app, session);
    }

    /** Opens the operator grid of a service and taps the operator with this code; returns the screen it starts. */
    static Activity fromGrid(String service, String code) throws Exception {
        // Builds the intent with the service as both its title and vendor type extras, then starts
        // the grid with it.
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), OperatorsActivity.class)
                .putExtra(AppConfig.titleKey, service).putExtra(AppConfig.vendorTypeKey, service);
        OperatorsActivity grid = Robolectric.buildActivity(OperatorsActivity.class, fromHome).setup().get();
        GridView operators = grid.findViewById(R.id.gridview);
        // Clicks each cell in turn, and each click records the activity it starts.
        // getNextStartedActivity takes that intent so it can be compared by its operator code. If
        // the third cell holds the code, the first two intents are read and dropped, and the third
        // one's class is built with that same intent.
        for (int i = 0; i < operators.getAdapter().getCount(); i++) {
            operators.performItemClick(null, i, 0);
            Intent next = shadowOf(grid).getNextStartedActivity();
            if (code.equals(next.getStringExtra(AppConfig.opCodeKey))) {
                return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        // Reached when no cell started an activity with this operator code.
        throw new AssertionError("no operator " + code);
    }

    /** Waits for a dialog other than the given one and the progress dialog, and returns it. */
    static Dialog dialogAfter(Dialog previous) {
        // Skips the progress dialog shown while a request runs, so only the answer's dialog is
        // returned.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != previous && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    double balance() {
        // Parses the balance string the session holds; payments are checked as this value minus
        // the amount paid.
        return Double.parseDouble(session.getUserBalance());
    }

    @Test
    public void aLandlineBillIsFetchedThenPaid() throws Exception {
        Activity bill = fromGrid(AppConfig.landlineLabel, "BSL");
        assertEquals(RechargeBillActivity.class, bill.getClass());
        // The pay button stays hidden until a bill has been fetched.
        assertEquals(View.GONE, bill.findViewById(R.id.recharge).getVisibility());
        type(bill, R.id.input_postpaidnumber, "2345678");
        type(bill, R.id.input_field1, "022");
        bill.findViewById(R.id.view_bill).performClick();
        // The fetch answers asynchronously, so the test waits until the customer name appears
        // before reading the other bill fields.
        TestSupport.waitFor(() -> text(bill, R.id.bill_cust_name).equals("Asha Menon"));
        assertEquals("Bill Number : LL2601-55821", text(bill, R.id.bill_number));
        assertEquals("Bill Due Date : 25-01-2026", text(bill, R.id.b_due));
        assertEquals("749.00", text(bill, R.id.input_amount));

        // Taken just before paying, so the check at the end isolates this one payment.
        double before = balance();
        bill.findViewById(R.id.recharge).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        press("Continue");
        // Waits for an alert other than the confirm dialog, which is still the latest one right
        // after Continue is pressed.
        SweetAlertDialog done = alertAfter(confirm);
        assertEquals("SUCCESS", done.getTitleText());
        assertTrue(done.getContentText().contains("2345678 (BSNL Landline)"));
        assertEquals(before - 749, balance(), 0.001);
    }

    @Test
    public void anElectricityBillIsFetchedThenPaidForTheAccountAndMobile() throws Exception {
        Activity power = fromGrid(AppConfig.electricityLabel, "TPC");
        assertEquals(ElectricityActivity.class, power.getClass());
        assertNull(ShadowDialog.getLatestDialog()); // the billing cycle list opens only when asked for
        power.findViewById(R.id.search_two).performClick();
        // The billing cycles are listed in a ListView inside the dialog, and choosing the first
        // one fills the drop field with "Cycle 1".
        ListView cycles = ShadowDialog.getLatestDialog().findViewById(R.id.banklist);
        cycles.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("Cycle 1", text(power, R.id.drop_field_two));
        type(power, R.id.input_accountnumber, "900012345678");
        power.findViewById(R.id.view_bill).performClick();
        TestSupport.waitFor(() -> text(power, R.id.bill_cust_name).equals("Ravi Shetty"));
        assertEquals(View.GONE, power.findViewById(R.id.b_due).getVisibility()); // due date "NA"
        assertEquals("1260.00", text(power, R.id.input_amount));

        double before = balance();
        type(power, R.id.text_field_mobile, "9812345670");
        power.findViewById(R.id.pay_btn).performClick();
        // This flow shows no confirm dialog, so the first alert that appears is the result.
        SweetAlertDialog done = alertAfter(null);
        assertEquals("Success", done.getTitleText());
        // The paid account and mobile number appear joined by a pipe in the result text.
        assertTrue(done.getContentText().contains("900012345678|9812345670"));
        assertEquals(before - 1260, balance(), 0.001);
    }

    @Test
    public void theViewBillScreenShowsTheBillOfTheChosenOperatorInItsDialog() {
        ViewBillActivity view = Robolectric.buildActivity(ViewBillActivity.class).setup().get();
        Spinner operators = view.findViewById(R.id.operator);
        for (int i = 0; i < operators.getCount(); i++) {
            // Selects the operator whose name matches; the loop keeps going, so a later duplicate
            // name would win.
            if (((OperatorItem) operators.getItemAtPosition(i)).getName().equals("BEST Mumbai")) {
                operators.setSelection(i);
            }
        }
        // Runs the pending spinner selection callbacks before the account number is typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(view, R.id.input_accountnumber, "102030405");
        view.findViewById(R.id.view_bill).performClick();
        Dialog shown = dialogAfter(null);
        // The texts are compared exactly, including the rupee sign and the trailing newlines that
        // the dialog's fields hold.
        assertEquals("Bill Amount : \u20b9 930.50\n", ((TextView) shown.findViewById(R.id.bill_amt)).getText().toString());
        assertEquals("Unpaid\n", ((TextView) shown.findViewById(R.id.bill_status)).getText().toString());
        assertEquals("Accept Part Payment\nYes\n", ((TextView) shown.findViewById(R.id.accept_part_payment)).getText().toString());
    }

    @Test
    public void anInsurancePremiumIsPaid() {
        InsuranceActivity premium = open(InsuranceActivity.class, AppConfig.insurancePaymentLabel, "LIC", "LIC of India");
        type(premium, R.id.input_number, "512034789");
        type(premium, R.id.input_date, "14-08-1990");
        type(premium, R.id.input_amount, "2450");
        double before = balance();
        premium.findViewById(R.id.recharge).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        press("Continue");
        // Looks through the result dialog's views for one showing SUCCESS, because this screen's
        // result is checked by its view text rather than as a SweetAlertDialog title.
        assertTrue(find(dialogAfter(confirm).getWindow().getDecorView(), "SUCCESS") != null);
        assertEquals(before - 2450, balance(), 0.001);
    }

    @Test
    public void aLandlineBillIsPaidWithItsStdCodeAndAccount() {
        LandlineActivity landline = open(LandlineActivity.class, AppConfig.landlineLabel, "BSL", "BSNL Landline");
        // Typed with the STD code and a dash, and the result text shows the number after the dash.
        type(landline, R.id.input_postpaidnumber, "022-2667788");
        type(landline, R.id.input_ac_number, "9000123");
        type(landline, R.id.input_amount, "640");
        double before = balance();
        landline.findViewById(R.id.recharge).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        press("Continue");
        SweetAlertDialog done = alertAfter(confirm);
        assertEquals("SUCCESS", done.getTitleText());
        assertTrue(done.getContentText().contains("2667788 (BSNL Landline)"));
        assertEquals(before - 640, balance(), 0.001);
    }

    @Test
    public void billRulesAndTheInputsTheCodeRejects() throws Exception {
        // an account without a bill shows the server's message
        Activity postpaid = fromGrid(AppConfig.postpaidLabel, "PAT");
        type(postpaid, R.id.input_postpaidnumber, "9812300009");
        postpaid.findViewById(R.id.view_bill).performClick();
        // The server's message is shown as the alert text unchanged.
        assertEquals("No bill found for Mobile Number 9812300009", alertAfter(null).getContentText());

        // an operator without fetch-bill pays directly
        Activity dataCard = fromGrid(AppConfig.dataCardLabel, "JDC");
        // For this operator the fetch button is hidden and the amount is typed by hand.
        assertEquals(View.GONE, dataCard.findViewById(R.id.view_bill).getVisibility());
        type(dataCard, R.id.input_postpaidnumber, "9812300010");
        type(dataCard, R.id.input_amount, "299");
        dataCard.findViewById(R.id.recharge).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        press("Continue");
        assertEquals("SUCCESS", alertAfter(confirm).getTitleText());

        // a landline number that ends in its dash is sent as it stands
        LandlineActivity landline = open(LandlineActivity.class, AppConfig.landlineLabel, "BSL", "BSNL Landline");
        type(landline, R.id.input_postpaidnumber, "022-");
        type(landline, R.id.input_ac_number, "9000123");
        type(landline, R.id.input_amount, "640");
        landline.findViewById(R.id.recharge).performClick();
        confirm = ShadowDialog.getLatestDialog();
        press("Continue");
        // The server rejects it, so the text after the dash is not checked on the device.
        assertEquals("Invalid Telephone Number", alertAfter(confirm).getContentText());

        // view bill: the placeholder operator and an empty account number are refused before any request
        ViewBillActivity view = Robolectric.buildActivity(ViewBillActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With an empty account number the screen sets a field error and opens no dialog.
        view.findViewById(R.id.view_bill).performClick();
        assertEquals(view.getString(R.string.err_msg_account_number),
                ((TextInputLayout) view.findViewById(R.id.input_layout_accountnumber)).getError().toString());
        type(view, R.id.input_accountnumber, "102030405");
        // Kept so the next alert can be told apart from any dialog already shown.
        Dialog before = ShadowDialog.getLatestDialog();
        view.findViewById(R.id.view_bill).performClick();
        // The spinner is still on its placeholder, so the operator check now refuses the request.
        assertEquals(view.getString(R.string.select_op), alertAfter(before).getContentText());
    }
}
