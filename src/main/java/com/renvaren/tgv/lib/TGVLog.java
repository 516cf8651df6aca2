package com.renvaren.tgv.lib;

import android.util.Log;

/**
 * Logging for the TGV library and its host.
 */
public final class TGVLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
