/*
 * Frames a body as a 2-byte big-endian length followed by its bytes, and reads such frames back.
 * It also supplies 16-byte random blocks and HMAC values from HmacSha1; parse is decode and sign
 * is mac.
 */
package com.dalleria.mvaccine.crypto;

import java.io.IOException;
import java.security.SecureRandom;

/** Wire codec of the key servers: a message is its body behind a 2-byte length. */
public final class Codec {
    private static final int RANDOM_LENGTH = 16;

    public byte[] encode(byte[] body) throws IOException {
        if (body.length > 0xFFFF) {
            throw new IOException("message too long");
        }
        byte[] out = new byte[body.length + 2];
        // Big-endian: a 300-byte body gets the prefix 0x01 0x2C.
        out[0] = (byte) (body.length >>> 8);
        out[1] = (byte) body.length;
        System.arraycopy(body, 0, out, 2, body.length);
        return out;
    }

    public byte[] decode(byte[] message) throws IOException {
        if (message == null || message.length < 2) {
            throw new IOException("message too short");
        }
        int length = ((message[0] & 0xFF) << 8) | (message[1] & 0xFF);
        // The prefix must match the remaining bytes exactly; extra or missing bytes fail.
        if (length != message.length - 2) {
            throw new IOException("message length mismatch");
        }
        byte[] body = new byte[length];
        System.arraycopy(message, 2, body, 0, length);
        return body;
    }

    public byte[] parse(byte[] message) throws IOException {
        return decode(message);
    }

    /** The status a message carries in its first byte; -100 (ask again) when it carries none. */
    public int check(byte[] message) throws IOException {
        byte[] body = decode(message);
        // The byte is signed, so statuses range from -128 to 127; -100 is also what an empty body
        // returns.
        return body.length == 0 ? -100 : body[0];
    }

    /** The opening request: an empty message. */
    public byte[] frame() throws IOException {
        // Two zero bytes: the length prefix of an empty body.
        return encode(new byte[0]);
    }

    public byte[] random() {
        byte[] block = new byte[RANDOM_LENGTH];
        new SecureRandom().nextBytes(block);
        return block;
    }

    public byte[] mac(byte[] key, byte[] data) throws CryptoException {
        // A fresh HmacSha1 keyed with key on every call, so nothing carries over between calls.
        HmacSha1 hmac = new HmacSha1(key);
        hmac.update(data);
        return hmac.doFinal();
    }

    public byte[] sign(byte[] key, byte[] data) throws CryptoException {
        return mac(key, data);
    }
}
