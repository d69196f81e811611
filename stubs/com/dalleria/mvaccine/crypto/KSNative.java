package com.dalleria.mvaccine.crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Stand-in for the native (JNI) library of the key channels, which can't be had here.
 * nativeEmeEncrypt does its work (RSA, PKCS#1 v1.5) on the JDK; process does no native check.
 */
public final class KSNative {
    /** RSA-encrypts in[0..inLen) under the RSAPublicKey SEQUENCE {n, e} into out: 0, or -1 on failure. */
    public static int nativeEmeEncrypt(byte[] out, byte[] pubKeyDer, int pubLen, byte[] in, int inLen) {
        try {
            byte[] der = new byte[pubLen];
            System.arraycopy(pubKeyDer, 0, der, 0, pubLen);
            DerCodec codec = new DerCodec();
            int pos = codec.readHeader(der, 0).consumed;
            TlvResult n = codec.readTlvAt(der, pos);
            TlvResult e = codec.readTlvAt(der, pos + n.consumed);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(1, n.value), new BigInteger(1, e.value))));
            byte[] sealed = cipher.doFinal(in, 0, inLen);
            if (sealed.length > out.length) {
                return -1;
            }
            System.arraycopy(sealed, 0, out, out.length - sealed.length, sealed.length);
            return 0;
        } catch (Exception ex) {
            return -1;
        }
    }

    /** The native check of the server's key and header: none here. */
    public static int process(byte[] spk, byte[] header, byte[] idk) {
        return 0;
    }
}
