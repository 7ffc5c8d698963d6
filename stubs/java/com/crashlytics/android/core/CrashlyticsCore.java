// Stand-in for com.crashlytics.android.core.CrashlyticsCore (Fabric Crashlytics): reports nothing.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public void logException(Throwable throwable) {
    }
}
