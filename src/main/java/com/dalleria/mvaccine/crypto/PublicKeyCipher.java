/*
 * Encrypts data as one RSA PKCS#1 v1.5 block and returns standard Base64 with padding and no line
 * breaks. key must be an X.509 SubjectPublicKeyInfo encoding and data at most the modulus length
 * minus 11 bytes; other input fails as CryptoException.
 */
package com.dalleria.mvaccine.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/** RSA (PKCS#1 v1.5) under a DER (X.509) public key; the result in Base64. */
public final class PublicKeyCipher {
    public String encrypt(byte[] data, byte[] key) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(data));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException(e.toString());
        }
    }
}
