// Stand-in for the Crashlytics crash reporting service, which no reachable registry serves: it
// writes the throwable to the log instead of reporting it.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
