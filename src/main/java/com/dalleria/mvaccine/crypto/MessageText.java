/*
 * decode casts its argument to String, so null passes through and any other type throws
 * ClassCastException.
 */
package com.dalleria.mvaccine.crypto;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class MessageText {
    public static String decode(Object o) {
        return (String) o;
    }
}
