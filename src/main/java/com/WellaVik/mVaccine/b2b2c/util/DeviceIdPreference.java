/*
 * Stores one string under a fixed key in a private SharedPreferences file.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the device id that the reports send. */
final class DeviceIdPreference {
    static final String PREFS = "device";
    static final String DEVICE_ID = "device_id";

    /** The stored id, "" when none is stored. */
    static String getDeviceId(Context context) {
        return prefs(context).getString(DEVICE_ID, "");
    }

    static void setDeviceId(Context context, String deviceId) {
        // apply() writes to disk in the background, while the in-memory value is visible to
        // getDeviceId at once.
        prefs(context).edit().putString(DEVICE_ID, deviceId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
