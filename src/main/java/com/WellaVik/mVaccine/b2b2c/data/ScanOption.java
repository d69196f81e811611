/*
 * The three static methods decode, anyValidIdentifierName and value each hand back their argument
 * as is.
 */
package com.WellaVik.mVaccine.b2b2c.data;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class ScanOption {
    public static String decode(String s) {
        return s;
    }

    public static String anyValidIdentifierName(String s) {
        return s;
    }

    public static String value(String s) {
        return s;
    }
}
