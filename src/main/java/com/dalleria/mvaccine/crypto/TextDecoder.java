/*
 * Both methods give back their argument; decode also casts it, so a non-String throws
 * ClassCastException.
 */
package com.dalleria.mvaccine.crypto;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class TextDecoder {
    public static String decode(Object o) {
        return (String) o;
    }

    public static String decodeString(String s) {
        return s;
    }
}
