package com.melrinix.emos.pt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrinix.emos.pt.core.ListAdapter;
import com.melrinix.emos.pt.core.ListAdapterBUS;
import com.melrinix.emos.pt.core.obj.Admission;
import com.melrinix.emos.pt.core.service.CheckInService;
import com.melrinix.emos.pt.ui.CheckOUTScreen;
import com.melrinix.emos.pt.ui.LoginActivity;
import com.melrinix.emos.pt.ui.MainActivity;
import com.melrinix.emos.pt.ui.ViewScreen;
import com.melrinix.emos.pt.util.DBHelper;
import com.melrinix.emos.pt.util.DBHelperParticipants;
import com.melrinix.emos.pt.util.RestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient board of MainActivity, its cell actions and the main menu. */
public class BoardTest extends AppTestCase {

    @Test
    public void boardShowsTentPatientsFiltersHistoryReloadsAndFallsBackToCache() {
        // The visit is seeded before openBoard, so the board's first load already holds it.
        server.checkIn("101", 1, 1, 11, 111);
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");

        assertTrue(cellText(main, 0).startsWith("A1 BIB 101 Checked In"));
        // A bed with no patient shows only its label.
        assertEquals("A2", cellText(main, 1));
        ViewGroup sections = (ViewGroup) ((ViewGroup) main.findViewById(R.id.section_container)).getChildAt(0);
        // The section header pairs "Acute" with 1/2, matching one patient on the two beds above;
        // \s+ allows any spacing between them.
        assertTrue(((TextView) sections.getChildAt(0)).getText().toString().matches("Acute\\s+1/2"));

        ((EditText) main.findViewById(R.id.filter)).setText("999");
        assertEquals(0, grid(main).getCount());
        ((EditText) main.findViewById(R.id.filter)).setText("0000101");
        // The padded wristband form of BIB 101 still finds the patient, so the filter also matches
        // wristbands; empty bed A2 is filtered out too.
        assertEquals(1, grid(main).getCount());

        main.findViewById(R.id.btnHistory).performClick();
        // No visit has ended yet, so history is empty; going back restores both beds.
        assertEquals(0, grid(main).getCount());
        main.findViewById(R.id.btnBack).performClick();
        assertEquals(2, grid(main).getCount());

        // the service's run reloads the board
        server.checkIn("102", 1, 1, 11, 112);
        // Nothing but the service's reload brings the new visit onto the board.
        runCheckInService(() -> cellText(main, 1).startsWith("A2 BIB 102"));

        // a resumed session without the server builds the board from the cache
        prefs.edit().putString("wsURL", "http://127.0.0.1:1/api/").commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The toast is the sign that the board was filled from the cache instead of the server.
        waitUntil(() -> again.getString(R.string.msgNoInternetLoadedPatientFromDatabase).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cellText(again, 0).startsWith("A1 BIB 101 Checked In"));
        // BIB 102 is present only because the earlier service reload stored it in the cache.
        assertTrue(cellText(again, 1).startsWith("A2 BIB 102 Checked In"));
    }

    @Test
    public void tentCellOffersItsActionsOpensScreensAndCancelsWaiting() {
        // checkIn returns the new visit's ID, which the check-out body below needs.
        int waiting = server.checkIn("102", 1, 1, 11, 112);
        server.checkIn("101", 1, 1, 11, 111);
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        RestHelper.callService(20, "mpts/checkout", "{\"visitID\":" + waiting + ",\"status\":6}", main);
        runCheckInService(() -> cellText(main, 1).startsWith("A2 BIB 102 Waiting"));

        clickCell(main, 0);
        // The action menu offered for a checked in tent patient.
        assertEquals("[Refused Care, Admit, View, Edit, Back]",
                Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        pick("View");
        Intent view = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ViewScreen.class.getName(), view.getComponent().getClassName());
        assertEquals("101", view.getStringExtra("BIB"));
        assertEquals("0000101", view.getStringExtra("Wrist"));
        assertEquals(lastVisit("101").get("visitID").getAsInt(), view.getIntExtra("VisitID", 0));
        clickCell(main, 0);
        pick("Refused Care");
        Intent checkOut = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CheckOUTScreen.class.getName(), checkOut.getComponent().getClassName());
        // "4" is the ID of Refused Care in Constants.dStatusIDs.
        assertEquals("4", checkOut.getStringExtra("Action"));
        // 111 is the last value given to server.checkIn for BIB 101.
        assertEquals(111, checkOut.getIntExtra("BedID", 0));

        clickCell(main, 1);
        pick("Cancel Waiting");
        confirm();
        waitUntil(() -> lastVisit("102").get("status").getAsInt() == 9);
        assertFalse(logged("Lucy Jones")); // the patient's data stays out of the system log
        runCheckInService(() -> cellText(main, 1).startsWith("A2 BIB 102 Admitted"));
    }

    @Test
    public void ambulanceCellIsTransportedToAHospital() {
        server.checkIn("103", 1, 5, 51, 511);
        // The lead user has a single EMS unit, so no tent is picked.
        MainActivity main = openBoard("lead", "EMS", null);

        clickCell(main, 0);
        pick("Transport to Hospital");
        pick("St. Mary Hospital");
        confirm();
        waitUntil(() -> lastVisit("103").get("status").getAsInt() == 3);
        assertEquals(1, lastVisit("103").get("hospitalID").getAsInt());
        assertFalse(logged("Pablo Diaz")); // the patient's data stays out of the system log
        // A transported patient leaves the EMS board once the service reloads it.
        runCheckInService(() -> grid(main).getCount() == 0);
    }

    @Test
    public void resumedSessionTransportsInAnAmbulance() {
        server.checkIn("104", 1, 3, 31, 311);
        openBoard("nurse", "Medical Tent", "Finish Field Hospital");
        // A second activity resumes the stored session without logging in again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> cellText(main, 0).startsWith("C1 BIB 104"));

        clickCell(main, 0);
        pick("Transporting");
        pick("Ambulance 1");
        confirm();
        waitUntil(() -> lastVisit("104").get("status").getAsInt() == 8);
        assertEquals(5, lastVisit("104").get("vehicleID").getAsInt());
        assertFalse(logged("Sun Kim")); // the patient's data stays out of the system log
        // The cell falls back to its bare label once the patient is on the way.
        runCheckInService(() -> cellText(main, 0).equals("C1"));
    }

    @Test
    public void busReleasesOneThenAll() {
        server.checkIn("101", 1, 4, 41, 411);
        server.checkIn("102", 1, 4, 41, 412);
        MainActivity main = openBoard("lead", "Bus", null);

        clickCell(main, 0);
        pick("Release");
        confirm();
        // Status 7 is Released.
        waitUntil(() -> lastVisit("101").get("status").getAsInt() == 7);
        runCheckInService(() -> grid(main).getCount() == 1);

        // The release-all button shows on the bus board.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnReleaseAll).getVisibility());
        main.findViewById(R.id.btnReleaseAll).performClick();
        confirm();
        waitUntil(() -> lastVisit("102").get("status").getAsInt() == 7);
        runCheckInService(() -> grid(main).getCount() == 0);
    }

    @Test
    public void failedCheckOutReplyOnBusShowsTheServerMessage() {
        MainActivity main = openBoard("lead", "Bus", null);
        // Hands the board's handler, directly, a message carrying "-2" as a failed check-out reply
        // would, so no server failure is needed.
        main.handlerAll.sendMessage(Message.obtain(main.handlerAll, 1009, 2, 0, "-2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("ERROR: General Exception!\nPlease try again."));
        waitUntilQuiet();
    }

    @Test
    public void menuDownloadsParticipantsDbAndAppUpdate() {
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");

        shadowOf(main).clickMenuItem(R.id.mDPat);
        waitUntil(() -> ShadowToast.showedToast(main.getString(R.string.msgDownloadComplete)));
        DBHelperParticipants participants = new DBHelperParticipants(main);
        participants.openDataBase();
        // The downloaded participants database is read back directly to prove it was stored.
        assertEquals("Anna", participants.getParticipantData("101").FirstName);
        participants.close();

        server.setAppVersion(2, "2.0");
        shadowOf(main).clickMenuItem(R.id.mNewVer);
        updateOffer(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the offer ends in the up-to-date toast.
        waitUntil(() -> main.getString(R.string.msgSetupFilesUpToDate).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(main).clickMenuItem(R.id.mNewVer);
        updateOffer(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(main::isFinishing);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the downloaded APK, named as in AppHelper.createPath.
        assertTrue(install.getData().getPath().endsWith("/download/patienttracking.apk"));
    }

    @Test
    public void menuRefreshesLogsOutAndChangesEventCode() {
        MainActivity main = openBoard("nurse", "Medical Tent", "Medical Tent A");
        // The visit arrives after the board loaded, so only the refresh can show it.
        server.checkIn("101", 1, 1, 11, 111);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        shadowOf(main).clickMenuItem(R.id.mRefresh);
        // Refresh only starts CheckInService; last drains every start recorded so far.
        assertEquals(CheckInService.class.getName(), last(app::getNextStartedService).getComponent().getClassName());
        // the service keeps running, so the log-out stops it
        ServiceController<CheckInService> svc = Robolectric.buildService(CheckInService.class).create().startCommand(0, 1);
        waitUntil(() -> cellText(main, 0).startsWith("A1 BIB 101"));

        // Drains older stop records, so the check after logout sees only the stop that logout
        // caused.
        last(app::getNextStoppedService);
        shadowOf(main).clickMenuItem(R.id.mLogout);
        confirm();
        svc.destroy();
        assertEquals(CheckInService.class.getName(), last(app::getNextStoppedService).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("", prefs.getString("UserName", "x"));
        // Logout blanks the user name and resets the tent to 0.
        assertEquals(0, prefs.getInt("TentID", -1));

        shadowOf(main).clickMenuItem(R.id.mDPat);
        // Once logged out, the participants download asks for a new login.
        assertEquals(main.getString(R.string.msgErrorRelog), ShadowToast.getTextOfLatestToast());

        enterEventCode(main, "nope");
        // "nope" is not in Constants.Event.EVENTS_CODES.
        assertEquals(main.getString(R.string.msg_notcorrectcode), ShadowToast.getTextOfLatestToast());
        // A stale client code and logo make the reset by the change visible.
        prefs.edit().putString("ClientCode", "old").putString("EventLogo", "x").commit();
        enterEventCode(main, "demo");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("demo", prefs.getString("ClientCode", ""));
        assertEquals(1, prefs.getInt("SetupVersionNumber", 0));
        // The same preference changes as AppHelper.setEventCode.
        assertEquals("", prefs.getString("EventLogo", "x"));
    }

    @Test
    public void listRowsShowTheirOwnStatusWhenRecycled() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        new DBHelper(ctx).createDataBase();
        ArrayList<Admission> rows = new ArrayList<>();
        for (String status : new String[]{"1", "10", "0"}) {
            Admission a = new Admission();
            a.StatusID = status;
            rows.add(a);
        }
        // Status "0" has no name, so its row must show an empty label.
        String[] labels = {"Checked In", "EMS on Route", ""};
        for (BaseAdapter adapter : new BaseAdapter[]{new ListAdapterBUS(ctx, rows), new ListAdapter(ctx, rows)}) {
            View row = null;
            for (int i = 0; i < labels.length; i++) {
                // Each call reuses the previous row, so a row must not keep its last status label.
                row = adapter.getView(i, row, new FrameLayout(ctx));
                assertEquals(labels[i], ((TextView) row.findViewById(R.id.edStatus)).getText().toString());
            }
        }
    }

    private void enterEventCode(MainActivity main, String code) {
        shadowOf(main).clickMenuItem(R.id.mEChange);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etEventCode)).setText(code);
        // Accepting the dialog runs the event code check, and idling lets its toast or login start
        // happen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last of the recorded service intents; takes them all. */
    private static Intent last(Supplier<Intent> next) {
        Intent last = null, i;
        while ((i = next.get()) != null) last = i;
        return last;
    }

    /** The update offer MainActivity shows once version.xml has a higher Number. */
    private static AlertDialog updateOffer(MainActivity main) {
        // Polls until the dialog on top is the one titled as an update offer, since the version
        // check finishes on a background call.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && main.getString(R.string.lblUpdateReady).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private JsonObject lastVisit(String bib) {
        List<JsonObject> visits = server.getVisits(bib);
        return visits.get(visits.size() - 1);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GridView grid(MainActivity main) {
        return (GridView) main.findViewById(R.id.gridView);
    }

    private static void clickCell(MainActivity main, int i) {
        // The click listener gets the position and, as its id, the same index; no view is needed.
        grid(main).performItemClick(null, i, i);
    }

    /** The texts of a grid cell as GridAdapter draws it. */
    private static String cellText(MainActivity main, int i) {
        GridView grid = grid(main);
        // Returns "" for a missing cell, so waits can poll before the board has loaded.
        if (grid.getCount() <= i) return "";
        // A fresh view from the adapter shows the current data; runs of whitespace collapse so
        // layout spacing doesn't matter.
        return texts(grid.getAdapter().getView(i, null, grid)).trim().replaceAll("\\s+", " ");
    }

}
