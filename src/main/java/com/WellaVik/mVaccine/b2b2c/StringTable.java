/*
 * Both get and text return their argument unchanged, so callers receive exactly the string they
 * pass in.
 */
package com.WellaVik.mVaccine.b2b2c;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class StringTable {
    public static String get(String s) {
        return s;
    }

    public static String text(String s) {
        return s;
    }
}
