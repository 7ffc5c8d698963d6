/*
 * Drives the app's push handling under Robolectric: registering the device token after login or on
 * refresh, feeding messages to MPTSMessagingService, checking the notifications they post, and
 * draining the offline Sync table after login. Tests set state through prefs, the DBHelper
 * database and the server object inherited from AppTestCase. They then poll with waitUntil,
 * because network and sync work finishes after the triggering call returns. The private helpers
 * deliver a message, read the notification posted under id 0 and its text, and reopen the database
 * to list the rows still queued.
 */
package com.melrinix.emos.pt;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.melrinix.emos.pt.core.obj.SyncData;
import com.melrinix.emos.pt.ui.LoginActivity;
import com.melrinix.emos.pt.ui.MainActivity;
import com.melrinix.emos.pt.ui.services.MPTSInstanceIDService;
import com.melrinix.emos.pt.ui.services.MPTSMessagingService;
import com.melrinix.emos.pt.util.DBHelper;
import com.melrinix.emos.pt.util.RenderHelper;
import com.melrinix.emos.pt.util.RestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration and messages, and the offline Sync rows sent by SyncThread. */
public class PushSyncTest extends AppTestCase {

    /**
     * Robolectric's application context, used below for the notification manager, RestHelper,
     * RenderHelper and each DBHelper.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startUpRegistersTheDeviceToken() {
        logIn("nurse");
        // Polls rather than asserting once: the token the server recorded for these arguments must
        // come to equal the current Firebase token after start-up.
        waitUntil(() -> FirebaseInstanceId.getInstance().getToken().equals(server.getDeviceToken(11, 1)));
    }

    @Test
    public void refreshedTokenReachesTheServer() throws Exception {
        // Only the login screen: MainActivity's start-up registration never runs here.
        prefs.edit().putString("ClientCode", "demo").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText("nurse");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        // A successful login finishes the activity, so this wait confirms the session exists
        // before the token refresh runs.
        waitUntil(login::isFinishing);

        // The push service calls onTokenRefresh off the main thread.
        MPTSInstanceIDService service = Robolectric.buildService(MPTSInstanceIDService.class).create().get();
        // The refresh runs on its own thread and is joined, and the assertion follows join
        // directly, so the token must reach the server within that call.
        Thread refresh = new Thread(service::onTokenRefresh);
        refresh.start();
        refresh.join();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.getDeviceToken(11, 1));
    }

    @Test
    public void syncPushMakesTheNextCheckDownloadTheSetup() {
        logIn("nurse");
        // Raising the server's setup version for client demo gives the later update check
        // something newer to download.
        server.setSetupVersion("demo", 3);

        // A data-only message with sync=1 and no notification body, which must both set
        // SetupUpdate in prefs and post the notification read next.
        push(Collections.singletonMap("sync", "1"), null);
        assertTrue(prefs.getBoolean("SetupUpdate", false));
        assertEquals("Setup data updated", text(notification()));

        // Opening the notification runs the update check, which finds version 3 and downloads it.
        Robolectric.buildActivity(MainActivity.class, shadowOf(notification().contentIntent).getSavedIntent()).setup();
        // SetupVersionNumber is read with a default of 1, so reaching 3 shows the download stored
        // the server's version.
        waitUntil(() -> prefs.getInt("SetupVersionNumber", 1) == 3);
    }

    @Test
    public void wsurlPushSetsTheServerAndClearGivesTheGivenHostBack() {
        // The value clear resets the service URL to the built-in host, read back through
        // RestHelper.
        push(Collections.singletonMap("wsurl", "clear"), null);
        assertEquals("https://cloud.medtrack.example/api/", RestHelper.getServiceURL(app));

        // The new URL is checked only through the next step: logIn has to reach the server at this
        // base URL.
        push(Collections.singletonMap("wsurl", server.getBaseUrl()), null);
        logIn("nurse");
    }

    @Test
    public void notificationPushOpensMain() {
        // An empty data map with only a notification body yields a plain notification whose tap
        // intent targets MainActivity.
        push(Collections.emptyMap(), "Bus 3 arriving");
        assertEquals("Bus 3 arriving", text(notification()));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notificationWithTheStoredEventLogoHasItsIcons() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 32x32 PNG stored Base64-encoded under EventLogo gives the helper a logo to decode into
        // the large icon.
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        prefs.edit().putString("EventLogo", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).commit();
        // nothing in the app posts this one yet, so the helper is called here
        RenderHelper.generateNotification(app, "Setup data updated");
        // This helper posts under id 60, not the id 0 that notification() reads, so the manager is
        // queried directly.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(60);
        assertEquals(R.drawable.icon_e1, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
    }

    @Test
    public void syncRowsAreSentAndARefusedOneKeepsItsError() throws Exception {
        DBHelper db = new DBHelper(app);
        db.createDataBase();
        db.openDataBase();
        // Queues two rows: an IN row carrying a full check-in body for BIB 101, and an OUT row for
        // visit 4242, which the server does not hold.
        db.setSyncData("0000101", "IN", "{\"eventId\":1,\"tentID\":1,\"sectionID\":1,\"bedID\":1,\"status\":1,"
                + "\"patient\":{\"BIB\":\"101\"}}");
        db.setSyncData("0000102", "OUT", "{\"visitID\":4242,\"status\":2}");
        db.close();

        // The setup check after the login starts SyncThread.
        logIn("nurse");
        // Waits for the state after a sync pass: the accepted IN row removed and the remaining row
        // holding the server's refusal text.
        waitUntil(() -> syncRows().size() == 1 && !syncRows().get(0).Error.isEmpty());
        assertEquals("0000102", syncRows().get(0).WB);
        assertEquals("Visit not found", syncRows().get(0).Error);
        // The accepted IN row created a visit on the server for BIB 101.
        assertFalse(server.getVisits("101").isEmpty());
    }

    private void push(Map<String, String> data, String notificationBody) {
        // Builds a new service per message and delivers a RemoteMessage from the data map and
        // notification body; a null body means a data-only message.
        Robolectric.buildService(MPTSMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("push-server", data, notificationBody));
    }

    private Notification notification() {
        // A later post under the same id replaces the earlier notification in the manager, so this
        // returns the latest one posted with id 0.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing EXTRA_TEXT into the text null, so a failed assertion
        // shows a value instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private ArrayList<SyncData> syncRows() {
        // Opens a fresh DBHelper on each call without createDataBase, so every poll inside
        // waitUntil reads the rows as they are now.
        DBHelper db = new DBHelper(app);
        db.openDataBase();
        ArrayList<SyncData> rows = db.getAllSyncData();
        db.close();
        return rows;
    }
}
