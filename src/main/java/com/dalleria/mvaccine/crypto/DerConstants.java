/*
 * Builds DER byte strings once, at class load, for matching against or splicing into encoded keys
 * and certificates. oid turns dotted text into a complete OBJECT IDENTIFIER TLV, and the composite
 * constants wrap such TLVs with DerCodec.tlv. Every array is public and mutable, so a write into
 * one changes it for all users.
 */
package com.dalleria.mvaccine.crypto;

import java.io.ByteArrayOutputStream;

/** DER constants: object identifiers (whole TLVs) and fixed headers. */
public final class DerConstants {
    /** Signature algorithms of certificates. */
    public static final byte[] TYPE_ID_1 = oid("1.2.840.113549.1.1.5");
    public static final byte[] TYPE_ID_2 = oid("1.2.840.113549.1.1.11");
    public static final byte[] TYPE_ID_3 = oid("1.2.840.113549.1.1.12");
    public static final byte[] TYPE_ID_4 = oid("1.2.840.113549.1.1.13");
    public static final byte[] TYPE_ID_5 = oid("1.2.840.113549.1.1.14");
    public static final byte[] TYPE_ID_6 = oid("1.2.840.113549.1.1.4");
    public static final byte[] TYPE_ID_7 = oid("1.2.840.113549.1.1.2");
    public static final byte[] TYPE_ID_8 = oid("1.2.840.113549.1.1.10");
    public static final byte[] TYPE_ID_9 = oid("1.3.14.3.2.29");
    public static final byte[] TYPE_ID_10 = oid("1.2.840.10040.4.3");
    public static final byte[] TYPE_ID_11 = oid("2.16.840.1.101.3.4.3.2");
    public static final byte[] TYPE_ID_12 = oid("1.2.840.10045.4.1");
    public static final byte[] TYPE_ID_13 = oid("1.2.840.10045.4.3.2");
    public static final byte[] TYPE_ID_14 = oid("1.2.840.10045.4.3.3");
    public static final byte[] TYPE_ID_15 = oid("1.2.840.10045.4.3.4");

    /** AesCipher's hash-based key schemes, modes 4 and 15. */
    public static final byte[] MODE_4 = oid("1.2.410.200004.1.4");
    public static final byte[] MODE_15 = oid("1.2.410.200004.1.15");
    /** PKCS#5 PBKDF2 and PBES2. */
    public static final byte[] MODE_12 = oid("1.2.840.113549.1.5.12");
    public static final byte[] MODE_13 = oid("1.2.840.113549.1.5.13");

    /** The rsaEncryption AlgorithmIdentifier of a PKCS#8 private key. */
    public static final byte[] PREFIX = DerCodec.tlv(DerCodec.SEQUENCE, concat(oid("1.2.840.113549.1.1.1"), new byte[] {0x05, 0x00}));

    /** The attributes [0] of a PKCS#8 private key up to its 20-byte random value, which comes last. */
    public static final byte[] EXTRA_MARKER = markerOf(20);

    /**
     * Builds the whole [0] attribute around an all-zero BIT STRING of valueLength + 1 content
     * bytes, the first being the unused-bits count. The bit string is the innermost and last
     * element, so cutting valueLength bytes off the end leaves every enclosing header plus that
     * count byte, and the marker followed by any valueLength-byte value has the same layout as the
     * complete attribute.
     */
    private static byte[] markerOf(int valueLength) {
        byte[] bitString = DerCodec.tlv(0x03, new byte[valueLength + 1]);
        byte[] attribute = DerCodec.tlv(DerCodec.SEQUENCE, concat(oid("1.2.410.200004.10.1.1.3"), DerCodec.tlv(0x31, bitString)));
        byte[] whole = DerCodec.tlv(0xA0, attribute);
        byte[] marker = new byte[whole.length - valueLength];
        System.arraycopy(whole, 0, marker, 0, marker.length);
        return marker;
    }

    /** The DER TLV of a dotted object identifier. */
    static byte[] oid(String dotted) {
        String[] arcs = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two arcs share one byte as 40 * first + second, so 1.2 gives 42.
        out.write(Integer.parseInt(arcs[0]) * 40 + Integer.parseInt(arcs[1]));
        for (int i = 2; i < arcs.length; i++) {
            long arc = Long.parseLong(arcs[i]);
            int shift = 0;
            // Finds the highest 7-bit group: for 840, 840 >>> 7 is 6 and 840 >>> 14 is 0, so shift
            // stops at 7.
            while ((arc >>> (shift + 7)) != 0) {
                shift += 7;
            }
            // Higher groups carry the 0x80 continuation bit; 840 gives 0x86 (0x80 | 6) here and
            // then 0x48 (72) below.
            for (; shift > 0; shift -= 7) {
                out.write((int) (0x80 | (arc >>> shift) & 0x7F));
            }
            // The lowest group has no continuation bit, which ends the arc; an arc below 128 takes
            // only this byte.
            out.write((int) (arc & 0x7F));
        }
        return DerCodec.tlv(0x06, out.toByteArray());
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
