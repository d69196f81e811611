/*
 * Keeps the application context given to init and answers device queries from it: getDeviceId
 * reads the line-1 number through TelephonyManager, while the two type bytes are fixed. init must
 * run before getDeviceId, since a null context there throws NullPointerException, which the
 * SecurityException handler does not catch.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The device as the key servers know it: its phone number and its type bytes. */
public final class DeviceInfo {
    /** The device type of the certificate-import protocol (SecureChannel). */
    private static final byte DEVICE_TYPE = 0x02;
    /** The device type of the remote key protocol (SecureChannel2). */
    private static final byte HEADER_BYTE = 0x02;

    private static Context context;

    public static void init(String apiKey, Context context) {
        init(context);
    }

    public static void init(Context context) {
        // Storing the application context, not the caller's, keeps an Activity out of a static
        // field.
        DeviceInfo.context = context.getApplicationContext();
    }

    /** The phone number, or "" when there is none or it may not be read. */
    public static String getDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static byte getDeviceType() {
        return DEVICE_TYPE;
    }

    public static byte getHeaderByte() {
        return HEADER_BYTE;
    }
}
