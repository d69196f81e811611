/*
 * Packs bytes into ints from the last byte up, rounding the word count up: from bytes 01 02 03 04
 * 05 and start 0, words[0] is 0x02030405 and words[1] is 0x01.
 */
package com.dalleria.mvaccine.crypto;

public final class WordsConverter {
    /** Big-endian bytes from start on as 32-bit words, least significant word first. */
    public static int[] toWords(byte[] data, int start) {
        int[] words = new int[(data.length - start + 3) / 4];
        for (int i = data.length - 1, bit = 0; i >= start; i--, bit += 8) {
            words[bit / 32] |= (data[i] & 0xFF) << (bit % 32);
        }
        return words;
    }
}
