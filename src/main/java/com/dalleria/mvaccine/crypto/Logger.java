/*
 * Sends debug and error lines to the Android log under one tag; the byte-array form hex-encodes
 * with HexUtil and prints null for a missing array.
 */
package com.dalleria.mvaccine.crypto;

import android.util.Log;

/** Debug log of the crypto package; byte arrays are written as hex. */
public final class Logger {
    private static final String TAG = "crypto";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String label, String message) {
        Log.d(TAG, label + message);
    }

    public static void log(String label, byte[] data) {
        Log.d(TAG, label + (data == null ? "null" : HexUtil.toHex(data)));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
