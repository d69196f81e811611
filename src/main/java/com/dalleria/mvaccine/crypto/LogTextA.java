/*
 * Pass-through helper: decodeString gives back the same String, null included.
 */
package com.dalleria.mvaccine.crypto;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class LogTextA {
    public static String decodeString(String s) {
        return s;
    }
}
