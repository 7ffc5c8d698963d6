/*
 * Drives CheckOUTScreen for the patient with BIB 101. Each test seeds that visit on the server,
 * opens the board, clicks 101's cell and an action, then walks the numbered steps read from
 * tvStep. done() confirms, hands the result back to MainActivity and runs CheckInService until the
 * server's last visit for 101 has the expected status. openCheckOut returns only once step 2 is
 * showing. fillDetails ticks dialog items and selects spinner entries by their label.
 * assertOffBedInHistory checks that the patient, once off the active board, appears under History.
 */
package com.melrinix.emos.pt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrinix.emos.pt.core.obj.response.ResponseVisit;
import com.melrinix.emos.pt.core.service.CheckInService;
import com.melrinix.emos.pt.ui.CheckOUTScreen;
import com.melrinix.emos.pt.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Check-out from a board cell through CheckOUTScreen, sent by CheckInService to the stand-in. */
public class CheckOutTest extends AppTestCase {

    @Test
    public void refusedCareLeavesTheBed() {
        server.checkIn("101", 1, 1, 11, 111);
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        // Refused Care is preselected in the status spinner, and the spinner is disabled so it
        // cannot be changed.
        CheckOUTScreen out = openCheckOut(main, "Refused Care");
        assertEquals("Anna", text(out, R.id.outetFirstN));
        Spinner status = out.findViewById(R.id.outspStatus);
        assertFalse(status.isEnabled());
        assertEquals("Refused Care", status.getSelectedItem().toString());

        // Two Next presses move from step 2 to the details form.
        click(out, R.id.outNext);
        click(out, R.id.outNext);
        fillDetails(out, "Dehydration", "Oral fluids", "Ana Ruiz", "left on foot");
        ((CheckBox) out.findViewById(R.id.cbLabRequired)).setChecked(true);
        click(out, R.id.outNext);
        // Step 4 here carries etTempR; the temperature typed as text comes back from the server as
        // a number.
        assertEquals(4, step(out));
        ((EditText) out.findViewById(R.id.etTempR)).setText("37.8");
        click(out, R.id.outNext);
        assertEquals(5, step(out));
        // texts collects the summary's shown text, so the check matches words rather than view
        // ids.
        String summary = texts(out.findViewById(R.id.outSummaryContent));
        assertTrue(summary, summary.contains("Dehydration") && summary.contains("Oral fluids")
                && summary.contains("37.8") && summary.contains("Refused Care") && summary.contains("Ana Ruiz"));

        // done waits for status 4 and for 101 to leave the board.
        JsonObject visit = done(main, out, 4);
        assertEquals(37.8, visit.get("temperature").getAsDouble(), 0.01);
        assertEquals("left on foot", visit.get("checkOutNote").getAsString());
        // The doctor picked by name is sent as an id; Ana Ruiz is stored as 1.
        assertEquals(1, visit.get("attendingDoctorId").getAsInt());
        assertEquals(1, visit.getAsJsonArray("diagnoseIds").size());
        assertEquals(1, visit.getAsJsonArray("treatmentIds").size());
        assertOffBedInHistory(main);
    }

    @Test
    public void transferAsksTheDestinationTentAndShoes() {
        // server.admit on the returned seeded visit makes the patient admitted before check-out.
        server.admit(server.checkIn("101", 1, 2, 21, 211));
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent B");
        CheckOUTScreen out = openCheckOut(main, "Transfer to Tent");
        assertEquals(out.getString(R.string.lblPatientTracking), text(out, R.id.toolbarTitle));
        assertEquals("Transferred to Tent", ((Spinner) out.findViewById(R.id.outspStatus)).getSelectedItem().toString());

        click(out, R.id.outNext);
        click(out, R.id.outNext);
        // The shoes section shows for Medical Tent B; for Medical Tent A, LoginStartupTest finds
        // IsShoeSectionActive false.
        assertEquals(View.VISIBLE, out.findViewById(R.id.outShoes).getVisibility());
        fillDetails(out, "Dehydration", "Massage", "Ben Okafor", "");
        click(out, R.id.outNext);
        assertEquals(4, step(out));
        // Index 1 is picked in each shoe spinner, and the server receives id 1 for each.
        for (int id : new int[]{R.id.spShoesAge, R.id.spShoesBrand, R.id.spShoesModel})
            ((Spinner) out.findViewById(id)).setSelection(1);
        Spinner tents = out.findViewById(R.id.outspHspTentEms);
        // The destination spinner holds three entries.
        assertEquals(3, tents.getCount());
        select(out, R.id.outspHspTentEms, "Medical Tent A");
        click(out, R.id.outNext);
        assertTrue(texts(out.findViewById(R.id.outSummaryContent)).contains("Medical Tent A"));

        JsonObject visit = done(main, out, 5);
        // The chosen Medical Tent A is sent as transferredTentID 1, the TentID LoginStartupTest
        // stores for that tent.
        assertEquals(1, visit.get("transferredTentID").getAsInt());
        assertEquals(1, visit.get("shoeAgeID").getAsInt());
        assertEquals(1, visit.get("shoeBrandID").getAsInt());
        assertEquals(1, visit.get("shoeModelID").getAsInt());
        assertOffBedInHistory(main);
    }

    @Test
    public void waitingThenTransportingAskMeansAndVehicle() {
        server.admit(server.checkIn("101", 1, 1, 11, 111));
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        CheckOUTScreen out = openCheckOut(main, "Waiting for Transport");
        click(out, R.id.outNext);
        click(out, R.id.outNext);
        fillDetails(out, "Hyponatremia", "IV fluids", "Ana Ruiz", "");
        select(out, R.id.outspTransportMeans, "Ambulance");
        // Under Waiting for Transport, choosing Ambulance leaves the vehicle spinner's section
        // hidden.
        assertEquals(View.GONE, out.findViewById(R.id.outHspTentEms).getVisibility());
        click(out, R.id.outNext);
        assertEquals(5, step(out));
        // Status 6 keeps the patient on the board, which done allows for.
        assertEquals(4, done(main, out, 6).get("transportMeansID").getAsInt());
        GridView grid = main.findViewById(R.id.gridView);
        // The cell is looked up again after the board reloads and must reach status 6.
        waitUntil(() -> bedOf(grid) >= 0 && ((ResponseVisit) grid.getAdapter().getItem(bedOf(grid))).status == 6);
        ResponseVisit waiting = (ResponseVisit) grid.getAdapter().getItem(bedOf(grid));
        assertEquals(1, waiting.treatmentIds.size());
        // The waiting cell keeps the treatment and the check-in time of the server's visit, so the
        // next check-out works on the same visit.
        assertEquals(lastVisit().get("checkInTimeUTC").getAsString(), waiting.checkInTimeUTC);

        // A second check-out on the same bed moves the visit from waiting to transporting.
        out = openCheckOut(main, "Transporting");
        click(out, R.id.outNext);
        click(out, R.id.outNext);
        select(out, R.id.outspTransportMeans, "Ambulance");
        // In Transporting, the Ambulance means shows outHspTentEms, with Ambulance 1 preselected.
        assertEquals(View.VISIBLE, out.findViewById(R.id.outHspTentEms).getVisibility());
        assertEquals("Ambulance 1", ((Spinner) out.findViewById(R.id.outspHspTentEms)).getSelectedItem().toString());
        click(out, R.id.outNext);
        assertEquals(5, step(out));
        String summary = texts(out.findViewById(R.id.outSummaryContent));
        assertTrue(summary, summary.contains("Hyponatremia") && summary.contains("IV fluids") && summary.contains("Ambulance 1"));
        JsonObject visit = done(main, out, 8);
        assertEquals(1, visit.getAsJsonArray("diagnoseIds").size());
        assertEquals(4, visit.get("transportMeansID").getAsInt());
        assertEquals(5, visit.get("vehicleID").getAsInt());
        assertOffBedInHistory(main);
    }

    @Test
    public void visitIdMatchingNoVisitCannotBeCheckedOut() {
        server.checkIn("101", 1, 1, 11, 111);
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        clickBed(main);
        pick("Refused Care");
        // putExtra replaces VisitID with 999 before the screen is built.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent.putExtra("VisitID", 999);
        CheckOUTScreen out = Robolectric.buildActivity(CheckOUTScreen.class, intent).setup().get();
        waitUntil(() -> step(out) == 2);
        // The screen still reaches step 2 but shows msgVisitIDError.
        assertEquals(out.getString(R.string.msgVisitIDError), ShadowToast.getTextOfLatestToast());
        click(out, R.id.outNext);
        click(out, R.id.outNext);
        fillDetails(out, "Dehydration", "Oral fluids", "Ana Ruiz", "");
        click(out, R.id.outNext);
        assertEquals(4, step(out));
        // Next from step 4 stays on step 4 and shows msg_fill_required, so a visit with no match
        // cannot reach Done.
        assertEquals(out.getString(R.string.msg_fill_required), ShadowToast.getTextOfLatestToast());
    }

    // ---- steps shared by the tests

    /** Clicks the bed cell of BIB 101 and the action, and opens the check-out screen it starts. */
    private CheckOUTScreen openCheckOut(MainActivity main, String action) {
        clickBed(main);
        pick(action);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        CheckOUTScreen out = Robolectric.buildActivity(CheckOUTScreen.class, intent).setup().get();
        // The screen loads the visit asynchronously, so callers only get it once tvStep reads step
        // 2.
        waitUntil(() -> step(out) == 2);
        return out;
    }

    private void clickBed(MainActivity main) {
        GridView grid = main.findViewById(R.id.gridView);
        int pos = bedOf(grid);
        // Fails at once rather than clicking position -1.
        if (pos < 0) fail("BIB 101 not on the board");
        // A null view is passed, and the board's click handling runs from the position; idling
        // lets its action dialog show before pick.
        grid.performItemClick(null, pos, pos);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Scans the adapter in order for the first item whose patient has BIB 101, skipping cells
     * without a patient; returns -1 if there is none.
     */
    private static int bedOf(GridView grid) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ResponseVisit v = (ResponseVisit) grid.getAdapter().getItem(i);
            if (v.patient != null && "101".equals(v.patient.BIB)) return i;
        }
        return -1;
    }

    /** Ticks the diagnosis and treatment, picks the doctor and writes the note (step 4). */
    private void fillDetails(CheckOUTScreen out, String diagnosis, String treatment, String doctor, String note) {
        click(out, R.id.outDiag_btn);
        tick(diagnosis);
        click(out, R.id.outTreatmentsBtn);
        tick(treatment);
        select(out, R.id.outspAttending, doctor);
        ((EditText) out.findViewById(R.id.outetNote)).setText(note);
    }

    /** Done, OK on msgCheckOutThisPatient, back to the board, CheckInService's run; the stored visit. */
    private JsonObject done(MainActivity main, CheckOUTScreen out, int status) {
        click(out, R.id.outDone);
        // The confirmation message is checked before OK, so a different dialog fails the test
        // instead of being accepted.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(out.getString(R.string.msgCheckOutThisPatient), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(out.isFinishing());
        shadowOf(main).receiveResult(out.getIntent(), shadowOf(out).getResultCode(), shadowOf(out).getResultIntent());
        // For status 6 only the status must match, since the patient stays on the board. For 4, 5
        // or 8, the wait also needs 101 gone from the board.
        runCheckInService(() -> lastVisit().get("status").getAsInt() == status
                && (status == 6 || bedOf(main.findViewById(R.id.gridView)) < 0));
        return lastVisit();
    }

    private void assertOffBedInHistory(MainActivity main) {
        // History switches the grid to past visits, where 101 must then be found.
        click(main, R.id.btnHistory);
        assertTrue(bedOf(main.findViewById(R.id.gridView)) >= 0);
    }

    private JsonObject lastVisit() {
        List<JsonObject> visits = server.getVisits("101");
        // The last stored visit is the newest; with none stored, get(-1) throws.
        return visits.get(visits.size() - 1);
    }

    /**
     * Ticks every checkbox whose label equals the text, then accepts; a label with no match ticks
     * nothing and does not fail.
     */
    private static void tick(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout list = dialog.findViewById(R.id.llotListContent);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((CheckBox) list.getChildAt(i)).getText().toString().equals(label)) ((CheckBox) list.getChildAt(i)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Selects the first entry whose text equals the label and idles so listeners run; fails if no
     * entry matches.
     */
    private static void select(Activity a, int spinnerId, String label) {
        Spinner sp = a.findViewById(spinnerId);
        for (int i = 0; i < sp.getCount(); i++)
            if (sp.getItemAtPosition(i).toString().equals(label)) {
                sp.setSelection(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        fail("no " + label + " in spinner");
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Parses "Step N of M" from tvStep; "Step 4 of 5" gives 4, and an empty label gives 0. Text
     * without that pattern is left unchanged by replaceAll, and parseInt then throws.
     */
    private static int step(CheckOUTScreen out) {
        String s = text(out, R.id.tvStep);
        return s.isEmpty() ? 0 : Integer.parseInt(s.replaceAll(".*Step (\\d+) of.*", "$1"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

}
