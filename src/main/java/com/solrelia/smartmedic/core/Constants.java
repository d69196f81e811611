/*
 * Mutable static settings shared by the engine: the debug switch, license key, site id, product
 * version and realtime flag.
 */
package com.solrelia.smartmedic.core;

public final class Constants {

    public static boolean debug;
    public static String realtimeCheckYN;
    public static String license_key;
    public static String site_id;
    public static String product_version;

    private Constants() {
    }
}
