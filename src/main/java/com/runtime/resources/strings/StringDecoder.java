/*
 * Identity string decoder: returns its argument unchanged, null included.
 */
package com.runtime.resources.strings;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
