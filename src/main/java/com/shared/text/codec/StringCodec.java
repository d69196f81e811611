/*
 * Identity string decoder: get returns its argument unchanged, null included.
 */
package com.shared.text.codec;

/** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
public final class StringCodec {
    public static String get(String s) {
        return s;
    }
}
