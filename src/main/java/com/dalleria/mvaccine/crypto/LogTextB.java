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

    public LogTextB(final String s) throws IOException {
        key = null;
        iv = null;
        nonce = null;
        key = ByteUtils.toBytes(s);
    }

    public String sealRandom(final byte[] array) throws IOException, CryptoException {
        return seal(array, null);
    }

    public String seal(final byte[] array, final byte[] prefix) throws IOException, CryptoException {
        if(array==null)
            throw new CryptoException(decode(""));

        if(prefix!=null && prefix.length!=20)
            throw new CryptoException(DerCodec.decode(""));

        final PseudoRandom pseudoRandom = new PseudoRandom();
        this.iv=pseudoRandom.nextBytes(16);
        this.nonce=pseudoRandom.nextBytes(16);

        if(prefix==null) {
            this.prefix=pseudoRandom.nextBytes(20);
        }
        else {
            this.prefix = new byte[prefix.length];
            System.arraycopy(prefix, 0, this.prefix, 0, prefix.length);
        }

        // layout: prefix(20) | nonce(16) | iv(16) | payload
        final byte[] array2 = new byte[array.length+52];
        System.arraycopy(this.prefix, 0, array2, 0, 20);
        System.arraycopy(nonce, 0, array2, 20, 16);
        System.arraycopy(iv, 0, array2, 36, 16);
        System.arraycopy(array, 0, array2, 52, array.length);

        final PublicKeyCipher publicKeyCipher = new PublicKeyCipher();
        return publicKeyCipher.encrypt(array2, key);
    }

    public byte[] open(byte[] decode) throws CryptoException {
        decode = Base64Decoder.decode(decode);
        final AesCbcCipher aesCipher = new AesCbcCipher();
        final byte[] decrypt = aesCipher.decrypt(decode, nonce, iv);

        int n = decrypt[decrypt.length-1];
        if(n>16)
            throw new CryptoException(decode(""));

        byte[] array = new byte[decrypt.length - n];
        System.arraycopy(decrypt, 0, array, 0, decrypt.length-n);

        return array;
    }

    // XORs characters from the end, alternating between '=' and 'O'
    public static String decode(final Object o) {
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
