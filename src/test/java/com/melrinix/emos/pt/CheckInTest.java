package com.melrinix.emos.pt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrinix.emos.pt.core.obj.response.ResponseVisit;
import com.melrinix.emos.pt.core.service.CheckInService;
import com.melrinix.emos.pt.ui.CheckINScreen;
import com.melrinix.emos.pt.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checking a patient in and admitting him through CheckINScreen, and CheckInService sending the queue. */
public class CheckInTest extends AppTestCase {

    @Test
    public void checkInByBibShowsPatientOnBedAfterQueueRun() {
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        CheckINScreen in = openFromBed(main, 0, "Check In");
        text(in, R.id.fpetBIB, "101");
        click(in, R.id.inNext);
        waitUntil(() -> visible(in, R.id.inPatient));
        assertEquals("Anna", text(in, R.id.inetFirstN));
        assertEquals("Mark Smith", text(in, R.id.inetEContactName));
        click(in, R.id.inNext);
        assertTrue(visible(in, R.id.inDetails));
        pickComplaint(in, 0);
        click(in, R.id.inDone);
        confirm(in.getString(R.string.msgCheckInThisPatient));
        assertTrue(in.isFinishing());

        runQueue(main, in, () -> server.getVisits("101").size() == 1 && bed(main, 0).patient.BIB.equals("101"));
        assertEquals(1, bed(main, 0).status);
        assertEquals(111, server.getVisits("101").get(0).get("bedID").getAsInt());
    }

    // ---- shared steps

    /** Clicks a bed cell on the board, picks the action and opens the screen MainActivity starts. */
    private CheckINScreen openFromBed(MainActivity main, int cell, String action) {
        GridView grid = main.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        pick(action);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CheckINScreen.class, intent).setup().get();
    }

    /** Hands the screen's result back to the board and runs CheckInService's first pass until done. */
    private void runQueue(MainActivity main, CheckINScreen in, java.util.function.BooleanSupplier done) {
        ShadowActivity s = shadowOf(in);
        shadowOf(main).receiveResult(in.getIntent(), s.getResultCode(), s.getResultIntent());
        ServiceController<CheckInService> service = Robolectric.buildService(CheckInService.class).create().startCommand(0, 1);
        try {
            waitUntil(done);
        } finally {
            service.destroy();
        }
    }

    private static ResponseVisit bed(MainActivity main, int cell) {
        return (ResponseVisit) ((GridView) main.findViewById(R.id.gridView)).getAdapter().getItem(cell);
    }

    private static void pickComplaint(CheckINScreen in, int index) {
        click(in, R.id.inCompl_btn);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) ((LinearLayout) d.findViewById(R.id.llotListContent)).getChildAt(index)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(CheckINScreen in, int id) {
        in.findViewById(id).performClick();
    }

    private static boolean visible(CheckINScreen in, int id) {
        return in.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void text(CheckINScreen in, int id, String s) {
        ((EditText) in.findViewById(id)).setText(s);
    }

    private static String text(CheckINScreen in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
