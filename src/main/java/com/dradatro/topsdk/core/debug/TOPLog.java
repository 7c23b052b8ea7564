/*
 * Thin wrapper over android.util.Log that writes each level under the one tag TOPSdk.
 * String.valueOf turns a null message into the text "null".
 */
package com.dradatro.topsdk.core.debug;

import android.util.Log;

public final class TOPLog {

    private static final String TAG = "TOPSdk";

    private TOPLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
