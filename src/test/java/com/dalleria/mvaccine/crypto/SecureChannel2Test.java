/*
 * Drives SecureChannel2 through its handshake against a key pair that plays the server.
 * readResponse takes the server's RSA key. createSecureRequest must then carry an RSA-wrapped seed
 * and the device id encrypted under keys derived from that seed. verifyKeyBlock must accept a
 * block whose HMAC matches and refuse one whose tag has a flipped bit. The steps run in this order
 * because each one needs what the previous one left in the channel. All bytes crossing the
 * boundary go through Codec's encode and decode.
 */
package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote key operation's session: the server's key, the session request and the MAC-checked key block. */
@RunWith(RobolectricTestRunner.class)
public class SecureChannel2Test {
    @Test
    public void sessionKeysReachTheServerAndCheckItsKeyBlock() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair server = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) server.getPublic();
        // The server key is the modulus and the public exponent as two DER INTEGERs inside one
        // wrap. toByteArray keeps a leading zero byte when the top bit is set, which the signed
        // INTEGER encoding needs.
        byte[] serverKey = new DerCodec().wrap(PkiEnvelopeTest.concat(
                DerCodec.tlv(DerCodec.INTEGER, pub.getModulus().toByteArray()),
                DerCodec.tlv(DerCodec.INTEGER, pub.getPublicExponent().toByteArray())));
        Codec codec = new Codec();
        SecureChannel2 channel = new SecureChannel2(RuntimeEnvironment.getApplication());

        // The response is the bytes 1 and 0, then the key length in a single byte, then the key,
        // then two zero bytes. A single length byte only works while the encoded key stays under
        // 256 bytes.
        byte[] response = PkiEnvelopeTest.concat(new byte[] {1, 0, (byte) serverKey.length}, serverKey, new byte[2]);
        assertEquals(0, channel.readResponse(codec.encode(response)));

        byte[] request = codec.decode(channel.createSecureRequest());
        // The request layout checked here is: bytes 1 to 20 hold the device id in clear, byte 21
        // is 'Y', and bytes 22 and 23 give the RSA block length big-endian. After that come the
        // RSA block, one length byte, and the AES-encrypted device id.
        assertEquals('Y', request[21]);
        int length = ((request[22] & 0xFF) << 8) | (request[23] & 0xFF);
        // 128 bytes is exactly one RSA block for the 1024-bit server key.
        assertEquals(128, length);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, server.getPrivate());
        byte[] seed = rsa.doFinal(request, 24, length);
        assertEquals(48, seed.length);

        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] h1 = sha1.digest(seed);
        byte[] h2 = sha1.digest(h1);
        // Each digest() call resets sha1, so the chain is h1 = SHA-1(seed), h2 = SHA-1(h1), h3 =
        // SHA-1(h2), giving 60 bytes in all. Bytes 0 to 15 are the AES key, 16 to 31 the IV, and
        // 32 to 51 the HMAC key.
        byte[] keys = PkiEnvelopeTest.concat(h1, h2, sha1.digest(h2));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keys, 0, 16, "AES"), new IvParameterSpec(keys, 16, 16));
        byte[] deviceId = aes.doFinal(request, 25 + length, request[24 + length] & 0xFF);
        assertArrayEquals(Arrays.copyOfRange(request, 1, 21), deviceId);

        // The fields are two values, each with a 2-byte big-endian length: "ok" (length 2) and
        // "tkt" (length 3). The MAC length byte 20 and the tag are appended, everything is
        // encrypted together, and the block is sent after two zero bytes.
        byte[] fields = {0, 2, 'o', 'k', 0, 3, 't', 'k', 't'};
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(keys, 32, 20, "HmacSHA1"));
        byte[] tag = mac.doFinal(fields);
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys, 0, 16, "AES"), new IvParameterSpec(keys, 16, 16));
        byte[] block = aes.doFinal(PkiEnvelopeTest.concat(fields, new byte[] {20}, tag));
        assertEquals(0, channel.verifyKeyBlock(codec.encode(PkiEnvelopeTest.concat(new byte[2], block))));

        // Re-encrypting with one tag bit flipped must turn the 0 result into -105.
        tag[0] ^= 1;
        block = aes.doFinal(PkiEnvelopeTest.concat(fields, new byte[] {20}, tag));
        assertEquals(-105, channel.verifyKeyBlock(codec.encode(PkiEnvelopeTest.concat(new byte[2], block))));
    }

    @Test
    public void pseudoRandomBlocksDoNotRepeat() {
        // Forty bytes are compared as two 20-byte halves. Equal halves would show that the
        // generator's output repeated between its first and second block.
        byte[] bytes = new PseudoRandom().nextBytes(40);
        assertFalse(Arrays.equals(Arrays.copyOfRange(bytes, 0, 20), Arrays.copyOfRange(bytes, 20, 40)));
    }
}
