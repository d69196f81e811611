/*
 * Wraps a payload for sending and unwraps the reply. seal prepends a 20-byte prefix, a random
 * 16-byte nonce and a random 16-byte iv to the payload, then encrypts the result with
 * PublicKeyCipher under key. open Base64-decodes a response, decrypts it with AesCbcCipher using
 * the nonce and iv kept from the last seal, and strips the padding. Because that state lives in
 * fields, seal must run on the same instance before open, and each seal replaces the values open
 * will use.
 */
package com.dalleria.mvaccine.crypto;

import java.io.IOException;

public final class LogTextB {
    public byte[] key;
    private byte[] iv;
    private byte[] nonce;
    public byte[] prefix;

    public LogTextB(final byte[] key) throws IOException {
        iv = null;
        nonce = null;
        this.key = key;
    }

    /**
     * The key comes from ByteUtils.toBytes applied to the text.
     */
    public LogTextB(final String keyText) throws IOException {
        key = null;
        iv = null;
        nonce = null;
        key = ByteUtils.toBytes(keyText);
    }

    public String sealRandom(final byte[] payload) throws IOException, CryptoException {
        return seal(payload, null);
    }

    public String seal(final byte[] payload, final byte[] prefix) throws IOException, CryptoException {
        if(payload==null)
            throw new CryptoException(decode(""));

        // A supplied prefix must be exactly 20 bytes, and null means a random one is generated.
        if(prefix!=null && prefix.length!=20)
            throw new CryptoException(DerCodec.decode(""));

        final PseudoRandom pseudoRandom = new PseudoRandom();
        this.iv=pseudoRandom.nextBytes(16);
        this.nonce=pseudoRandom.nextBytes(16);

        if(prefix==null) {
            this.prefix=pseudoRandom.nextBytes(20);
        }
        else {
            // The prefix is copied, so later changes to the caller's array do not affect the
            // stored prefix.
            this.prefix = new byte[prefix.length];
            System.arraycopy(prefix, 0, this.prefix, 0, prefix.length);
        }

        // layout: prefix(20) | nonce(16) | iv(16) | payload
        final byte[] sealed = new byte[payload.length+52];
        System.arraycopy(this.prefix, 0, sealed, 0, 20);
        System.arraycopy(nonce, 0, sealed, 20, 16);
        System.arraycopy(iv, 0, sealed, 36, 16);
        System.arraycopy(payload, 0, sealed, 52, payload.length);

        final PublicKeyCipher publicKeyCipher = new PublicKeyCipher();
        return publicKeyCipher.encrypt(sealed, key);
    }

    public byte[] open(byte[] response) throws CryptoException {
        response = Base64Decoder.decode(response);
        final AesCbcCipher aesCipher = new AesCbcCipher();
        // nonce and iv must already hold the values set by seal.
        final byte[] padded = aesCipher.decrypt(response, nonce, iv);

        // The last byte gives the padding length, and values above 16 are rejected. For example,
        // 32 decrypted bytes ending in 4 leave 28 bytes of plaintext.
        int padLength = padded[padded.length-1];
        if(padLength>16)
            throw new CryptoException(decode(""));

        byte[] plain = new byte[padded.length - padLength];
        System.arraycopy(padded, 0, plain, 0, padded.length-padLength);

        return plain;
    }

    // XORs characters from the end, alternating between '=' and 'O'
    public static String decode(final Object o) {
        // Because XOR undoes itself, decoding the result again restores the input. In an
        // odd-length string the first character is XORed with '='.
        final char[] charArray = ((String)o).toCharArray();
        for (int i = charArray.length - 1; i >= 0; i -= 2) {
            charArray[i] ^= '=';
            if (i - 1 < 0) {
                break;
            }
            charArray[i - 1] ^= 'O';
        }
        return new String(charArray);
    }
}
