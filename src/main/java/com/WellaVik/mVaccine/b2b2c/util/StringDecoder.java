/*
 * decryptString returns its argument itself, so null comes back as null.
 */
package com.WellaVik.mVaccine.b2b2c.util;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class StringDecoder {
    public static String decryptString(String s) {
        return s;
    }
}
