/*
 * Runs the app's report and statement screens under Robolectric against the stub server. Each test
 * logs in as the seeded dealer or retailer, opens a screen, enters a date range or a number, and
 * checks row counts, balances and cell texts. The helpers work as one flow. open builds the
 * activity and dismisses the opening alert that most list screens show. search types the dates,
 * clicks the search icon and waits for the RecyclerView to get a new adapter, then lays the list
 * out so rows can be read.
 */
package com.melvania;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvania.activity.AccountFillsActivity;
import com.melvania.activity.DMRAccountFillsActivity;
import com.melvania.activity.DMRFundReceivedActivity;
import com.melvania.activity.DMRFundTransferActivity;
import com.melvania.activity.DMRHistoryActivity;
import com.melvania.activity.DownActivity;
import com.melvania.activity.FundReceivedActivity;
import com.melvania.activity.FundTransferActivity;
import com.melvania.activity.HistoryActivity;
import com.melvania.activity.ReportActivity;
import com.melvania.activity.TransactionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.api.CreditTransferHandler;
import app.session.SessionStore;
import cn.pedant.SweetAlert.SweetAlertDialog;
import config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Reports and statements of the seeded reports users: the retailer 9876507001 has records
 * between 02-11-2026 and 04-11-2026 (and one older recharge), sent to it by the dealer 9876507000.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * The dealer sends funds to the retailer, so the dealer's transfer screens and the retailer's
     * received screens show the same seeded records from each side.
     */
    static final String DEALER = "9876507000", RETAILER = "9876507001";
    /**
     * The date range that covers the retailer's seeded records, typed as text into both date
     * fields of each screen.
     */
    static final String FROM = "02-11-2026", TO = "04-11-2026";

    /** Opens a screen as the services menu does, and waits for its first (today's, empty) answer. */
    static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        // These three screens show no alert on opening, so waiting for one would hit waitFor's
        // 20-second timeout. Every other screen's first answer must be dismissed, so that later
        // alertAfter calls only find alerts that are still showing.
        if (screen != ReportActivity.class && screen != DownActivity.class && screen != TransactionActivity.class) {
            alertAfter(null).dismiss();
        }
        return activity;
    }

    /** The last alert shown after previous (a progress dialog may have opened after it). */
    static SweetAlertDialog alertAfter(Dialog previous) {
        // A one-element array lets the lambda store the dialog it found.
        SweetAlertDialog[] alert = new SweetAlertDialog[1];
        TestSupport.waitFor(() -> {
            // Scans every shown dialog instead of only the latest one, because a progress dialog
            // opened after the alert would otherwise hide it. The last matching dialog that is
            // still showing wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof SweetAlertDialog && d != previous && d.isShowing()) {
                    alert[0] = (SweetAlertDialog) d;
                }
            }
            return alert[0] != null;
        });
        return alert[0];
    }

    /** Types the two dates, taps search and waits for the list. */
    static RecyclerView search(Activity screen, String dt1, String dt2) {
        ((EditText) screen.findViewById(R.id.inputDate1)).setText(dt1);
        ((EditText) screen.findViewById(R.id.inputDate2)).setText(dt2);
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        // The old adapter is kept because each answer installs a new one. A second search on the
        // same screen, as in fundTransferStatements, would otherwise pass the wait at once with
        // stale rows.
        RecyclerView.Adapter<?> before = list.getAdapter();
        // Checks that the search icon carries the "View" label before clicking it.
        assertEquals("View", TestSupport.text(screen, R.id.icon_search));
        screen.findViewById(R.id.icon_search).performClick();
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
        // An explicit measure and layout at 480 by 8000 pixels creates view holders for the rows
        // the tests read. Without it, findViewHolderForAdapterPosition returns null and text()
        // fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list;
    }

    /**
     * The row must already be laid out by search or scrollTo, or the view holder lookup yields
     * null.
     */
    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void balanceReportForTwoDates() {
        TestSupport.login(RETAILER, "rpr@701");
        ReportActivity report = open(ReportActivity.class);
        TextView dmrClosing = report.findViewById(R.id.dmr_closingbalance);
        // Waits until the screen's own first load has filled the DMR closing balance before
        // entering the range and pressing view.
        TestSupport.waitFor(() -> dmrClosing.getText().length() > 0);
        ((TextView) report.findViewById(R.id.dt1)).setText(FROM);
        ((TextView) report.findViewById(R.id.dt2)).setText(TO);
        report.findViewById(R.id.btn_view).performClick();
        TextView opening = report.findViewById(R.id.main_openingbal);
        // the older recharge of 99.00 is before the range: it lowers the opening balance
        TestSupport.waitFor(() -> opening.getText().toString().equals("1401.00"));
        // Both opening balances are awaited, so the remaining fields are read with plain asserts
        // only after the range's answer has arrived.
        TestSupport.waitFor(() -> ((TextView) report.findViewById(R.id.dmr_openingbal)).getText().toString().equals("800.00"));
        assertEquals("1500.00", ((TextView) report.findViewById(R.id.main_addbalance)).getText().toString());
        assertEquals("438.00", ((TextView) report.findViewById(R.id.main_totalrecharge)).getText().toString());
        assertEquals("2475.50", ((TextView) report.findViewById(R.id.main_closingbalance)).getText().toString());
        assertEquals("1000.00", ((TextView) report.findViewById(R.id.dmr_totalrecharge)).getText().toString());
        assertEquals("1700.00", dmrClosing.getText().toString());
    }

    @Test
    public void rechargeHistoryAndComplaint() {
        TestSupport.login(RETAILER, "rpr@701");
        HistoryActivity history = open(HistoryActivity.class);
        RecyclerView list = search(history, FROM, TO);
        // The range holds three recharges. Row 1 is the one to 9812340002, whose refund button is
        // pressed next.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Jio Prepaid 9812340002, Rs 239.00", text(list, 1, R.id.summary));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.request_refund).performClick();
        // The first alert asks for confirmation, and its confirm_button sends the complaint. The
        // reply is a different dialog, found by excluding sure.
        Dialog sure = alertAfter(null);
        sure.findViewById(R.id.confirm_button).performClick();
        assertTrue(alertAfter(sure).getContentText().startsWith("Complaint registered for request id "));
    }

    @Test
    public void dmrHistory() {
        TestSupport.login(RETAILER, "rpr@701");
        RecyclerView list = search(open(DMRHistoryActivity.class), FROM, TO);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("₹ -300.00 DR", text(list, 0, R.id.deduction));
    }

    @Test
    public void accountFillsOfBothWallets() {
        TestSupport.login(RETAILER, "rpr@701");
        RecyclerView main = search(open(AccountFillsActivity.class), FROM, TO);
        assertEquals(5, main.getAdapter().getItemCount());
        // The newest fill row carries the same main-wallet balance that balanceReportForTwoDates
        // reads as the closing balance.
        assertEquals("₹ 2475.50", text(main, 0, R.id.list_balance));
        // Opened in the same session; open dismisses this screen's own opening alert before the
        // search.
        RecyclerView dmr = search(open(DMRAccountFillsActivity.class), FROM, TO);
        assertEquals(4, dmr.getAdapter().getItemCount());
    }

    @Test
    public void fundTransferStatements() {
        TestSupport.login(DEALER, "rpd@700");
        FundTransferActivity mainScreen = open(FundTransferActivity.class);
        RecyclerView main = search(mainScreen, FROM, TO);
        assertEquals(2, main.getAdapter().getItemCount());
        assertEquals("Lata Menon", text(main, 0, R.id.list_firstname));
        RecyclerView dmr = search(open(DMRFundTransferActivity.class), FROM, TO);
        assertEquals(2, dmr.getAdapter().getItemCount());

        // more than a page (50 rows) of today's main transfers: the end of the list shows the next main rows
        Map<String, String> credit = new HashMap<>();
        // Reuses the logged-in dealer's API token from the session and sends 1 on the main wallet
        // to a third seeded account per request.
        credit.put(AppConfig.apiTokenKey, new SessionStore(RuntimeEnvironment.getApplication()).getUserApiToken());
        credit.put(AppConfig.uidKey, "9876507002");
        credit.put(AppConfig.amtKey, "1");
        credit.put(AppConfig.paymentModeIdKey, "1");
        credit.put(AppConfig.paymentInfoKey, "");
        credit.put(AppConfig.transferTypeKey, "main");
        credit.put(AppConfig.formatKey, AppConfig.jsonKey);
        // 51 transfers make today's list exactly one row longer than a 50-row page. Each request
        // must answer with the tag CRDR before the next is sent.
        for (int i = 0; i < 51; i++) {
            String[] tag = new String[1];
            CreditTransferHandler.getInstance(RuntimeEnvironment.getApplication()).postRequest((t, m) -> tag[0] = t, AppConfig.addBalanceUrl, credit);
            TestSupport.waitFor(() -> tag[0] != null);
            assertEquals("CRDR", tag[0]);
        }
        // Today's date is formatted with the app's own day-month-year pattern, so the range
        // matches what the screen expects.
        String today = new SimpleDateFormat(AppConfig.dateFormatDmy).format(new Date());
        RecyclerView pages = search(mainScreen, today, today);
        assertEquals(50, pages.getAdapter().getItemCount());
        // Scrolling to the last loaded row, index 49, triggers the next page, which here holds one
        // row. Scrolling on to row 50 then binds its holder so its cells can be read.
        scrollTo(pages, 49);
        TestSupport.waitFor(() -> pages.getAdapter().getItemCount() == 51);
        scrollTo(pages, 50);
        assertEquals("Rohit Sen", text(pages, 50, R.id.list_firstname));
        assertEquals("9876507002", text(pages, 50, R.id.list_username));
        // a search typed and cleared keeps the loaded page
        EditText searchField = mainScreen.findViewById(R.id.search_field);
        // Typing a filter and then clearing it must leave all 51 loaded rows, not fall back to the
        // first 50-row page.
        searchField.setText("rohit");
        searchField.setText("");
        assertEquals(51, pages.getAdapter().getItemCount());
    }

    /**
     * scrollToPosition only requests the move. The measure and layout apply it and bind the holder
     * at that position.
     */
    static void scrollTo(RecyclerView list, int row) {
        list.scrollToPosition(row);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
    }

    @Test
    public void fundReceivedStatements() {
        TestSupport.login(RETAILER, "rpr@701");
        RecyclerView main = search(open(FundReceivedActivity.class), FROM, TO);
        assertEquals(3, main.getAdapter().getItemCount());
        // The username cell shows the sender's name followed by its number in parentheses, here
        // the dealer's.
        assertEquals("Harish Gupta (9876507000)", text(main, 0, R.id.list_username));
        RecyclerView dmr = search(open(DMRFundReceivedActivity.class), FROM, TO);
        assertEquals(2, dmr.getAdapter().getItemCount());
    }

    @Test
    public void transactionSearchByNumber() {
        TestSupport.login(RETAILER, "rpr@701");
        TransactionActivity screen = open(TransactionActivity.class);
        ((EditText) screen.findViewById(R.id.search_trans)).setText("9812340002");
        // This screen searches by number rather than by dates, so search() is not used. The list
        // starts with no adapter, so waiting for a non-null one is enough.
        screen.findViewById(R.id.search_btn1).performClick();
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void downlineTransactions() {
        TestSupport.login(DEALER, "rpd@700");
        DownActivity down = open(DownActivity.class);
        Spinner users = down.findViewById(R.id.status);
        // Three entries appear once the downline has loaded. Index 1 is the retailer, and the
        // screen's selectedStatus must hold its number before searching.
        TestSupport.waitFor(() -> users.getCount() == 3);
        users.setSelection(1);
        TestSupport.waitFor(() -> down.selectedStatus.equals(RETAILER));
        RecyclerView list = search(down, FROM, TO);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(RETAILER, text(list, 0, R.id.list_username));
    }

    /** Filters by number and status, and an empty search shows the screen's "no record" answer. */
    @Test
    public void filtersAndNoRecord() {
        TestSupport.login(RETAILER, "rpr@701");
        HistoryActivity history = open(HistoryActivity.class);
        ((EditText) history.findViewById(R.id.inputnumber)).setText("9812340002");
        assertEquals(1, search(history, FROM, TO).getAdapter().getItemCount());
        ((EditText) history.findViewById(R.id.inputnumber)).setText("");
        ((Spinner) history.findViewById(R.id.status)).setSelection(3);
        TestSupport.waitFor(() -> history.statusFilter.equals("FAILED"));
        RecyclerView failed = search(history, FROM, TO);
        assertEquals(1, failed.getAdapter().getItemCount());
        assertEquals("FAILED", text(failed, 0, R.id.trans_status));

        TransactionActivity screen = open(TransactionActivity.class);
        ((EditText) screen.findViewById(R.id.search_trans)).setText("9000000000");
        screen.findViewById(R.id.search_btn1).performClick();
        assertEquals("No Record Found!", alertAfter(null).getContentText());
    }
}
