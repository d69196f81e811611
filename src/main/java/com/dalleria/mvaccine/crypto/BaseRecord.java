/*
 * Parses DER certificate bytes with the platform's X.509 CertificateFactory and copies selected
 * values into public fields: validity as UTC YYMMDDhhmmss text, signature data, serial, raw key
 * bytes, per-name attribute values and the first policy identifier. Where the certificate API has
 * no direct accessor, DerCodec walks the DER by hand.
 */
package com.dalleria.mvaccine.crypto;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

/** An X.509 certificate, read into the parts that LicenseFile and CertEntry show. */
public class BaseRecord {
    /** The signed content: its signature algorithm and the whole certificate. */
    public static final class Content {
        public TypeInfo typeInfo = new TypeInfo();
        /**
         * The same array as rawBytes, not a copy.
         */
        public byte[] encoded;
    }

    public static final class TypeInfo {
        /** The signature algorithm's object identifier (whole DER). */
        public byte[] typeId;
    }

    public static final class Config {
        public Settings settings = new Settings();
    }

    public static final class Settings {
        /** The first certificate policy's identifier, or null. */
        public byte[] key;
    }

    /** The expiry, YYMMDDhhmmss (UTC). */
    public byte[] data;
    /** Not before and not after, YYMMDDhhmmss (UTC). */
    public byte[] firstTimestamp;
    public byte[] secondTimestamp;
    /** The RSAPublicKey SEQUENCE {n, e}. */
    public byte[] keyBytes;
    /** The signature value. */
    public byte[] licenseData;
    /** The whole certificate. */
    public byte[] rawBytes;
    /** The serial number's bytes. */
    public byte[] extra;
    /** The subject and the issuer. */
    public SegmentRecord primaryRecord;
    public SegmentRecord secondaryRecord;
    /** The certificate version. */
    public int marker;
    /** The serial number. */
    public String value;
    /** The signature algorithm's name. */
    public String label;
    /** The issuer's organisation: the certificate authority. */
    public String payload;
    public Content content = new Content();
    public Config config = new Config();

    /**
     * The distinguished name in the RFC 2253 form that X500Principal.getName returns.
     */
    private String subjectDn;
    private Date notAfter;

    public BaseRecord() {
    }

    public BaseRecord(byte[] der) throws CryptoException {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
            DerCodec codec = new DerCodec();
            rawBytes = cert.getEncoded();
            content.encoded = rawBytes;
            content.typeInfo.typeId = DerConstants.oid(cert.getSigAlgOID());
            label = cert.getSigAlgName();
            licenseData = cert.getSignature();
            marker = cert.getVersion();
            value = cert.getSerialNumber().toString();
            extra = cert.getSerialNumber().toByteArray();
            notAfter = cert.getNotAfter();
            firstTimestamp = timestamp(cert.getNotBefore());
            secondTimestamp = timestamp(notAfter);
            // data and secondTimestamp are the same array.
            data = secondTimestamp;

            // SubjectPublicKeyInfo: SEQUENCE { AlgorithmIdentifier, BIT STRING { unused bits, key } }
            byte[] spki = cert.getPublicKey().getEncoded();
            // Skips only the outer SEQUENCE header, landing on the AlgorithmIdentifier.
            int pos = codec.readHeader(spki, 0).consumed;
            TlvResult algorithm = codec.readHeader(spki, pos);
            // Steps over the AlgorithmIdentifier's header and content to reach the BIT STRING, and
            // takes its content.
            byte[] bits = codec.readBlock(spki, pos + algorithm.consumed + algorithm.intValue).value;
            // The BIT STRING's first content byte counts unused bits; dropping it leaves the key
            // structure, so a 271-byte content gives 270 key bytes.
            keyBytes = new byte[bits.length - 1];
            System.arraycopy(bits, 1, keyBytes, 0, keyBytes.length);

            primaryRecord = segments(cert.getSubjectX500Principal());
            secondaryRecord = segments(cert.getIssuerX500Principal());
            subjectDn = cert.getSubjectX500Principal().getName();
            // The second attribute value of the issuer name, decoded as UTF-8.
            payload = new String(secondaryRecord.lastPart, StandardCharsets.UTF_8);

            // certificatePolicies: OCTET STRING { SEQUENCE { SEQUENCE { OID, ... } } }
            byte[] policies = cert.getExtensionValue("2.5.29.32");
            if (policies != null) {
                // getExtensionValue returns the value wrapped in an OCTET STRING; its content is
                // the certificatePolicies SEQUENCE.
                byte[] inner = codec.readBlock(policies, 0).value;
                // Steps past the outer SEQUENCE header and then the first PolicyInformation
                // header, arriving at the policy OID.
                int at = codec.readHeader(inner, 0).consumed;
                at += codec.readHeader(inner, at).consumed;
                // Keeps only the OID's content bytes, without tag and length; any later policies
                // are ignored.
                config.settings.key = codec.readField(inner, at).value;
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            // A CryptoException thrown by DerCodec passes through unchanged; other failures keep
            // only their toString text.
            throw new CryptoException(e.toString());
        }
    }

    private static byte[] timestamp(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        // Fixed to UTC so the text does not depend on the device's time zone: 2030-01-31 12:00:00
        // UTC becomes 300131120000.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date).getBytes();
    }

    /** Name ::= SEQUENCE OF SET OF SEQUENCE { type OID, value } */
    private static SegmentRecord segments(X500Principal name) throws CryptoException {
        // Takes only the first attribute's value content from each RDN SET, in order, so a
        // multi-valued RDN contributes one value.
        DerCodec codec = new DerCodec();
        byte[] der = name.getEncoded();
        List<byte[]> values = new ArrayList<>();
        TlvResult outer = codec.readHeader(der, 0);
        int pos = outer.consumed;
        while (pos < outer.consumed + outer.intValue) {
            TlvResult set = codec.readHeader(der, pos);
            int at = pos + set.consumed;
            // Skips the inner SEQUENCE header and then the whole type OID, arriving at the value.
            at += codec.readHeader(der, at).consumed;
            at += codec.readField(der, at).consumed;
            values.add(codec.readBlock(der, at).value);
            pos += set.consumed + set.intValue;
        }
        SegmentRecord record = new SegmentRecord();
        int n = values.size();
        // Maps values by position. With five values v0 to v4, finalPart is v0, lastPart v1,
        // segments {v2, v3} and rawValue v4. With three, segments is empty; with fewer, the
        // missing parts are empty arrays.
        record.finalPart = n > 0 ? values.get(0) : new byte[0];
        record.lastPart = n > 1 ? values.get(1) : new byte[0];
        record.rawValue = n > 2 ? values.get(n - 1) : new byte[0];
        record.segmentCount = Math.max(0, n - 3);
        record.segments = new byte[record.segmentCount][];
        for (int i = 0; i < record.segmentCount; i++) {
            record.segments[i] = values.get(i + 2);
        }
        return record;
    }

    /** The name of the certificate's directory: its subject's distinguished name. */
    public String getId() {
        return subjectDn;
    }

    public String getDn() throws CryptoException {
        return getId();
    }

    /** The subject's common name. */
    public String readSubject() {
        // Decoded with the platform default charset; empty when the subject has fewer than three
        // attribute values.
        return new String(primaryRecord.rawValue);
    }

    public String readIssuer() throws UnsupportedEncodingException {
        return payload;
    }

    /** The expiry as yyyy.MM.dd. */
    public String readValidUntil() throws UnsupportedEncodingException {
        // Formatted in the device's default time zone, unlike the UTC timestamps.
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(notAfter);
    }
}
