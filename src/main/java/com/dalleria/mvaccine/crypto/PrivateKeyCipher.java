/*
 * Loads the private key afresh on every call: privateKey reads the key file, passes its bytes and
 * the password to PkiEnvelope.parseSigned, rebuilds a PKCS#8 encoding through SignedPayload and
 * hands that to KeyFactory. encrypt then signs with the key and decrypt removes PKCS#1 v1.5
 * encryption. Nothing is cached, so each call repeats the file read.
 */
package com.dalleria.mvaccine.crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA with the user's private key, kept encrypted in the key directory. */
public final class PrivateKeyCipher {
    private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14};
    private static final byte[] SHA256_DIGEST_INFO = {0x30, 0x31, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};

    /**
     * Signs in: SHA-1 with RSA for a 128-byte modulus, SHA-256 for a longer one. When inputIsHash,
     * in is already that digest and is signed as it stands.
     */
    public static byte[] encrypt(byte[] in, String keyDir, byte[] password, int modulusBytes, boolean inputIsHash)
            throws IOException, CryptoException {
        // Only exactly 128 selects SHA-1; every other modulusBytes value, shorter ones included,
        // selects SHA-256.
        boolean sha1 = modulusBytes == 128;
        try {
            Signature signature;
            byte[] data = in;
            // NONEwithRSA pads and signs the given bytes without hashing them, so the fixed prefix
            // for the selected hash goes in front of the caller's digest; that digest must come
            // from the same hash.
            if (inputIsHash) {
                byte[] prefix = sha1 ? SHA1_DIGEST_INFO : SHA256_DIGEST_INFO;
                data = new byte[prefix.length + in.length];
                System.arraycopy(prefix, 0, data, 0, prefix.length);
                System.arraycopy(in, 0, data, prefix.length, in.length);
                signature = Signature.getInstance("NONEwithRSA");
            } else {
                signature = Signature.getInstance(sha1 ? "SHA1withRSA" : "SHA256withRSA");
            }
            signature.initSign(privateKey(keyDir, password));
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.toString());
        }
    }

    /** Decrypts in (PKCS#1 v1.5). */
    public static byte[] decrypt(byte[] in, String keyDir, byte[] password, int modulusBytes, boolean inputIsHash)
            throws IOException, CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey(keyDir, password));
            return cipher.doFinal(in);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.toString());
        }
    }

    private static PrivateKey privateKey(String keyDir, byte[] password) throws IOException, CryptoException, GeneralSecurityException {
        // An IOException from reading the file passes out unwrapped; a null result from
        // parseSigned becomes CryptoException.
        SignedPayload key = new PkiEnvelope().parseSigned(ByteUtils.readFile(keyDir + StringDecoder.decode("")), password);
        if (key == null) {
            throw new CryptoException("key file not readable");
        }
        byte[] pkcs8 = new SignedPayload().buildSignedData(key.getExtra(), null);
        // Bytes that are not a PKCS#8 RSA key make generatePrivate throw, reported as
        // CryptoException by encrypt and decrypt.
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }
}
