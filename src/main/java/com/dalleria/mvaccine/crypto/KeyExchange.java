/*
 * Runs once per peer: the constructor makes a fresh P-256 key pair, getPublicKey gives what is
 * sent to the server, and the first process call reads the server's key, derives both keys and
 * decrypts. Later calls only decrypt, reusing the derived keys. setNonce may come at any time and
 * moves every later decryption to the nonce-derived AES key, since key, cipherKey and nonce
 * persist across calls.
 */
package com.dalleria.mvaccine.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The client side of the certificate server's key agreement: ECDH on P-256. SHA-256 of the
 * shared secret gives the AES key (first half) and the MAC key {@link #key} (second half); once a
 * nonce is set, the AES key is the first 16 bytes of HMAC-SHA1(MAC key, nonce).
 */
public final class KeyExchange {
    /** The MAC key. */
    public byte[] key;
    private final KeyPair pair;
    private byte[] cipherKey;
    private byte[] nonce;

    public KeyExchange() throws CryptoException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            pair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.toString());
        }
    }

    /** The X.509-encoded public key (91 bytes). */
    public byte[] getPublicKey() {
        return pair.getPublic().getEncoded();
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    /**
     * Opens a server message: [16-byte IV][AES-CBC, PKCS#5 padded]. The first message starts with the
     * server's public key behind a 2-byte length.
     */
    public byte[] process(byte[] message) throws CryptoException {
        try {
            int offset = 0;
            // key is null only before the first message, so this branch runs once; after it,
            // messages carry no peer key and offset stays 0.
            if (key == null) {
                // Big-endian length: bytes 0x00 0x5B give 91, so the peer key is bytes 2 to 92,
                // the IV starts at 93 and the ciphertext at 109.
                int length = ((message[0] & 0xFF) << 8) | (message[1] & 0xFF);
                byte[] peer = new byte[length];
                System.arraycopy(message, 2, peer, 0, length);
                offset = 2 + length;
                KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
                agreement.init(pair.getPrivate());
                agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(peer)), true);
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
                cipherKey = new byte[16];
                key = new byte[16];
                System.arraycopy(digest, 0, cipherKey, 0, 16);
                System.arraycopy(digest, 16, key, 0, 16);
            }
            byte[] aesKey = cipherKey;
            // The nonce key is recomputed on each call from the MAC key, so a new setNonce acts on
            // the next message.
            if (nonce != null) {
                HmacSha1 hmac = new HmacSha1(key);
                hmac.update(nonce);
                aesKey = new byte[16];
                System.arraycopy(hmac.doFinal(), 0, aesKey, 0, 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(message, offset, 16));
            return cipher.doFinal(message, offset + 16, message.length - offset - 16);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CryptoException(e.toString());
        }
    }
}
