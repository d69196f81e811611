/*
 * Turns bytes into uppercase hex, two characters each, masking with 0xFF so byte -1 gives FF.
 */
package com.dalleria.mvaccine.crypto;

public final class HexUtil {
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
