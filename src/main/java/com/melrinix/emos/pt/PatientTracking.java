package com.melrinix.emos.pt;

import android.app.Application;
import android.content.Context;

import com.melrinix.emos.pt.core.RealmHelper;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application: keeps the application context for helpers that have none at hand and sets up
 * Realm's default configuration before any screen or service opens a Realm.
 */
public class PatientTracking extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder().build();
        // Opening it once here drops a realm whose schema needs a migration before first use.
        RealmHelper.checkRealm(config).close();
        Realm.setDefaultConfiguration(config);
    }

    public static Context getAppContext() {
        return context;
    }
}
