/*
 * Casts its argument to String and returns it; a non-String argument throws ClassCastException.
 */
package com.WellaVik.mVaccine.b2b2c.util;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class ActionStrings {
    public static String resolve(Object s) {
        return (String) s;
    }
}
