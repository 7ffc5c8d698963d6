package com.melrinix.emos.pt;

import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import standin.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against the API stand-in on 127.0.0.1, with the app's server setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static ApiServer server;
    protected SharedPreferences prefs;

    @Before
    public void pointAppAtStandIn() {
        if (server == null) server = ApiServer.start(0);
        Realm.deleteRealm(new RealmConfiguration.Builder().build());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CEMUserPrefs", 0);
        prefs.edit().putString("wsURL", server.getBaseUrl()).commit();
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
