/*
 * Carries the result of one DER read: bytes consumed, decoded value, tag, length and integer or
 * flag fields. It also offers a static string-decoding helper.
 */
package com.dalleria.mvaccine.crypto;

public final class TlvResult {
    public int consumed;
    public boolean flag;
    public int flags;
    public int intValue;
    public int length;
    public int tagId;
    public byte[] value;

    public TlvResult() {
        this.consumed = 0;
        this.intValue = 0;
        this.flags = 0;
        this.tagId = 0;
        this.length = 0;
        this.value = null;
        this.flag = false;
    }

    // Undoes the string obfuscation: XOR with 0x45 and 0x74 alternately, starting from the last character.
    public static String decode(Object obj) {
        int prev;
        // A null argument throws NullPointerException, and a non-String throws ClassCastException.
        String str = (String) obj;
        int index = str.length();
        index -= 1;
        char[] chars = new char[str.length()];

        while (index >= 0) {
            prev = index - 1;
            chars[index] = (char) (str.charAt(index) ^ 69);
            // With an odd length, index 0 gets the 69 mask and the loop ends. For length 3,
            // indices 2, 1 and 0 use 69, 116 and 69.
            if (prev < 0) {
                break;
            }

            index -= 2;
            chars[prev] = (char) (str.charAt(prev) ^ 116);
        }

        return new String(chars);
    }
}
