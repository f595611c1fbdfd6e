package com.melvania;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.melvania.activity.TransactionActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportScratchTest {
    @Test
    public void a() {
        System.out.println("LOGIN " + TestSupport.login("9876507001", "rpr@701"));
        new ReportTest().fundReceivedStatements();
    }

    @Test
    public void scratch() {
        System.out.println("LOGIN " + TestSupport.login("9876507001", "rpr@701"));
        TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class, new Intent(RuntimeEnvironment.getApplication(), TransactionActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.search_trans)).setText("9812340002");
        screen.findViewById(R.id.search_btn1).performClick();
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (Exception e) { }
        }
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        System.out.println("ADAPTER " + list.getAdapter() + " data " + app.core.data.AppData.transactionList);
        System.out.println("LAST " + app.api.TransactionApi.getInstance(screen).lastRequest);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            System.out.println("DIALOG " + d + " " + (d instanceof SweetAlertDialog ? ((SweetAlertDialog) d).getContentText() : ""));
        }
    }
}
