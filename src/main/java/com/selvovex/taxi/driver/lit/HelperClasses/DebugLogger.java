package com.selvovex.taxi.driver.lit.HelperClasses;

import android.util.Log;

/**
 * Static front for android.util.Log under one tag, so every class logs the same way.
 */
public final class DebugLogger {

    private static final String TAG = "TaxiDriver";
    /** Log drops the part of a message past about 4000 characters, so longInfo cuts below that. */
    private static final int CHUNK = 4000;

    private DebugLogger() {
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable cause) {
        Log.e(TAG, String.valueOf(message), cause);
    }

    /**
     * Logs the prefix, then the text in pieces of at most CHUNK characters, so a long reply body is
     * logged whole.
     */
    public static void longInfo(String prefix, String text) {
        String body = String.valueOf(text);
        if (body.length() <= CHUNK) {
            Log.i(TAG, prefix + body);
            return;
        }
        Log.i(TAG, prefix);
        for (int start = 0; start < body.length(); start += CHUNK) {
            Log.i(TAG, body.substring(start, Math.min(body.length(), start + CHUNK)));
        }
    }
}
