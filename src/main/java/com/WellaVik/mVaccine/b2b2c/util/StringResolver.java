/*
 * get casts its Object argument, so a non-String throws ClassCastException; null passes through.
 */
package com.WellaVik.mVaccine.b2b2c.util;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class StringResolver {
    public static String get(Object s) {
        return (String) s;
    }
}
