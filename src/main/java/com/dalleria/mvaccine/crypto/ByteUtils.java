/*
 * Static byte-array helpers: read and write a whole file, compare bytes, convert Latin-1 bytes to
 * chars, and search for a subarray. readFile and toBytes, writeFile and store, and contentEquals
 * and matches are pairs of identical entry points.
 */
package com.dalleria.mvaccine.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public final class ByteUtils {
    /** The whole file at path. */
    public static byte[] readFile(String path) throws IOException {
        return FileUtils.readFileToByteArray(new File(path));
    }

    public static byte[] toBytes(String path) throws IOException {
        return readFile(path);
    }

    public static void writeFile(String path, byte[] data, boolean append) throws IOException {
        // append false truncates an existing file; true adds the data at its end.
        try (OutputStream out = new FileOutputStream(path, append)) {
            out.write(data);
        }
    }

    public static void store(String path, byte[] data, boolean append) throws IOException {
        writeFile(path, data, append);
    }

    public static boolean contentEquals(byte[] a, byte[] b) {
        // Also true when both arrays are null.
        return Arrays.equals(a, b);
    }

    public static boolean matches(byte[] a, byte[] b) {
        return contentEquals(a, b);
    }

    /** Each byte as a char (Latin-1), the first length bytes. */
    public static char[] toChars(byte[] data, int length) {
        // length must not exceed data.length. Each byte maps to the char with the same unsigned
        // value, so 0xE9 becomes U+00E9.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (data[i] & 0xFF);
        }
        return chars;
    }

    /** The first index of needle in haystack, or -1. */
    public static int indexOf(byte[] needle, byte[] haystack) {
        // Tries every start position in turn; an empty needle matches at 0, even in an empty
        // haystack.
        for (int i = 0; i + needle.length <= haystack.length; i++) {
            int j = 0;
            while (j < needle.length && needle[j] == haystack[i + j]) {
                j++;
            }
            if (j == needle.length) {
                return i;
            }
        }
        return -1;
    }
}
