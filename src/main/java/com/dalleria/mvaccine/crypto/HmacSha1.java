/*
 * Computes an HMAC-SHA1 tag under a key fixed at construction; doFinal returns the 20-byte tag and
 * resets the Mac.
 */
package com.dalleria.mvaccine.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacSha1 {
    private final Mac mac;

    public HmacSha1(byte[] key) throws CryptoException {
        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException(e.toString());
        }
    }

    public void update(byte[] data) {
        mac.update(data);
    }

    public byte[] doFinal() {
        return mac.doFinal();
    }
}
