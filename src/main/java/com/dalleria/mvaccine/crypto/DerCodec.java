/*
 * Reads DER TLV structures from byte arrays by offset and writes OCTET STRING, INTEGER and
 * SEQUENCE TLVs. Every reader returns a TlvResult whose consumed field lets callers step through
 * nested structures. readHeader, readField, readBlock and readFlags forward to the main readers,
 * and each encode or wrap pair does the same thing.
 */
package com.dalleria.mvaccine.crypto;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/** DER reader and writer. */
public final class DerCodec {
    static final int INTEGER = 0x02;
    static final int OCTET_STRING = 0x04;
    static final int SEQUENCE = 0x30;

    /** String decoder for hidden strings: decodes nothing, returns its argument unchanged. */
    public static String decode(Object o) {
        return (String) o;
    }

    public static String decodeString(String s) {
        return s;
    }

    /** The header at offset: consumed = header length, intValue = content length. */
    public TlvResult readTlv(byte[] data, int offset) throws CryptoException {
        TlvResult res = new TlvResult();
        if (data == null || offset < 0 || offset + 2 > data.length) {
            throw new CryptoException("DER header out of range");
        }
        // The tag is the single first byte, taken whole.
        res.tagId = data[offset] & 0xFF;
        int len = data[offset + 1] & 0xFF;
        int pos = offset + 2;
        // Long form: the low seven bits count the length bytes that follow, at most three. For 30
        // 82 01 0A, count is 2, len becomes 0x010A = 266 and consumed is 4.
        if (len > 0x80) {
            int count = len & 0x7F;
            if (count > 3 || pos + count > data.length) {
                throw new CryptoException("DER length too long");
            }
            len = 0;
            for (int i = 0; i < count; i++) {
                len = (len << 8) | (data[pos++] & 0xFF);
            }
        } else if (len == 0x80) {
            // 0x80 alone means indefinite length, which DER forbids.
            throw new CryptoException("DER indefinite length");
        }
        // The content must fit in the array, so readers can copy it without further bounds checks.
        if (len > data.length - pos) {
            throw new CryptoException("DER content out of range");
        }
        res.consumed = pos - offset;
        res.intValue = len;
        res.length = len;
        return res;
    }

    public TlvResult readHeader(byte[] data, int offset) throws CryptoException {
        return readTlv(data, offset);
    }

    /** A whole TLV: value = its content, consumed = its whole length. */
    public TlvResult readBytesTlv(byte[] data, int offset) throws CryptoException {
        TlvResult res = readTlv(data, offset);
        // Copies the content; consumed then covers header plus content, which is the offset step
        // to the next sibling.
        res.value = new byte[res.intValue];
        System.arraycopy(data, offset + res.consumed, res.value, 0, res.intValue);
        res.consumed += res.intValue;
        return res;
    }

    public TlvResult readField(byte[] data, int offset) throws CryptoException {
        return readBytesTlv(data, offset);
    }

    public TlvResult readBlock(byte[] data, int offset) throws CryptoException {
        return readBytesTlv(data, offset);
    }

    /** An INTEGER: value = its content bytes, intValue = their count, flags = its value. */
    public TlvResult readTlvAt(byte[] data, int offset) throws CryptoException {
        TlvResult res = readBytesTlv(data, offset);
        if (res.tagId != INTEGER || res.intValue == 0) {
            throw new CryptoException("DER INTEGER expected");
        }
        // The content is read as two's complement: 00 FF gives 255 and FF gives -1; contents over
        // four bytes keep only their low 32 bits.
        res.flags = new BigInteger(res.value).intValue();
        return res;
    }

    public TlvResult readFlags(byte[] data, int offset) throws CryptoException {
        return readTlvAt(data, offset);
    }

    /** 0 only when both arrays hold the same bytes. */
    public int compare(byte[] a, byte[] b) {
        // Null arrays or unequal lengths return -1 without comparing any bytes.
        if (a == null || b == null || a.length != b.length) {
            return -1;
        }
        return compareBytes(a, 0, b, 0, a.length);
    }

    /** 0 only when a[aOff..] and b[bOff..] hold the same len bytes. */
    public int compareBytes(byte[] a, int aOff, byte[] b, int bOff, int len) {
        // A span past either array's end returns -1; otherwise the first differing pair decides,
        // compared unsigned, so 0x80 against 0x7F gives 1.
        if (aOff + len > a.length || bOff + len > b.length) {
            return -1;
        }
        for (int i = 0; i < len; i++) {
            if (a[aOff + i] != b[bOff + i]) {
                return (a[aOff + i] & 0xFF) - (b[bOff + i] & 0xFF);
            }
        }
        return 0;
    }

    public byte[] encodeOctets(byte[] content) {
        return tlv(OCTET_STRING, content);
    }

    public byte[] encodeBody(byte[] content) {
        return encodeOctets(content);
    }

    public byte[] encodeInt(int value) {
        // BigInteger gives minimal two's complement, so 128 encodes as 02 02 00 80 and -1 as 02 01
        // FF.
        return tlv(INTEGER, BigInteger.valueOf(value).toByteArray());
    }

    public byte[] encodeHeader(int value) {
        return encodeInt(value);
    }

    public byte[] wrapSequence(byte[] content) {
        return tlv(SEQUENCE, content);
    }

    public byte[] wrap(byte[] content) {
        return wrapSequence(content);
    }

    static byte[] tlv(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 5);
        out.write(tag);
        int len = content.length;
        // Short form below 128 bytes; otherwise 0x80 plus a count of one to three length bytes,
        // most significant first, so a 300-byte content gives 82 01 2C.
        if (len < 0x80) {
            out.write(len);
        } else {
            int count = len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
            out.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--) {
                out.write(len >>> (8 * i));
            }
        }
        out.write(content, 0, len);
        return out.toByteArray();
    }
}
