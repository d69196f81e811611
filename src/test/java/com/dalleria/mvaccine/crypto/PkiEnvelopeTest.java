/*
 * Checks the password-protected private-key formats. PkiEnvelope must round-trip its own envelope,
 * AesCipher must decrypt what its default mode encrypted, and PrivateKeyCipher must open a
 * PBES2-structured DER key file and sign with the key inside it. One RSA key pair, made once for
 * the class, feeds all three tests. The concat helper is package-visible because
 * SecureChannel2Test also uses it to build DER and wire bytes.
 */
package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encrypted private-key file: written and read back, and a PBES2 file opened to sign. */
@RunWith(RobolectricTestRunner.class)
public class PkiEnvelopeTest {
    /**
     * Every call below passes a clone, so whatever a callee does with its array cannot change the
     * bytes that later calls and tests use.
     */
    private static final byte[] PASSWORD = "secret-2024".getBytes();
    private static KeyPair pair;

    @BeforeClass
    public static void makeKey() throws Exception {
        // The pair is made once in @BeforeClass and shared, so key generation runs only once per
        // class.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        pair = generator.generateKeyPair();
    }

    @Test
    public void envelopeOpensUnderItsPasswordOnly() throws Exception {
        // The encoded private key is passed through SignedPayload and its extra part is taken out.
        // The opened envelope must later return exactly these bytes.
        byte[] privateKey = new SignedPayload(pair.getPrivate().getEncoded()).getExtra();
        byte[] random = new byte[20];
        // One nonzero byte keeps the random block from being an all-zero array, so the signature
        // comparison below really checks the stored value.
        random[0] = 7;
        byte[] file = new PkiEnvelope().buildEnvelope(privateKey, PASSWORD.clone(), random);

        SignedPayload opened = new PkiEnvelope().parseSigned(file, PASSWORD.clone());
        assertArrayEquals(privateKey, opened.getExtra());
        assertArrayEquals(random, opened.getSignature());
        // An opened envelope's signed-data part is expected to be exactly DerConstants.PREFIX.
        assertArrayEquals(DerConstants.PREFIX, opened.getSignedData());
        // A wrong password must make parseSigned return null rather than throw or hand back bytes.
        assertNull(new PkiEnvelope().parseSigned(file, "secret-2025".getBytes()));
    }

    @Test
    public void defaultCipherOpensWhatItEncrypted() throws Exception {
        byte[] data = pair.getPrivate().getEncoded();
        byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] encrypted = new AesCipher().encryptDefault(data, PASSWORD.clone(), salt.clone());
        assertArrayEquals(data, new AesCipher().decryptDefault(encrypted, PASSWORD.clone(), salt.clone()));
    }

    @Test
    public void pbes2KeyFileSignsADigest() throws Exception {
        byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] iv = new byte[16];
        iv[3] = 9;
        // The parameters are PBKDF2 with HMAC-SHA1, 1000 iterations and a 128-bit key. The same
        // salt and count are written into the DER parameters below, so the reader can derive the
        // same AES key from the file and password alone.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(new String(PASSWORD).toCharArray(), salt, 1000, 128)).getEncoded();
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = aes.doFinal(pair.getPrivate().getEncoded());

        DerCodec der = new DerCodec();
        // The structure is built from the inside out: kdf wraps MODE_12 with the wrapped salt and
        // iteration count, scheme wraps MODE_4 with the IV, and algorithm wraps MODE_13 around
        // both. The file then wraps the algorithm together with the encrypted key as octets.
        byte[] kdf = der.wrap(concat(DerConstants.MODE_12, der.wrap(concat(der.encodeOctets(salt), der.encodeInt(1000)))));
        byte[] scheme = der.wrap(concat(DerConstants.MODE_4, der.encodeOctets(iv)));
        byte[] algorithm = der.wrap(concat(DerConstants.MODE_13, der.wrap(concat(kdf, scheme))));
        File keyFile = File.createTempFile("key", ".der");
        Files.write(keyFile.toPath(), der.wrap(concat(algorithm, der.encodeOctets(encrypted))));

        byte[] digest = MessageDigest.getInstance("SHA-256").digest("to be signed".getBytes());
        // Only the SHA-256 digest is handed over, while the verifier hashes the raw text itself. A
        // passing verify therefore means the output is a valid SHA256withRSA signature over that
        // text, made with the key decrypted from the file.
        byte[] signed = PrivateKeyCipher.encrypt(digest, keyFile.getPath(), PASSWORD.clone(), 256, true);

        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update("to be signed".getBytes());
        assertTrue(verifier.verify(signed));
        keyFile.delete();
    }

    /**
     * The helper counts the total length first and then copies each part in argument order into
     * one exact-size array. Empty parts add nothing.
     */
    static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] out = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, at, part.length);
            at += part.length;
        }
        return out;
    }
}
