package com.melrinix.emos.pt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrinix.emos.pt.core.service.CheckInService;
import com.melrinix.emos.pt.ui.LoginActivity;
import com.melrinix.emos.pt.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import com.joanzapata.android.asyncservice.api.internal.BackgroundExecutor;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import standin.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against the API stand-in on 127.0.0.1, with the app's server setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ApiServer server;
    protected SharedPreferences prefs;

    @Before
    public void pointAppAtStandIn() {
        server = ApiServer.start(0);
        Realm.deleteRealm(new RealmConfiguration.Builder().build());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CEMUserPrefs", 0);
        prefs.edit().putString("wsURL", server.getBaseUrl()).commit();
    }

    /**
     * Opens the app as a person would, with the client code "demo" given, logs in through
     * LoginActivity and hands its result back to MainActivity; returns MainActivity once the
     * start-up chain after the login is done.
     */
    protected MainActivity logIn(String user) {
        prefs.edit().putString("ClientCode", "demo").putString("EventUrlCode", "demo").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent toLogin = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        if (!login.isFinishing()) pick("Demo City Marathon"); // lead has two events
        waitUntil(login::isFinishing);
        shadowOf(main.get()).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitUntil(() -> prefs.getInt("SetupVersionNumber", 1) > 1);
        waitUntilQuiet(); // the start-up chain after the login may show the chooser more than once
        return main.get();
    }

    /** Logs in and picks the unit and tent (null: the only one) from the start-up dialogs; returns the board. */
    protected MainActivity openBoard(String user, String unit, String tent) {
        MainActivity main = logIn(user);
        pick(unit);
        if (tent != null) pick(tent);
        waitUntil(() -> !prefs.getString("PatientListCheckTime", "").isEmpty());
        return main;
    }

    /** Waits until, twice in a row, no app thread or background call runs and no progress dialog shows. */
    protected static void waitUntilQuiet() {
        boolean[] quietBefore = {false};
        waitUntil(() -> {
            boolean quiet = true;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (t.getKey().getClass().getName().startsWith("com.melrinix")
                        || t.getKey().getName().startsWith("BackgroundExecutor")
                        && !Arrays.toString(t.getValue()).contains("LinkedBlockingQueue.take"))
                    quiet = false;
            }
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof ProgressDialog && d.isShowing()) quiet = false;
            boolean done = quiet && quietBefore[0];
            quietBefore[0] = quiet;
            return done;
        });
    }

    /** Clicks the item in the list dialog that shows it; start-up progress dialogs may lie on top. */
    protected static void pick(String item) {
        waitUntil(() -> {
            List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
            Collections.reverse(shown); // the one on top first
            for (Dialog d : shown) {
                ListView list = d instanceof AlertDialog && d.isShowing() ? ((AlertDialog) d).getListView() : null;
                for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
                    if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                        shadowOf((AlertDialog) d).clickOnItem(i);
                        return true;
                    }
            }
            return false;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopStandIn() throws Exception {
        server.stop();
        Crouton.cancelAllCroutons();
        // The test's background work ends here: a reply that came later would reach the next
        // test's main looper and carry on this test's screens there.
        Field serials = BackgroundExecutor.class.getDeclaredField("serials");
        serials.setAccessible(true);
        for (Object executor : ((Map<?, ?>) serials.get(null)).values())
            ((ExecutorService) executor).submit(() -> { }).get();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().startsWith("com.melrinix")) t.join();
    }

    /** Runs CheckInService as the app starts it (its first pass is at once) until done, then stops it. */
    protected static void runCheckInService(BooleanSupplier done) {
        ServiceController<CheckInService> service = Robolectric.buildService(CheckInService.class).create().startCommand(0, 1);
        try {
            waitUntil(done);
        } finally {
            service.destroy();
        }
    }

    /** All texts under a view, joined. */
    protected static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** True when a line of the system log holds the text. */
    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (String.valueOf(item.msg).contains(text)) return true;
        return false;
    }

    /** Lets the background calls finish and their replies reach the main thread. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
