/*
 * Passes a string through resolve unchanged, so callers get back exactly what they pass in.
 */
package com.WellaVik.mVaccine.b2b2c;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class ResourceTypeStrings {
    public static String resolve(String s) {
        return s;
    }
}
