/*
 * Exercises the edit, view and fast-track screens the way the board reaches them. A visit is
 * checked in on the server and the board opened; a cell is then clicked, an option picked, and the
 * activity MainActivity asked for is built from its recorded intent. The started field keeps that
 * intent, so a test can return a result to the board or start a second screen from a modified
 * copy. Helpers poll the grid until BIB 101's row matches, pick spinner entries by label and idle
 * the main looper so listeners run, and tick boxes in checkbox dialogs. Outcomes are read from the
 * server object and from the screens' views and toasts.
 */
package com.melrinix.emos.pt;

import android.app.Activity;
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
import com.melrinix.emos.pt.ui.EditScreen;
import com.melrinix.emos.pt.ui.FastTrackScreen;
import com.melrinix.emos.pt.ui.MainActivity;
import com.melrinix.emos.pt.ui.ViewScreen;
import com.melrinix.emos.pt.util.DateTimeUtils;
import com.melrinix.emos.pt.util.RestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Edit, view and fast-track visits, each from the board against the stand-in. */
public class VisitScreensTest extends AppTestCase {
    /**
     * Intent of the last screen openFromBoard started, recorded before that screen is built.
     */
    private Intent started;

    /** The board's history with BIB 101 discharged from bed A1 of Medical Tent A, with a diagnosis and doctor. */
    private MainActivity historyWithDischargedVisit() {
        // Supplies only a check-out time, in the yyyy-MM-dd HH:mm:ss form.
        return historyWithDischargedVisit("\"checkOutTime\":\"2025-10-12 10:30:00\"");
    }

    /** The same, with the times given as JSON members. */
    private MainActivity historyWithDischargedVisit(String times) {
        // The visit exists on the server before the board opens, so the board's first list already
        // contains BIB 101.
        int visitId = server.checkIn("101", 1, 1, 11, 111);
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        // Checks out through the app's own service call with status 2, diagnosis 1 and doctor 1.
        // The times text is spliced into the JSON body, so it must be one or more complete members
        // with no trailing comma.
        RestHelper.callService(20, "mpts/checkout", "{\"visitID\":" + visitId + ",\"status\":2,"
                + times + ",\"diagnoseIds\":[1],\"attendingDoctorId\":1}", main);
        main.findViewById(R.id.btnHistory).performClick();
        // History lists the checked-out visit; the list is reloaded until BIB 101 shows status 2,
        // the value sent at check-out.
        reloadBoardUntil(main, r -> r.status == 2);
        return main;
    }

    /** Runs the list service as the board restarts it, until BIB 101's cell on the board passes the check. */
    private static void reloadBoardUntil(MainActivity main, Predicate<ResponseVisit> check) {
        GridView grid = main.findViewById(R.id.gridView);
        // The lambda is the stop condition; it scans every grid item because BIB 101's position
        // depends on the list order.
        runCheckInService(() -> {
            for (int i = 0; i < grid.getCount(); i++) {
                ResponseVisit r = (ResponseVisit) grid.getItemAtPosition(i);
                // Cells without a patient are skipped before the BIB is read.
                if (r.patient != null && "101".equals(r.patient.BIB) && check.test(r)) return true;
            }
            return false;
        });
    }

    /** Clicks BIB 101's cell on the board, picks the option and starts the screen it asks for. */
    private <T extends Activity> T openFromBoard(MainActivity main, String option, Class<T> screen) {
        GridView grid = main.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getCount(); i++) {
            ResponseVisit v = (ResponseVisit) grid.getItemAtPosition(i);
            if (v.patient != null && "101".equals(v.patient.BIB)) grid.performItemClick(null, i, i);
        }
        // Picks the option from the menu the click opened; the board then starts a screen for a
        // result, and its recorded intent is replayed to build that screen.
        pick(option);
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static void select(Activity a, int spinner, String label) {
        Spinner s = a.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(label)) {
                s.setSelection(i);
                // setSelection delivers the item-selected callback through the main looper, so
                // idling here makes the screen's listener run before the next step reads dependent
                // views.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing label fails the test at once rather than leaving the previous selection in
        // place.
        fail("no " + label + " in spinner");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Ticks the first box of the checkbox dialog the button opens and closes it with Done. */
    private static void tickFirst(Activity a, int button) {
        a.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) ((LinearLayout) dialog.findViewById(R.id.llotListContent)).getChildAt(0)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void editPutsDischargedVisitBackAsWaiting() {
        MainActivity main = historyWithDischargedVisit();
        EditScreen edit = openFromBoard(main, "Edit", EditScreen.class);
        // The details section appears once the visit has loaded, so waiting for it keeps the
        // spinners from being read empty; admission stays hidden for this visit.
        waitUntil(() -> edit.findViewById(R.id.eDetails).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, edit.findViewById(R.id.eAdmit).getVisibility());

        // Spinners are set in this order, each followed by an idle, so every later spinner sees
        // the state the earlier selection left.
        select(edit, R.id.espStatus, edit.getString(R.string.ssAS_WaitingForTransport));
        select(edit, R.id.espTransportMeans, "Ambulance");
        select(edit, R.id.espCare, "Observation");
        select(edit, R.id.espBed, "O1");
        ((EditText) edit.findViewById(R.id.inetFirstN)).setText("");
        edit.findViewById(R.id.eDone).performClick();
        // With the first name cleared, Done answers with the required-fields toast instead of
        // sending.
        assertEquals(edit.getString(R.string.msg_fill_required), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.inetFirstN)).setText("Annie");
        edit.findViewById(R.id.eDone).performClick();
        // Done asks for confirmation; the positive button sends the update, and the screen
        // finishes with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JsonObject v = server.getVisits("101").get(0);
        // The choices arrive as ids: waiting for transport as status 6, Ambulance as transport 4,
        // Observation as section 12 and bed O1 as 121.
        assertEquals(6, v.get("status").getAsInt());
        assertEquals(4, v.get("transportMeansID").getAsInt());
        assertEquals(12, v.get("sectionID").getAsInt());
        assertEquals(121, v.get("bedID").getAsInt());
        assertEquals("Annie", server.getPatient("101").get("FirstName").getAsString());
        // logged searches the captured system log, so the patient's name must not be written there
        // during the update.
        assertFalse(logged("Annie")); // the patient's data stays out of the system log

        // back on the board, the reloaded list shows the visit waiting on O1 in Observation
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent());
        main.findViewById(R.id.btnBack).performClick();
        ((LinearLayout) ((LinearLayout) main.findViewById(R.id.section_container)).getChildAt(0)).getChildAt(1).performClick();
        reloadBoardUntil(main, r -> r.bedID == 121 && r.status == 6);
    }

    @Test
    public void typedTemperatureKeepsOneWatcher() {
        MainActivity main = historyWithDischargedVisit();
        EditScreen edit = openFromBoard(main, "Edit", EditScreen.class);
        waitUntil(() -> edit.findViewById(R.id.eDetails).getVisibility() == View.VISIBLE);
        ((CheckBox) edit.findViewById(R.id.cbLabRequired)).setChecked(true);
        EditText temp = edit.findViewById(R.id.eetTemperature);
        temp.setText("3");
        // The count after the first keystroke is the baseline; a watcher added on each change
        // would raise it after the next two edits.
        int watchers = shadowOf(temp).getWatchers().size();
        temp.setText("37");
        temp.setText("37.5");
        assertEquals(watchers, shadowOf(temp).getWatchers().size());
        // With a valid temperature typed, Done stays visible.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.eDone).getVisibility());
    }

    @Test
    public void waitingVisitNeedsTheHospitalAndAnUnknownVisitIdResetsNothing() {
        int visitId = server.checkIn("101", 1, 1, 11, 111);
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        // Checking out with status 6 and transport 4 leaves the visit waiting for transport.
        RestHelper.callService(20, "mpts/checkout", "{\"visitID\":" + visitId + ",\"status\":6,"
                + "\"transportMeansID\":4,\"diagnoseIds\":[1],\"attendingDoctorId\":1}", main);
        reloadBoardUntil(main, r -> r.status == 6);
        EditScreen edit = openFromBoard(main, "Edit", EditScreen.class);
        waitUntil(() -> edit.findViewById(R.id.eDetails).getVisibility() == View.VISIBLE);
        select(edit, R.id.espStatus, edit.getString(R.string.ssAS_Transported));
        // Choosing transported for a visit with no hospital set hides Done.
        assertEquals(View.GONE, edit.findViewById(R.id.eDone).getVisibility());

        // A copy of the board's intent asking for VisitID 999, which the server does not hold, so
        // loading ends in the try-again toast.
        EditScreen unknown = Robolectric.buildActivity(EditScreen.class, new Intent(started).putExtra("VisitID", 999)).setup().get();
        waitUntil(() -> edit.getString(R.string.msgErrorTryAgain).equals(ShadowToast.getTextOfLatestToast()));
        select(unknown, R.id.espCare, "Observation");
        select(unknown, R.id.espBed, "O1");
        unknown.findViewById(R.id.eReset).performClick();
        // Resetting after care and bed are chosen still leaves Done hidden for the visit that
        // failed to load.
        assertEquals(View.GONE, unknown.findViewById(R.id.eDone).getVisibility());
    }

    @Test
    public void viewShowsVisitAndCancelReturns() {
        MainActivity main = historyWithDischargedVisit();
        ViewScreen view = openFromBoard(main, "View", ViewScreen.class);
        // Waiting for the first name shows the visit has loaded before the other fields are
        // compared.
        waitUntil(() -> text(view, R.id.outetFirstN).equals("Anna"));
        assertEquals("Smith", text(view, R.id.outetLastN));
        assertEquals("Acute", text(view, R.id.vetCare));
        assertEquals("A1", text(view, R.id.vetBed));
        // Status 2 from the check-out is shown with the discharged label.
        assertEquals(view.getString(R.string.ssAS_Discharged), text(view, R.id.vetStatus));
        assertEquals("Ana Ruiz", text(view, R.id.vetAttending));
        assertTrue(((TextView) ((LinearLayout) view.findViewById(R.id.vDiagItems)).getChildAt(0)).getText().toString().contains("Dehydration"));
        view.findViewById(R.id.vCancel).performClick();
        // Cancel finishes the screen at once and still reports RESULT_OK.
        assertTrue(view.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
    }

    @Test
    public void viewReadsTimesWithAnOffsetOrAMarker() {
        // The check-in time carries a +0200 offset; the check-out time uses a 12-hour clock with
        // an AM/PM marker.
        MainActivity main = historyWithDischargedVisit("\"checkInTime\":\"2025-10-12T10:30:00+0200\",\"checkOutTime\":\"10/12/2025 03:30:00 PM\"");
        ViewScreen view = openFromBoard(main, "View", ViewScreen.class);
        waitUntil(() -> text(view, R.id.outetFirstN).equals("Anna"));
        SimpleDateFormat shown = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        // 10:30 at +02:00 is 08:30 UTC, shown in the default time zone, so the expected text is
        // formatted from that instant rather than written out.
        assertEquals(shown.format(Date.from(Instant.parse("2025-10-12T08:30:00Z"))), text(view, R.id.vetTimeIn));
        // The marker time keeps its wall-clock value, 03:30 PM.
        assertEquals("10/12/2025 03:30 PM", text(view, R.id.vetTimeOut));
        // the screens read "yyyy-MM-dd" times with their own pattern first, so the helper is called here
        assertEquals("15:30", DateTimeUtils.formatDTString("2025-10-12 03:30:00 PM", "HH:mm"));
    }

    @Test
    public void fastTrackRefusesActiveBibAndSavesScannedOne() {
        // BIB 101 is already checked in, so a fast-track lookup of it is refused with the
        // checked-in toast.
        server.checkIn("101", 1, 1, 11, 111);
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        main.findViewById(R.id.btnFastTrack).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        FastTrackScreen ft = Robolectric.buildActivity(FastTrackScreen.class, intent).setup().get();
        EditText bib = ft.findViewById(R.id.fpetBIB);

        bib.setText("101");
        ft.findViewById(R.id.fpbtnSearch).performClick();
        waitUntil(() -> ft.getString(R.string.msg_error_participant_checkedin).equals(ShadowToast.getTextOfLatestToast()));

        ft.findViewById(R.id.fpbtnScan).performClick();
        Intent scan = shadowOf(ft).getNextStartedActivityForResult().intent;
        shadowOf(ft).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "B-102"));
        // The scanner returns B-102, and the field then holds 102 without the prefix.
        assertEquals("102", bib.getText().toString());
        ft.findViewById(R.id.fpbtnSearch).performClick();
        // The details text starts with the patient's name once the lookup completes.
        waitUntil(() -> text(ft, R.id.ftPDetails_tv).startsWith("Brian Jones"));
        tickFirst(ft, R.id.ftComplaints_btn);
        tickFirst(ft, R.id.ftItems_btn);
        select(ft, R.id.ftAttendent_sp, "Ana Ruiz");
        ft.findViewById(R.id.ftDone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(ft::isFinishing);
        JsonObject saved = server.getFastTrackVisits("102").get(0);
        // The first complaint and the first item ticked both arrive as id 1.
        assertEquals(1, saved.getAsJsonArray("FastTrackComplaints").get(0).getAsInt());
        assertEquals(1, saved.getAsJsonArray("FastTrackItems").get(0).getAsInt());

        // the next lookup lists the earlier fast-track visit
        FastTrackScreen again = Robolectric.buildActivity(FastTrackScreen.class, intent).setup().get();
        ((EditText) again.findViewById(R.id.fpetBIB)).setText("102");
        again.findViewById(R.id.fpbtnSearch).performClick();
        LinearLayout earlier = again.findViewById(R.id.ftPDetailsItems);
        // The earlier-visit list must grow to four children; the first ends with the tent of the
        // visit just saved.
        waitUntil(() -> earlier.getChildCount() == 4);
        assertTrue(((TextView) earlier.getChildAt(0)).getText().toString().endsWith(" : Medical Tent A"));
    }
}
