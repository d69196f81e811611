package com.dalleria.mvaccine.crypto;

import java.security.SecureRandom;

public class PkiEnvelope {
    public int algorithm;
    public int ivLength;
    public int keyBits;
    public byte[] nonce;
    public byte[] params;
    public DerCodec parser;
    public int variant;

    public PkiEnvelope() {
        this.parser = new DerCodec();
        this.algorithm = 15;
        this.keyBits = 1024;
    }

    public int parseKeyInfo(byte[] data, int offset) throws CryptoException {
        int pos = this.parser.readHeader(data, offset).consumed + offset;
        TlvResult oidField = this.parser.readField(data, pos);
        byte[] oidBytes = oidField.value;
        pos += oidField.consumed;

        if (this.parser.compareBytes(oidBytes, 0, DerConstants.MODE_4, 2, oidBytes.length) == 0) {
            this.variant = 4;
        } else if (this.parser.compareBytes(oidBytes, 0, DerConstants.MODE_15, 2, oidBytes.length) == 0) {
            this.variant = 15;
        } else {
            throw new CryptoException(MessageText.decode(""));
        }

        TlvResult paramsBlock = this.parser.readBlock(data, pos);
        this.params = paramsBlock.value;
        pos += paramsBlock.consumed;
        return pos - offset;
    }

    public int parseParams(byte[] data, int offset) throws CryptoException {
        int pos = this.parser.readHeader(data, offset).consumed + offset;
        pos += this.parseIvLength(data, pos);
        pos += this.parseKeyInfo(data, pos);
        return pos - offset;
    }

    public int parseNonce(byte[] data, int offset) throws CryptoException {
        int pos = this.parser.readHeader(data, offset).consumed + offset;
        TlvResult nonceBlock = parser.readBlock(data, pos);
        nonce = nonceBlock.value;
        pos += nonceBlock.consumed;
        TlvResult bitsResult = parser.readFlags(data, pos);
        keyBits = bitsResult.flags;
        pos += bitsResult.consumed;
        return pos - offset;
    }

    public byte[] buildBody() throws CryptoException {
        byte[] nonce = this.nonce = new byte[8];
        new SecureRandom().nextBytes(nonce);
        byte[] nonceBytes = this.parser.encodeOctets(nonce);
        byte[] bitsBytes = this.parser.encodeInt(this.keyBits);
        byte[] body = new byte[nonceBytes.length + bitsBytes.length];

        System.arraycopy(nonceBytes, 0, body, 0, nonceBytes.length);
        System.arraycopy(bitsBytes, 0, body, nonceBytes.length, bitsBytes.length);

        return this.parser.wrapSequence(body);
    }

    public byte[] buildHeader() throws CryptoException {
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
            consumed = this.parseNonce(data, pos);
        } else if (this.parser.compareBytes(oidBytes, 0, DerConstants.MODE_15, 2, oidBytes.length) == 0) {
            this.algorithm = 15;
            consumed = this.parseNonce(data, pos);
        } else {
            throw new CryptoException(MessageText.decode(""));
        }

        pos += consumed;
        return pos - offset;
    }

    public byte[] buildEnvelope(byte[] plaintext, byte[] key, byte[] sessionKey) throws CryptoException {
        byte[] header = buildHeader();
        byte[] signed = new SignedPayload().buildSignedData(plaintext, sessionKey);
        byte[] encrypted = encryptBody(signed, key);
        byte[] combined = new byte[header.length + encrypted.length];
        System.arraycopy(header, 0, combined, 0, header.length);
        System.arraycopy(encrypted, 0, combined, header.length, encrypted.length);
        return parser.wrapSequence(combined);
    }

    public SignedPayload parseSigned(byte[] data, byte[] key) throws CryptoException {
        int pos = parser.readHeader(data, 0).consumed;
        pos += parseAlgorithm(data, pos);
        byte[] decrypted = decryptBody(data, pos, key);
        if (decrypted == null) {
            Logger.log(MessageText.decode(""), Constants2.decode(""));
            return null;
        }
        return new SignedPayload(decrypted);
    }

    public byte[] decryptBody(byte[] data, int offset, byte[] key) throws CryptoException {
        TlvResult block = parser.readBlock(data, offset);
        byte[] cipherText = block.value;

        if (algorithm == 4 || algorithm == 15) {
            Logger.log(Constants2.decode(""), MessageText.decode(""));
            AesCipher cipher = new AesCipher();
            cipher.setMode(algorithm);
            return cipher.decryptWithPadding(cipherText, key, nonce, keyBits);
        } else if (algorithm == 13) {
            Logger.log(Constants2.decode(""), MessageText.decode(""));
            AesCipher cipher = new AesCipher(params);
            cipher.setMode(variant);
            return cipher.decryptWithKey(cipherText, key, nonce, keyBits);
        } else {
            throw new CryptoException(Constants2.decode(""));
        }
    }

    public int parseIvLength(byte[] data, int offset) throws CryptoException {
        int pos = this.parser.readHeader(data, offset).consumed + offset;
        TlvResult oidField = this.parser.readField(data, pos);
        byte[] oidBytes = oidField.value;
        pos += oidField.consumed;

        if (this.parser.compareBytes(oidBytes, 0, DerConstants.MODE_12, 2, oidBytes.length) == 0) {
            this.ivLength = 12;
            pos += this.parseNonce(data, pos);
            return pos - offset;
        }
        throw new CryptoException(Constants2.decode(""));
    }

    public byte[] encryptBody(byte[] plaintext, byte[] key) throws CryptoException {
        AesCipher cipher = new AesCipher();
        byte[] encrypted = cipher.encryptWithIv(plaintext, key, nonce, keyBits);
        return parser.encodeOctets(encrypted);
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int value) {
        algorithm = value;
    }
}
