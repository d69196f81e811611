/*
 * Holds the updater's last state and the license file name for the engine.
 */
package com.solrelia.smartmedic.core;

public final class Util {

    static final String LICENSE_FILE_NAME = "smartmedic.lic";

    // last state of the updater: "" before any update, then the state of its last step
    static String state = "";

    private Util() {
    }

    /**
     * One of "", "network", "found", "latest", "failed", "downloaded" or "updated", set by
     * SmartMedicUpdaterImpl.
     */
    public static String getState() {
        return state;
    }

    public static String getLicenseFileName() {
        return LICENSE_FILE_NAME;
    }

    public static String getLicenseName() {
        return getLicenseFileName();
    }
}
