package com.melrinix.emos.pt;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.melrinix.emos.pt.ui.LoginActivity;
import com.melrinix.emos.pt.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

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
        return main.get();
    }

    /** Logs in and picks the unit and tent (null: the only one) from the start-up dialogs; returns the board. */
    protected MainActivity openBoard(String user, String unit, String tent) {
        MainActivity main = logIn(user);
        // the chooser opens again once the version check reports the setup up to date
        waitUntil(() -> ShadowToast.showedToast(main.getString(R.string.msgSetupFilesUpToDate)));
        pick(unit);
        if (tent != null) pick(tent);
        waitUntil(() -> !prefs.getString("PatientListCheckTime", "").isEmpty());
        return main;
    }

    /** Clicks the item with that text in the list dialog on top. */
    protected static void pick(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no " + item + " in " + Arrays.toString(items));
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** Lets the background calls finish and their replies reach the main thread. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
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
