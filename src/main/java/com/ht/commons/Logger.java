package com.ht.commons;

import android.util.Log;

/**
 * Writes the library's messages to the Android log under one tag.
 */
public class Logger {

    /**
     * The tests find logged events by this tag.
     */
    public static final String TAG = "HtCommons";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
