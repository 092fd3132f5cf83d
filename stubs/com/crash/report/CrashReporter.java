/*
 * Stand-in for an outside crash-reporting service, which this project does not ship. It writes
 * the exception with its stack trace to the Android log instead of sending it anywhere.
 */
package com.crash.report;

import android.util.Log;

public class CrashReporter {

    public static final String TAG = "CrashReporter";

    public static void logException(Exception e) {
        Log.e(TAG, "Exception reported", e);
    }
}
