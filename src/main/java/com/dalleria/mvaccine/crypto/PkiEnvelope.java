/*
 * Reads and writes a DER-encoded, password-protected envelope: an outer sequence holding an
 * algorithm identifier with its parameters, then an octet string of ciphertext. Each parse method
 * takes a buffer and offset, fills the public fields, and returns the bytes it consumed so the
 * caller can move forward. parseSigned chains these, then decryptBody picks the cipher setup from
 * the parsed algorithm. On the write side, buildEnvelope makes a fresh 8-byte salt through
 * buildHeader, signs the plaintext with SignedPayload, encrypts it with that salt, and wraps the
 * result.
 */
package com.dalleria.mvaccine.crypto;

import java.security.SecureRandom;

public class PkiEnvelope {
    /**
     * 4, 13 or 15, set from the matched algorithm identifier; it defaults to 15.
     */
    public int algorithm;
    public int kdf;
    /**
     * Defaults to 1024 for building and is overwritten by parseSaltAndIterations.
     */
    public int iterations;
    public byte[] salt;
    public byte[] iv;
    public DerCodec parser;
    /**
     * Cipher mode used only for algorithm 13, taken from the key-info identifier (4 or 15).
     */
    public int variant;

    public PkiEnvelope() {
        this.parser = new DerCodec();
        this.algorithm = 15;
        this.iterations = 1024;
    }

    public int parseKeyInfo(byte[] data, int offset) throws CryptoException {
        // Only the header bytes are consumed, so pos lands on the first field inside the sequence.
        int pos = this.parser.readHeader(data, offset).consumed + offset;
        TlvResult oidField = this.parser.readField(data, pos);
        byte[] oidBytes = oidField.value;
        pos += oidField.consumed;

        // The identifier bytes are compared with the constant from its third byte on.
        if (this.parser.compareBytes(oidBytes, 0, DerConstants.MODE_4, 2, oidBytes.length) == 0) {
            this.variant = 4;
        } else if (this.parser.compareBytes(oidBytes, 0, DerConstants.MODE_15, 2, oidBytes.length) == 0) {
            this.variant = 15;
        } else {
            throw new CryptoException(MessageText.decode(""));
        }

        TlvResult ivBlock = this.parser.readBlock(data, pos);
        this.iv = ivBlock.value;
        pos += ivBlock.consumed;
        // Returns the total bytes used from offset: header, identifier and IV block.
        return pos - offset;
    }

    /**
     * Layout: a sequence holding the key-derivation parameters followed by the key info. The two
     * calls must run in this order.
     */
    public int parseParams(byte[] data, int offset) throws CryptoException {
        int pos = this.parser.readHeader(data, offset).consumed + offset;
        pos += this.parseKdf(data, pos);
        pos += this.parseKeyInfo(data, pos);
        return pos - offset;
    }

    public int parseSaltAndIterations(byte[] data, int offset) throws CryptoException {
        int pos = this.parser.readHeader(data, offset).consumed + offset;
        TlvResult saltBlock = parser.readBlock(data, pos);
        salt = saltBlock.value;
        pos += saltBlock.consumed;
        // The iteration count comes from the flags field of the integer read.
        TlvResult iterationsResult = parser.readFlags(data, pos);
        iterations = iterationsResult.flags;
        pos += iterationsResult.consumed;
        return pos - offset;
    }

    public byte[] buildBody() throws CryptoException {
        // The salt is also stored in the field, so the later encryptBody call in buildEnvelope
        // uses this same salt.
        byte[] salt = this.salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        byte[] saltBytes = this.parser.encodeOctets(salt);
        byte[] iterationsBytes = this.parser.encodeInt(this.iterations);
        byte[] body = new byte[saltBytes.length + iterationsBytes.length];

        System.arraycopy(saltBytes, 0, body, 0, saltBytes.length);
        System.arraycopy(iterationsBytes, 0, body, saltBytes.length, iterationsBytes.length);

        // The result is SEQUENCE { OCTET STRING salt, INTEGER iterations }.
        return this.parser.wrapSequence(body);
    }

    public byte[] buildHeader() throws CryptoException {
        // The header always names mode 15, whatever the algorithm field holds.
        byte[] modeBytes = DerConstants.MODE_15;
        byte[] body = buildBody();
        byte[] result = new byte[modeBytes.length + body.length];
        System.arraycopy(modeBytes, 0, result, 0, modeBytes.length);
        System.arraycopy(body, 0, result, modeBytes.length, body.length);
        return parser.wrapSequence(result);
    }

    public int parseAlgorithm(byte[] data, int offset) throws CryptoException {
        int pos = this.parser.readHeader(data, offset).consumed + offset;
        TlvResult oidField = this.parser.readField(data, pos);
        byte[] oidBytes = oidField.value;
        pos += oidField.consumed;
        int consumed;

        if (this.parser.compareBytes(oidBytes, 0, DerConstants.MODE_13, 2, oidBytes.length) == 0) {
            this.algorithm = 13;
            consumed = this.parseParams(data, pos);
        } else if (this.parser.compareBytes(oidBytes, 0, DerConstants.MODE_4, 2, oidBytes.length) == 0) {
            this.algorithm = 4;
            consumed = this.parseSaltAndIterations(data, pos);
        } else if (this.parser.compareBytes(oidBytes, 0, DerConstants.MODE_15, 2, oidBytes.length) == 0) {
            this.algorithm = 15;
            consumed = this.parseSaltAndIterations(data, pos);
        } else {
            throw new CryptoException(MessageText.decode(""));
        }

        pos += consumed;
        return pos - offset;
    }

    public byte[] buildEnvelope(byte[] plaintext, byte[] password, byte[] random) throws CryptoException {
        byte[] header = buildHeader();
        byte[] signed = new SignedPayload().buildSignedData(plaintext, random);
        // encryptBody needs the salt that buildHeader set on the line above.
        byte[] encrypted = encryptBody(signed, password);
        byte[] combined = new byte[header.length + encrypted.length];
        System.arraycopy(header, 0, combined, 0, header.length);
        System.arraycopy(encrypted, 0, combined, header.length, encrypted.length);
        return parser.wrapSequence(combined);
    }

    public SignedPayload parseSigned(byte[] data, byte[] password) throws CryptoException {
        int pos = parser.readHeader(data, 0).consumed;
        pos += parseAlgorithm(data, pos);
        byte[] decrypted = decryptBody(data, pos, password);
        // A null from decryptBody is logged and passed back as null instead of an exception.
        if (decrypted == null) {
            Logger.log(MessageText.decode(""), Constants2.decode(""));
            return null;
        }
        return new SignedPayload(decrypted);
    }

    public byte[] decryptBody(byte[] data, int offset, byte[] password) throws CryptoException {
        TlvResult block = parser.readBlock(data, offset);
        byte[] cipherText = block.value;

        // Modes 4 and 15 decrypt with the salt and iteration count. Mode 13 also uses the parsed
        // IV and variant.
        if (algorithm == 4 || algorithm == 15) {
            Logger.log(Constants2.decode(""), MessageText.decode(""));
            AesCipher cipher = new AesCipher();
            cipher.setMode(algorithm);
            return cipher.decryptWithPadding(cipherText, password, salt, iterations);
        } else if (algorithm == 13) {
            Logger.log(Constants2.decode(""), MessageText.decode(""));
            AesCipher cipher = new AesCipher(iv);
            cipher.setMode(variant);
            return cipher.decryptWithKey(cipherText, password, salt, iterations);
        } else {
            throw new CryptoException(Constants2.decode(""));
        }
    }

    public int parseKdf(byte[] data, int offset) throws CryptoException {
        int pos = this.parser.readHeader(data, offset).consumed + offset;
        TlvResult oidField = this.parser.readField(data, pos);
        byte[] oidBytes = oidField.value;
        pos += oidField.consumed;

        // Only the MODE_12 key derivation is accepted; any other identifier throws.
        if (this.parser.compareBytes(oidBytes, 0, DerConstants.MODE_12, 2, oidBytes.length) == 0) {
            this.kdf = 12;
            pos += this.parseSaltAndIterations(data, pos);
            return pos - offset;
        }
        throw new CryptoException(Constants2.decode(""));
    }

    public byte[] encryptBody(byte[] plaintext, byte[] password) throws CryptoException {
        AesCipher cipher = new AesCipher();
        // A default AesCipher is used here, with no setMode call.
        byte[] encrypted = cipher.encryptWithIv(plaintext, password, salt, iterations);
        return parser.encodeOctets(encrypted);
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int value) {
        algorithm = value;
    }
}
