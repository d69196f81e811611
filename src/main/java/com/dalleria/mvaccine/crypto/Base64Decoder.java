/*
 * Uses the standard Base64 alphabet with padding and no line breaks; decode throws
 * IllegalArgumentException on any other character.
 */
package com.dalleria.mvaccine.crypto;

import java.util.Base64;

/** Base64 of byte arrays, on java.util.Base64. */
public final class Base64Decoder {
    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] data) {
        return Base64.getDecoder().decode(data);
    }
}
