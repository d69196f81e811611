/*
 * Identity helper: anyValidIdentifierName returns exactly the String it receives, null included.
 */
package com.dalleria.mvaccine.crypto;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class ca {
    public static String anyValidIdentifierName(String s) {
        return s;
    }
}
