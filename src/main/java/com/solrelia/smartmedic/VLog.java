/*
 * Debug logging gated by Constants.debug: nothing is written to logcat unless that flag is set; d
 * forwards to log.
 */
package com.solrelia.smartmedic;

import android.util.Log;

import com.solrelia.smartmedic.core.Constants;

public final class VLog {

    private VLog() {
    }

    public static void log(String tag, String msg) {
        if (Constants.debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (Constants.debug) {
            Log.w(tag, msg);
        }
    }
}
