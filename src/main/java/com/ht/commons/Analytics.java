package com.ht.commons;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records the screens' events in the Android log and opens the store page or a feedback email.
 */
public class Analytics {

    public static void logEvent(String name, Map<String, String> params) {
        Logger.log("Event " + name + " " + params);
    }

    /**
     * The parameters come as alternating key, value.
     */
    public static void logEventParams(String name, String[] params) {
        // A LinkedHashMap keeps the pairs in the given order, so the logged text reads like
        // "{type=Later}".
        Map<String, String> map = new LinkedHashMap<String, String>();
        // With an odd length the last key has no value and is dropped: {"a", "1", "b"} gives
        // {a=1}.
        for (int i = 0; i + 1 < params.length; i += 2)
            map.put(params[i], params[i + 1]);
        logEvent(name, map);
    }

    /**
     * Opens the store page of the calling app.
     */
    public static void rateApp(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Starts an email to the given address; a null address opens it with no recipient.
     */
    public static void sendFeedbackEmail(Activity activity, String email, String subject, String body) {
        Uri uri = Uri.parse("mailto:" + (email == null ? "" : Uri.encode(email, "@")));
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }
}
