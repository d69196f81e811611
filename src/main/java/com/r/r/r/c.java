/*
 * Identity string decoder: returns its argument unchanged, null included.
 */
package com.r.r.r;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class c {
    public static String anyValidIdentifierName(String s) {
        return s;
    }
}
