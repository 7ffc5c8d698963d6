/*
 * Drives CheckINScreen's check-in and admit flows under Robolectric, starting each from a bed cell
 * on MainActivity's board. The helpers share one order of calls. openFromBed clicks a cell, picks
 * the action and builds the screen from the intent MainActivity recorded. The test then fills the
 * screen through its views, and confirm accepts the final dialog. Where the result must reach the
 * server, runQueue hands the finished screen's result back to the board and runs CheckInService
 * until a condition on the board and the server's stored visits holds. Several tests seed a visit
 * with server.checkIn before opening the board, so a patient is already placed.
 */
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
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrinix.emos.pt.core.obj.response.ResponseVisit;
import com.melrinix.emos.pt.core.realm.RealmVisitRequest;
import com.melrinix.emos.pt.core.service.CheckInService;
import com.melrinix.emos.pt.ui.CheckINScreen;
import com.melrinix.emos.pt.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checking a patient in and admitting him through CheckINScreen, and CheckInService sending the queue. */
public class CheckInTest extends AppTestCase {

    @Test
    public void checkInByBibShowsPatientOnBedAfterQueueRun() {
        // Seeding BIB 102 as checked in makes the first lookup below fail with the message naming
        // Medical Tent A.
        server.checkIn("102", 1, 1, 11, 112);
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        // Cell 0 is an empty bed here; after the queue runs it must hold BIB 101.
        CheckINScreen in = openFromBed(main, 0, "Check In");
        text(in, R.id.fpetBIB, "102");
        click(in, R.id.inNext);
        // The lookup finishes asynchronously, so the test polls the latest toast instead of
        // asserting right after the click.
        waitUntil(() -> in.getString(R.string.msg_error_participant_checkedin_at, "Medical Tent A").equals(ShadowToast.getTextOfLatestToast()));
        // The same BIB field is reused after the refusal, showing that the step can be retried
        // without reopening the screen.
        text(in, R.id.fpetBIB, "101");
        click(in, R.id.inNext);
        waitUntil(() -> visible(in, R.id.inPatient));
        assertEquals("Anna", text(in, R.id.inetFirstN));
        // The age spinner's items are compared as strings, so the selected item must equal the
        // text "34", not a number.
        assertEquals("34", ((Spinner) in.findViewById(R.id.inspAge)).getSelectedItem());
        assertEquals("Female", ((Spinner) in.findViewById(R.id.inspGender)).getSelectedItem());
        assertEquals("Mark Smith", text(in, R.id.inetEContactName));
        // Next from the patient step leads to the details step, where a chief complaint is ticked
        // before Done.
        click(in, R.id.inNext);
        assertTrue(visible(in, R.id.inDetails));
        pickComplaint(in, 0);
        click(in, R.id.inDone);
        // At this point the finished screen's result has not gone to the board yet, which is why
        // runQueue follows.
        confirm(in.getString(R.string.msgCheckInThisPatient));
        assertTrue(in.isFinishing());

        // The condition needs exactly one stored visit for 101 and cell 0 showing it; a duplicate
        // send would make the count 2 and keep the wait going.
        runQueue(main, in, () -> server.getVisits("101").size() == 1 && bed(main, 0).patient.BIB.equals("101"));
        assertEquals(1, bed(main, 0).status);
        // The stored visit is read back as JSON, so the field names here follow the server's
        // spelling.
        assertEquals(111, server.getVisits("101").get(0).get("bedID").getAsInt());
        assertFalse(logged("Anna") || logged("Mark Smith")); // the patient's data stays out of the system log
    }

    @Test
    public void lookUpWithServerAwayUsesDeviceCacheThenParticipantDb() {
        // Downloading participants through the menu fills the device's data before the server goes
        // away.
        server.checkIn("102", 1, 1, 11, 112);
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mDPat));
        // Waiting for the download-complete toast keeps server.stop() from cutting the download
        // short.
        waitUntil(() -> main.getString(R.string.msgDownloadComplete).equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        String offline = main.getString(R.string.msgNoInternetLoadedPatientFromDatabase);

        // Admit on cell 1 reloads the seeded patient with no server; the offline toast shows the
        // data came from the device.
        CheckINScreen admit = openFromBed(main, 1, "Admit");
        waitUntil(() -> visible(admit, R.id.inPatient));
        assertEquals("Brian", text(admit, R.id.inetFirstN));
        assertEquals(offline, ShadowToast.getTextOfLatestToast());

        CheckINScreen in = openFromBed(main, 0, "Check In");
        // 999 is in neither the device cache nor the participant data, so the lookup ends with the
        // unable-to-load toast.
        text(in, R.id.fpetBIB, "999");
        click(in, R.id.inNext);
        waitUntil(() -> main.getString(R.string.msgUnableToLoadPatient).equals(ShadowToast.getTextOfLatestToast()));
        // 103 was never checked in, yet Carla is found offline from the downloaded participant
        // data, flagged by the same toast.
        text(in, R.id.fpetBIB, "103");
        click(in, R.id.inNext);
        waitUntil(() -> visible(in, R.id.inPatient));
        assertEquals("Carla", text(in, R.id.inetFirstN));
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noBibMakesWristbandAndChecksIn() {
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        CheckINScreen in = openFromBed(main, 0, "Check In");
        ((CheckBox) in.findViewById(R.id.incbNoBIB)).setChecked(true);
        // Ticking no-BIB skips the lookup and shows the patient step at once, with a generated
        // wristband number of exactly seven digits.
        assertTrue(visible(in, R.id.inPatient));
        assertTrue(text(in, R.id.inetWrist).matches("\\d{7}"));
        text(in, R.id.inetFirstN, "Jo");
        text(in, R.id.inetLastN, "Roe");
        ((Spinner) in.findViewById(R.id.inspGender)).setSelection(1);
        // Done is pressed here without ticking a complaint, and the check-in confirmation still
        // appears.
        click(in, R.id.inNext);
        click(in, R.id.inDone);
        confirm(in.getString(R.string.msgCheckInThisPatient));
        assertTrue(in.isFinishing());
    }

    @Test
    public void noBibOnBusTakesTransportNames() {
        // A lead on the Bus unit opens the board with no tent, and check-in starts from the
        // vehicle button instead of a bed cell.
        MainActivity main = openBoard("lead", "Bus", null);
        main.findViewById(R.id.btnVehicleCheckIn).performClick();
        CheckINScreen in = Robolectric.buildActivity(CheckINScreen.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((CheckBox) in.findViewById(R.id.incbNoBIB)).setChecked(true);
        // On this unit, ticking no-BIB shows the transport note section, and its name fields are
        // the ones filled.
        assertTrue(visible(in, R.id.inTransNote));
        text(in, R.id.inetTransFName, "Sam");
        text(in, R.id.inetTransLName, "Doe");
        click(in, R.id.inNext);
        click(in, R.id.inDone);
        confirm(in.getString(R.string.msgCheckInThisPatient));
        assertTrue(in.isFinishing());
    }

    @Test
    public void admitFromBoardKeepsCheckInDataAndShowsAdmitted() {
        server.checkIn("102", 1, 1, 11, 112);
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        // Cell 1 holds the seeded BIB 102, loaded as Brian.
        CheckINScreen in = openFromBed(main, 1, "Admit");
        waitUntil(() -> visible(in, R.id.inPatient));
        assertEquals("Brian", text(in, R.id.inetFirstN));
        click(in, R.id.inNext);
        // In admit mode the next step shows the admit section, and the check-in note is read-only,
        // so data taken at check-in cannot be edited here.
        assertTrue(visible(in, R.id.inAdmit));
        assertFalse(in.findViewById(R.id.inetNote).isEnabled());
        text(in, R.id.inetANote, "Observe");
        pickComplaint(in, 1);
        click(in, R.id.inNext);
        assertTrue(visible(in, R.id.inSummary));
        click(in, R.id.inDone);
        confirm(in.getString(R.string.msgAdmitThisPatient));

        // The wait ends when cell 1's status becomes 9, the value this test reads as the admitted
        // state.
        runQueue(main, in, () -> bed(main, 1).status == 9);
        JsonObject visit = server.getVisits("102").get(0);
        // addmittedNote keeps the server's spelling.
        assertEquals("Observe", visit.get("addmittedNote").getAsString());
        assertEquals(1, visit.getAsJsonArray("chiefComplaintsIds").size());
        // Still one visit for 102: the admit updates the seeded visit instead of adding a second
        // one.
        assertEquals(1, server.getVisits("102").size());
    }

    @Test
    public void admitWithoutVisitIdShowsTheErrorAndKeepsThePatient() {
        server.checkIn("102", 1, 1, 11, 112);
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        GridView grid = main.findViewById(R.id.gridView);
        // The cell is clicked directly rather than through openFromBed, so the intent can be
        // changed before the screen is built.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        pick("Admit");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Without VisitID the screen still loads the patient but shows msgVisitIDError.
        intent.removeExtra("VisitID");
        CheckINScreen in = Robolectric.buildActivity(CheckINScreen.class, intent).setup().get();
        waitUntil(() -> visible(in, R.id.inPatient));
        assertEquals(in.getString(R.string.msgVisitIDError), ShadowToast.getTextOfLatestToast());
        assertEquals("Brian", text(in, R.id.inetFirstN));
    }

    @Test
    public void combinedTentChecksInAndAdmitsInOnePass() {
        // On Finish Field Hospital, check-in and admit happen in one pass, so a single Next shows
        // both the admit and details sections.
        MainActivity main = openBoard("nurse", "Medical Tent", "Finish Field Hospital");
        CheckINScreen in = openFromBed(main, 0, "Check In");
        text(in, R.id.fpetBIB, "104");
        click(in, R.id.inNext);
        waitUntil(() -> visible(in, R.id.inPatient));
        click(in, R.id.inNext);
        assertTrue(visible(in, R.id.inAdmit) && visible(in, R.id.inDetails));
        pickComplaint(in, 0);
        click(in, R.id.inNext);
        click(in, R.id.inDone);
        confirm(in.getString(R.string.msgCheckInThisPatient));

        runQueue(main, in, () -> bed(main, 0).status == 9);
        // The single pass leaves status 9 both on the board cell and in the server's stored visit.
        assertEquals(9, server.getVisits("104").get(0).get("status").getAsInt());
    }

    @Test
    public void backAndResetStepBackAndClear() {
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        CheckINScreen in = openFromBed(main, 0, "Check In");
        text(in, R.id.fpetBIB, "101");
        click(in, R.id.inNext);
        waitUntil(() -> visible(in, R.id.inPatient));
        click(in, R.id.inNext);
        pickComplaint(in, 0);
        // Reset on the details step empties the wristband field and removes every ticked complaint
        // row.
        click(in, R.id.inReset);
        assertEquals("", text(in, R.id.inetWrist));
        assertEquals(0, ((LinearLayout) in.findViewById(R.id.inComplItems)).getChildCount());
        // With those gone, Done refuses with msg_fill_required and the screen stays open.
        click(in, R.id.inDone);
        assertEquals(in.getString(R.string.msg_fill_required), ShadowToast.getTextOfLatestToast());
        assertFalse(in.isFinishing());

        // Cancel steps back one step and keeps the loaded patient; only Reset clears the fields.
        click(in, R.id.inCancel);
        assertTrue(visible(in, R.id.inPatient));
        assertEquals("Anna", text(in, R.id.inetFirstN));
        click(in, R.id.inReset);
        assertEquals("", text(in, R.id.inetFirstN));
        // Cancel from the patient step asks whether to reset all fields; accepting returns to the
        // BIB step with an empty BIB.
        click(in, R.id.inCancel);
        confirm(in.getString(R.string.lblResetAllFields));
        assertTrue(visible(in, R.id.inBIB));
        assertEquals("", text(in, R.id.fpetBIB));
        // Cancel on the first step finishes the screen.
        click(in, R.id.inCancel);
        assertTrue(in.isFinishing());
        // No RealmVisitRequest is left in the default Realm, so an abandoned flow queues nothing
        // to send.
        assertEquals(0, Realm.getDefaultInstance().where(RealmVisitRequest.class).findAll().size());
    }

    // ---- shared steps

    /** Clicks a bed cell on the board, picks the action and opens the screen MainActivity starts. */
    private CheckINScreen openFromBed(MainActivity main, int cell, String action) {
        // performItemClick is given a real cell view, built from the adapter for that position.
        GridView grid = main.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        pick(action);
        // Robolectric records the started activity but does not launch it, so the recorded intent
        // is replayed into a fresh CheckINScreen.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CheckINScreen.class, intent).setup().get();
    }

    /** Hands the screen's result back to the board and runs CheckInService's first pass until done. */
    private void runQueue(MainActivity main, CheckINScreen in, BooleanSupplier done) {
        ShadowActivity s = shadowOf(in);
        // receiveResult calls MainActivity's result handler with the screen's result code and
        // intent, as a real return from the screen would.
        shadowOf(main).receiveResult(in.getIntent(), s.getResultCode(), s.getResultIntent());
        runCheckInService(done);
    }

    /**
     * Board items are ResponseVisit objects, so a cell's status and patient can be read straight
     * from the adapter.
     */
    private static ResponseVisit bed(MainActivity main, int cell) {
        return (ResponseVisit) ((GridView) main.findViewById(R.id.gridView)).getAdapter().getItem(cell);
    }

    /**
     * Ticks the checkbox at the given index in the complaint dialog and accepts the dialog.
     */
    private static void pickComplaint(CheckINScreen in, int index) {
        click(in, R.id.inCompl_btn);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) ((LinearLayout) d.findViewById(R.id.llotListContent)).getChildAt(index)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's handler update the screen before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that the latest dialog carries the expected message before accepting it, so the test
     * fails if a different dialog came up.
     */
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

    /**
     * The setter casts to EditText because only editable fields are typed into.
     */
    private static void text(CheckINScreen in, int id, String s) {
        ((EditText) in.findViewById(id)).setText(s);
    }

    /**
     * The getter casts to TextView, so it also reads labels and non-editable views.
     */
    private static String text(CheckINScreen in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
