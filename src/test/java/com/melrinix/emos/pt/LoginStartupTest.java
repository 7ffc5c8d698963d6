/*
 * Exercises app start-up against the server through MainActivity and LoginActivity. start() builds
 * MainActivity cold and returns the LoginActivity it asked for, or null when the stored session is
 * still current. logInThere types the credentials, answers the event choice when one is given and
 * feeds the login's result back to MainActivity. The tests seed and read SharedPreferences through
 * prefs around these steps. Between them they cover the client code, credentials, language,
 * session age, the config and setup downloads, data erasure after the event, and the unit and tent
 * choice that fills the board.
 */
package com.melrinix.emos.pt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.melrinix.emos.pt.ui.LoginActivity;
import com.melrinix.emos.pt.ui.MainActivity;
import com.melrinix.emos.pt.util.DBHelper;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Client code, log in, language, start-up, setup tables and the unit and tent choice, each from
 * MainActivity against the stand-in.
 */
public class LoginStartupTest extends AppTestCase {

    /**
     * Set by each start() and read by logInThere, so start must run first.
     */
    private ActivityController<MainActivity> main;
    /**
     * The recorded login request; null when MainActivity started no login.
     */
    private ShadowActivity.IntentForResult toLogin;

    /** Starts the app; returns the login screen it asks for, or null when the session goes on. */
    private LoginActivity start() {
        // Clearing earlier recorded starts makes the lookup below return the start this build
        // made.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        toLogin = shadowOf(main.get()).getNextStartedActivityForResult();
        return toLogin == null ? null : Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
    }

    private static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs in on the login screen (picking the event when asked) and hands the result to MainActivity. */
    private void logInThere(LoginActivity login, String user, String event) {
        type(login, user, "secret");
        // pick answers the event dialog only when the caller names an event; pass null when none
        // is expected.
        if (event != null) pick(event);
        // The login completes asynchronously, so its result is read only once the screen is
        // finishing.
        waitUntil(login::isFinishing);
        shadowOf(main.get()).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    private static String status(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.tvStatus)).getText().toString();
    }

    /** Waits for the text on screen, letting time pass so queued croutons take their turn. */
    private static void waitShown(Activity activity, String text) {
        waitUntil(() -> {
            // Advancing the clock a second per poll lets croutons queued behind others reach the
            // screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return texts(activity.getWindow().getDecorView()).contains(text);
        });
    }


    private static String hoursAgo(int hours) {
        // hoursAgo(13) gives the time 13 hours back as MM/dd/yyyy HH:mm:ss. The long factor keeps
        // the product from overflowing int beyond 596 hours.
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void clientCodeIsAskedUntilGivenAndSavedFromTheDialog() {
        // A stored SetupVersionNumber of 5 lets the end of the test show that saving a code resets
        // it to 1.
        prefs.edit().putInt("SetupVersionNumber", 5).commit();
        LoginActivity login = start();
        AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.lblEnterClientCode), shadowOf(code).getTitle().toString());
        // OK with nothing typed leaves the code unset, so the login stops at lblClientCodeMissing.
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(login, "nurse", "secret");
        assertEquals(text(R.string.lblClientCodeMissing), status(login));

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen opens a fresh code dialog while no code is stored.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != code && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        menu(login, R.id.mEChange);
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) change.findViewById(R.id.etEventCode)).setText("demo");
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("demo", prefs.getString("ClientCode", ""));
        assertEquals("demo", prefs.getString("EventUrlCode", ""));
        assertEquals(1, prefs.getInt("SetupVersionNumber", 0));
    }

    /** Issue #6: the login against the stand-in stores the user, event and access. */
    @Test
    public void goodLoginStoresUserEventAndAccessAndShowsTheLogo() {
        prefs.edit().putString("ClientCode", "demo").putString("EventUrlCode", "demo").commit();
        LoginActivity login = start();
        logInThere(login, "lead", "Demo City Marathon");
        // MainActivity asks for the login with request code 90.
        assertEquals(90, toLogin.requestCode);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Leo Grant", prefs.getString("UserName", ""));
        assertEquals(12, prefs.getInt("UserID", 0));
        assertEquals(10, prefs.getInt("RoleID", 0));
        assertFalse(prefs.getString("LoginToken", "").isEmpty());
        assertFalse(logged("secret") || logged(prefs.getString("LoginToken", ""))); // nor in the system log
        assertFalse(prefs.getString("LoginTime", "").isEmpty());
        assertEquals(1, prefs.getInt("EventID", 0));
        assertEquals("Demo City Marathon", prefs.getString("EventName", ""));
        // Tent, bus and EMS access are stored as comma-joined id strings.
        assertEquals("1, 2, 3, 6", prefs.getString("AccessTents", ""));
        assertEquals("4", prefs.getString("AccessBuses", ""));
        assertEquals("5", prefs.getString("AccessEMS", ""));
        assertTrue(prefs.getBoolean("fastTrack", false) && prefs.getBoolean("EMSCheckIn", false)
                && prefs.getBoolean("RTSCheckIn", false) && prefs.getBoolean("MedTentCheckIn", false));
        // MainActivity takes the result: the event logo comes into EventLogo and the toolbar
        waitUntil(() -> !prefs.getString("EventLogo", "").isEmpty());
        // The logo must reach the toolbar as a bitmap 32 pixels wide.
        waitUntil(() -> ((ImageView) main.get().findViewById(R.id.toolbarLogo)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) main.get().findViewById(R.id.toolbarLogo)).getDrawable()).getBitmap().getWidth() == 32);
    }

    @Test
    public void refusedLoginsSendNothingOrShowTheReason() {
        prefs.edit().putString("ClientCode", "demo").putString("EventUrlCode", "demo").commit();
        LoginActivity login = start();
        type(login, "", "secret");
        assertEquals(text(R.string.lblPleaseEnterUsernamePass), status(login));
        type(login, "nurse", "");
        assertEquals(text(R.string.lblPleaseEnterUsernamePass), status(login));
        // pd is still null, so neither empty field opened a progress dialog.
        assertNull(login.pd);
        // issue #6: the server's message for a wrong password, shown with Crouton
        type(login, "nurse", "wrong");
        waitUntil(() -> texts(login.getWindow().getDecorView()).contains("Wrong username or password"));
        // guest authenticates but is not authorized: the screen stays open, its progress dialog is
        // closed and no EventID is stored.
        type(login, "guest", "secret");
        waitUntil(() -> ShadowToast.showedToast(text(R.string.msgNotAuthorized)));
        assertFalse(login.isFinishing());
        assertFalse(login.pd.isShowing());
        assertEquals(0, prefs.getInt("EventID", 0));
    }

    @Test
    public void chosenLanguageIsStoredAppliedAndKeptOnLaterStarts() {
        prefs.edit().putString("ClientCode", "demo").commit();
        LoginActivity login = start();
        menu(login, R.id.mChangeLanguage);
        // Picking a language stores its code and applies it to the running screen.
        pick("Español");
        assertEquals("es", prefs.getString("PrefLanguage", ""));
        assertEquals("es", login.getResources().getConfiguration().locale.getLanguage());
        // the login screen is built again, with its texts from values-es
        assertTrue(login.isDestroyed());
        // The recreated login screen is found among the resumed activities.
        Activity again = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof LoginActivity).findFirst().get();
        assertEquals("Seguimiento del Evento", ((TextView) again.findViewById(R.id.toolbarTitle)).getText().toString());
        // a later cold start in the device's language: applied, and the start-up (login) runs once
        RuntimeEnvironment.setQualifiers("en");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("es", main.get().getResources().getConfiguration().locale.getLanguage());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one activity start follows.
        assertTrue(shadowOf(main.get()).getNextStartedActivity() != null);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        // and from the main screen's menu
        menu(main.get(), R.id.mChangeLanguage);
        pick("English");
        assertEquals("en", prefs.getString("PrefLanguage", ""));
        assertEquals("en", main.get().getResources().getConfiguration().locale.getLanguage());
    }

    /** Issue #4's rule: the time LoginActivity writes keeps the session for 12 hours. */
    @Test
    public void startUpKeepsAFreshSessionAndReadsTheConfig() {
        // logIn is expected to lead to a config read that fills EndTime and urlDB.
        logIn("nurse");
        waitUntil(() -> !prefs.getString("EndTime", "").isEmpty());
        assertEquals(server.getBaseUrl() + "files/demo/p2025789/", prefs.getString("urlDB", ""));
        // A login just made is within the session, so start() asks for no login.
        assertNull(start());
        assertEquals("Nora Hale", ((TextView) main.get().findViewById(R.id.tvUser)).getText().toString());
        // Thirteen hours back is past the 12-hour session, so the login is asked for again.
        prefs.edit().putString("LoginTime", hoursAgo(13)).commit();
        assertTrue(start() != null);
    }

    @Test
    public void aFailedConfigReadShowsItsMessageWithoutAskingAgain() {
        logIn("nurse");
        // Clearing EndTime makes start-up read the config again; with EventUrlCode set to none,
        // that read ends in the toast below.
        prefs.edit().putString("EndTime", "").putString("EventUrlCode", "none").commit();
        assertNull(start());
        waitUntil(() -> ShadowToast.showedToast("Problem reading config - DB"));
        int shown = ShadowToast.shownToastCount();
        // The toast count stays the same for 1.5 seconds, so the failed read is not retried.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void anHourAfterTheEventEndTheParticipantsAreErased() {
        logIn("nurse");
        assertNull(start());
        MainActivity board = main.get();
        // FilesCheckTime is cleared so its refill marks the participant download as done.
        prefs.edit().putString("FilesCheckTime", "").commit();
        menu(board, R.id.mDPat);
        waitUntil(() -> !prefs.getString("FilesCheckTime", "").isEmpty());
        // An event end two hours back is past the one-hour limit, so the next start erases the
        // participants.
        prefs.edit().putString("EndTime", hoursAgo(2)).commit();
        assertNull(start());
        // The erase toast carries the count of removed rows, 6 here.
        waitUntil(() -> ShadowToast.showedToast(text(R.string.msgDataErased) + ": 6"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(board.getDatabasePath("p.db").getPath(), null, 0);
        assertEquals(0, db.rawQuery("SELECT * FROM Participant", null).getCount());
        db.close();
    }

    @Test
    public void setupTablesFillPtdAndTheVersionIsKept() {
        MainActivity board = logIn("nurse");
        // The login's own setup download leaves version 2.
        assertEquals(2, prefs.getInt("SetupVersionNumber", 0));
        Crouton.cancelAllCroutons(); // the login's own "download complete"
        menu(board, R.id.mDL);
        ProgressDialog pd = null;
        // The setup progress dialog is found by its title among all dialogs shown.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && text(R.string.msgDownloadingSetupFiles).equals(String.valueOf(shadowOf(d).getTitle())))
                pd = (ProgressDialog) d;
        // Its message counts the steps out of 19.
        assertTrue(shadowOf(pd).getMessage().toString().contains(" of 19)"));
        ProgressDialog steps = pd;
        waitUntil(() -> !steps.isShowing());
        waitShown(board, text(R.string.msgDownloadComplete));
        DBHelper dbh = new DBHelper(board);
        dbh.openDataBase();
        // The setup tables load six tents.
        assertEquals(6, dbh.getTentData().size());
        dbh.close();
        // the next login finds the setup up to date
        ShadowToast.reset();
        // Clearing LoginTime forces a new login on the next start.
        prefs.edit().putString("LoginTime", "").commit();
        logInThere(start(), "nurse", null);
        waitUntil(() -> ShadowToast.showedToast(text(R.string.msgSetupFilesUpToDate)));
    }

    @Test
    public void aFailedSetupStepShowsItsAlert() {
        MainActivity board = logIn("nurse");
        // With the server stopped, the setup download fails at a step and shows
        // msgErrorGeneralException.
        server.stop();
        menu(board, R.id.mDL);
        waitShown(board, text(R.string.msgErrorGeneralException));
    }

    @Test
    public void nurseChoosesUnitThenTentAndTheBoardShowsItsBeds() {
        MainActivity board = logIn("nurse");
        pick("Medical Tent");
        pick("Medical Tent A");
        assertEquals(1, prefs.getInt("TentID", 0));
        assertEquals("Medical Tent A", prefs.getString("TentName", ""));
        // The tent's prefix is stored for labelling its beds, which the first cell shows as A1.
        assertEquals("A", prefs.getString("TentPrefix", ""));
        assertEquals(1, prefs.getInt("TentType", 0));
        assertFalse(prefs.getBoolean("IsShoeSectionActive", true));
        assertTrue(texts(board.findViewById(R.id.section_container)).contains("Acute"));
        assertTrue(texts(board.findViewById(R.id.section_container)).contains("Observation"));
        GridView grid = board.findViewById(R.id.gridView);
        // Medical Tent A's board holds two beds.
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("A1"));
    }

    @Test
    public void leadWithOneTentGetsItAtOnceAndNoTentsAreTold() {
        prefs.edit().putString("ClientCode", "demo").putString("EventUrlCode", "demo").commit();
        logInThere(start(), "lead", "Demo Half Marathon");
        // With one tent, the lead gets it without a choice, stored as TentID 7.
        waitUntil(() -> prefs.getInt("TentID", 0) == 7);
        assertEquals("Half Marathon Tent", prefs.getString("TentName", ""));
        // the nurse on the same device finds no bus in the loaded tables
        ShadowToast.reset();
        // Clearing LoginTime makes the nurse log in again on the same device without picking an
        // event.
        prefs.edit().putString("LoginTime", "").commit();
        logInThere(start(), "nurse", null);
        waitUntil(() -> ShadowToast.showedToast(text(R.string.msgSetupFilesUpToDate)));
        pick(text(R.string.sMU_Bus));
        // No bus is in the loaded tables, so choosing the bus unit shows the no-tents toast.
        assertTrue(ShadowToast.showedToast(text(R.string.msg_tentsclosedornotents)));
    }
}
