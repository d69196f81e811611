/*
 * Sets an activity's result intent and keeps the last result code in the scan_result preferences.
 * showResult and reportEvent do exactly what sendResultCode does.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Hands the scan's result code back to the calling activity and keeps the last one. */
public final class ResultHelper {
    static final String PREFS = "scan_result";
    static final String LAST_CODE = "last_code";
    static final String EXTRA_MESSAGE = "message";

    public static void sendResultCode(Activity activity, int code, String[] extra) {
        save(activity, code);
        Intent data = new Intent();
        // Only the first extra string travels, under the message key; a null or empty extra gives
        // an intent with no extras.
        if (extra != null && extra.length > 0) {
            data.putExtra(EXTRA_MESSAGE, extra[0]);
        }
        activity.setResult(code, data);
    }

    public static void showResult(Activity activity, int code, String[] extra) {
        sendResultCode(activity, code, extra);
    }

    public static void reportEvent(Activity activity, int code, String[] extra) {
        sendResultCode(activity, code, extra);
    }

    public static void save(Context context, int code) {
        // apply() writes asynchronously, and each save overwrites the single last_code value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(LAST_CODE, code).apply();
    }

    public static void startResultIntent(Activity activity, Intent intent) {
        // Changes the caller's intent in place before starting it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
