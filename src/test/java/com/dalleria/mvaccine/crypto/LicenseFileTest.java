package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

/** A certificate read into LicenseFile's parts, and its public key into RsaKey. */
public class LicenseFileTest {
    /** Self-signed, RSA 1024, sha256WithRSA: C=KR, O=TestCA, OU=RA, OU=Users, CN=tester; policy 1.2.3.4.5. */
    static final byte[] CERT = Base64.getMimeDecoder().decode(
            "MIIChzCCAfCgAwIBAgIUE7iCxDMJJrhGCECHEodsD9dSc0swDQYJKoZIhvcNAQELBQAwTDELMAkGA1UEBhMCS1IxDzANBgNVBAoM\n"
            + "BlRlc3RDQTELMAkGA1UECwwCUkExDjAMBgNVBAsMBVVzZXJzMQ8wDQYDVQQDDAZ0ZXN0ZXIwHhcNMjYxMjE1MTYwNjQ5WhcNMzYx\n"
            + "MjEyMTYwNjQ5WjBMMQswCQYDVQQGEwJLUjEPMA0GA1UECgwGVGVzdENBMQswCQYDVQQLDAJSQTEOMAwGA1UECwwFVXNlcnMxDzAN\n"
            + "BgNVBAMMBnRlc3RlcjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAv19gXZC7DOz+aPQ63KaOjlzJFQnf3vl1iOsGNhtb4sGs\n"
            + "M0KrLAMgU8/Q6V+wjSY5kgdcPOnLBl8xofsQmO1Bnkv3M9prpBQQTIQUhZGvxUsoBE9CXJmETcZbK6oZ+Y253XU0/L4bdkVu56Nq\n"
            + "0UcUwFXT8WkiTPTPbarg/lsoRGkCAwEAAaNmMGQwHQYDVR0OBBYEFHy4pablNRjapl6AGu8OJtpcdwpjMB8GA1UdIwQYMBaAFHy4\n"
            + "pablNRjapl6AGu8OJtpcdwpjMA8GA1UdEwEB/wQFMAMBAf8wEQYDVR0gBAowCDAGBgQqAwQFMA0GCSqGSIb3DQEBCwUAA4GBAD9L\n"
            + "8AaBHP6nplgvJ9pqcfalFVV/Ti9DCZNDp3mQO95d/vh7lUNMCrIa0aG66GB1Db+iB1ITguF/aIJ4RuTPlLfxGIi9AKUEqaikZXCR\n"
            + "CaZWdnZDWkwl64XdaDqGK+bdeXhVftwcaUfDQBwaX62TXTUbGucL6ZtyM6eEbBu2832V");

    @Test
    public void readsTheCertificateIntoItsParts() throws Exception {
        LicenseFile license = new LicenseFile(CERT);

        assertEquals("tester", license.readSubject());
        assertEquals("TestCA", license.payload);
        assertEquals("TestCA", license.getDateString());
        assertEquals("Users/RA/", license.joinDate(",", "/"));
        assertEquals("261215160649", new String(license.firstTimestamp));
        assertEquals("361212160649", new String(license.getData()));
        assertArrayEquals(Arrays.copyOfRange(CERT, CERT.length - 20, CERT.length), license.getTrailer());
        assertArrayEquals(new byte[] {0x2A, 0x03, 0x04, 0x05}, license.config.settings.key);
        assertEquals(0, new DerCodec().compare(DerConstants.TYPE_ID_2, license.content.typeInfo.typeId));

        RsaKey key = license.toRsaKey();
        assertEquals(32, key.modulusWordCount);
        assertEquals(0x10001, key.exponent[0]);
        assertEquals(0xBF5F605D, key.modulus[31]);
    }

    @Test
    public void refusesBrokenDer() throws Exception {
        assertThrows(CryptoException.class, () -> new LicenseFile(Arrays.copyOf(CERT, CERT.length - 1)));
        byte[] key = new LicenseFile(CERT).getKeyBytes();
        assertThrows(CryptoException.class, () -> new RsaKey(Arrays.copyOf(key, key.length + 1)));
        assertThrows(CryptoException.class, () -> new RsaKey(Arrays.copyOf(key, key.length - 1)));
    }
}
