/*
 * Holds global settings flags and the application Context for the scanning engine. init records
 * the Context once the native library is loaded, and every isReady variant only reports whether
 * init has succeeded. checkSecure asks the native check about rooting, and hasLicense reads the
 * license key from Constants.
 */
package com.solrelia.smartmedic;

import android.content.Context;

import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;

public final class SmartMedic {

    public static boolean autoUpdate;
    public static boolean licenseCheckEnabled;
    public static boolean startOption;
    public static boolean licenseCheck;
    public static boolean showProgress;
    public static boolean testVsoDemo;

    private static Context appContext;

    private SmartMedic() {
    }

    public static synchronized void init(Context context) throws Exception {
        // Without the native library, init throws and appContext stays null, so isReady keeps
        // returning false.
        if (!SmartMedicJni.loaded) {
            throw new Exception("engine library not loaded");
        }
        // The first Context wins; later calls keep it. Storing the application Context avoids
        // holding an Activity.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    public static synchronized boolean isReady(Context context) {
        // The argument is ignored; readiness means only that init has succeeded.
        return appContext != null;
    }

    public static boolean isReady(Context context, boolean wait) {
        // wait is ignored: this returns at once.
        return isReady(context);
    }

    public static boolean isEngineReady(Context context, boolean wait) {
        return isReady(context);
    }

    // true when the device shows no sign of rooting
    public static boolean checkSecure(Context context) {
        // Each call builds a new SmartMedicJni and negates its check(null); a true result there
        // means a sign of rooting.
        return !new SmartMedicJni(context, null).check(null);
    }

    public static boolean usesLicenseFile(Context context) {
        return false;
    }

    public static boolean hasLicense(Context context) {
        // A null or empty license key counts as no license.
        return Constants.license_key != null && !Constants.license_key.isEmpty();
    }

    public static boolean isEngineFileMode(Context context) {
        return false;
    }

    // the offline scanner is built in, so the second engine is in use
    public static boolean isSingleEngineOnly(Context context) {
        return false;
    }
}
