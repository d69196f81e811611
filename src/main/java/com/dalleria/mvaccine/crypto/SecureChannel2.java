package com.dalleria.mvaccine.crypto;

import android.content.Context;

import java.io.IOException;

public class SecureChannel2
{
    private static final String EMPTY_TEXT = "";
    private static final int HASH_SIZE = 32;
    private static final int KEY_SIZE = 20;
    private byte[] aesIv;
    private byte[] aesKey;
    protected int blockCount;
    protected byte[][] blocks;
    protected byte cipherMode;
    private String deviceId;
    private Codec encoder;
    protected int entryCount;
    private byte[] entryData;
    protected byte[][] entries;
    protected int errorCode;
    private byte[] macKey;
    protected byte messageType;
    private byte[] payload;
    private int payloadLength;
    protected byte[][] publicKeys;
    protected byte[][] hashes;
    protected byte[] sessionInfo;
    byte[] serverInfo;
    byte[] ticket;
    protected byte[] trailerData;
    private byte statusCode;
    
    public SecureChannel2() {
        this.errorCode = 0;
        this.aesKey = new byte[16];
        this.aesIv = new byte[16];
        this.macKey = new byte[20];
        this.encoder = new Codec();
    }
    
    public SecureChannel2(final String apiKey, final Context context) {
        this.errorCode = 0;
        this.aesKey = new byte[16];
        this.aesIv = new byte[16];
        this.macKey = new byte[20];
        this.encoder = new Codec();
        DeviceInfo.init(apiKey, context);
    }
    
    public SecureChannel2(final Context context) {
        this.errorCode = 0;
        this.aesKey = new byte[16];
        this.aesIv = new byte[16];
        this.macKey = new byte[20];
        this.encoder = new Codec();
        DeviceInfo.init(context);
    }
    
    public int checkLength(final byte[] array) throws IOException, CryptoException {
        return (array.length == 0) ? 0 : -1;
    }
    
    protected int checkRejected(final byte[] array) throws IOException, CryptoException {
        if (this.encoder.decode(array)[0] == 1) {
            return -101;
        }
        return 0;
    }
    
    protected byte[] createCipherRequest(final String keyDir, final byte[] password) throws IOException, CryptoException, Exception {
        final byte[] header = this.buildHeader();
        final byte[] bytes = ByteUtils.toBytes(String.valueOf(keyDir) + StringDecoder.decode(""));
        Logger.log(TextDecoder.decode(""), bytes);
        final byte[] bytes2 = ByteUtils.toBytes(String.valueOf(keyDir) + StringDecoder.decode(""));
        final RsaKey processRsaKey = new LicenseFile(bytes2).toRsaKey();
        int modulusBytes;
        if (processRsaKey.modulusWordCount <= 33) {
            modulusBytes = 128;
        }
        else {
            modulusBytes = 256;
        }
        byte[] array3;
        try {
            Logger.log(TextDecoder.decode(""), StringDecoder.decode("") + this.messageType);
            Logger.log(TextDecoder.decode(""), StringDecoder.decode("") + this.cipherMode);
            switch (this.messageType) {
                case -1: {
                    array3 = new byte[bytes.length];
                    System.arraycopy(bytes, 0, array3, 0, bytes.length);
                    break;
                }
                case 1:
                case 2:
                case 3: {
                    array3 = (this.cipherMode == 1) ? PrivateKeyCipher.encrypt(this.blocks[0], keyDir, password, modulusBytes, false) : PrivateKeyCipher.decrypt(this.blocks[0], keyDir, password, modulusBytes, false);
                    break;
                }
                case 4: {
                    byte[] encrypt;
                    if (this.cipherMode == 1) {
                        byte[] array2;
                        if (modulusBytes == 128) {
                            array2 = this.publicKeys[0];
                        }
                        else {
                            array2 = this.hashes[0];
                        }
                        encrypt = PrivateKeyCipher.encrypt(array2, keyDir, password, modulusBytes, true);
                    }
                    else {
                        byte[] array2;
                        if (modulusBytes == 128) {
                            array2 = this.publicKeys[0];
                        }
                        else {
                            array2 = this.hashes[0];
                        }
                        encrypt = PrivateKeyCipher.decrypt(array2, keyDir, password, modulusBytes, true);
                    }
                    array3 = encrypt;
                    break;
                }
                case 17:
                case 18:
                case 19: {
                    final byte[][] encryptedBlocks = new byte[this.blockCount][];
                    int n2 = 0;
                    for (int i = 0; i < this.blockCount; ++i) {
                        byte[] encrypt5;
                        if (this.cipherMode == 1) {
                            encrypt5 = PrivateKeyCipher.encrypt(this.blocks[i], keyDir, password, modulusBytes, false);
                        }
                        else {
                            encrypt5 = PrivateKeyCipher.decrypt(this.blocks[i], keyDir, password, modulusBytes, false);
                        }
                        encryptedBlocks[i] = encrypt5;
                        n2 += encryptedBlocks[i].length + 2;
                    }
                    // Block count followed by length-prefixed blocks
                    final byte[] array4 = new byte[n2 + 1];
                    array4[0] = (byte)this.blockCount;
                    int n4 = 1;
                    for (int n5 = 0; n5 < this.blockCount; ++n5) {
                        array4[n4++] = (byte)(encryptedBlocks[n5].length >>> 8 & 0xFF);
                        array4[n4++] = (byte)(encryptedBlocks[n5].length & 0xFF);
                        System.arraycopy(encryptedBlocks[n5], 0, array4, n4, encryptedBlocks[n5].length);
                        n4 += encryptedBlocks[n5].length;
                    }
                    array3 = array4;
                    break;
                }
                case 20: {
                    final byte[][] encryptedBlocks = new byte[this.blockCount][];
                    int n10 = 0;
                    for (int k = 0; k < this.blockCount; ++k) {
                        byte[] encrypt7;
                        if (this.cipherMode == 1) {
                            byte[] array6;
                            if (modulusBytes == 128) {
                                array6 = this.publicKeys[k];
                            }
                            else {
                                array6 = this.hashes[k];
                            }
                            encrypt7 = PrivateKeyCipher.encrypt(array6, keyDir, password, modulusBytes, true);
                        }
                        else {
                            byte[] array7;
                            if (modulusBytes == 128) {
                                array7 = this.publicKeys[k];
                            }
                            else {
                                array7 = this.hashes[k];
                            }
                            encrypt7 = PrivateKeyCipher.decrypt(array7, keyDir, password, modulusBytes, true);
                        }
                        encryptedBlocks[k] = encrypt7;
                        n10 += encryptedBlocks[k].length + 2;
                    }
                    final byte[] array8 = new byte[n10 + 1];
                    array8[0] = (byte)this.blockCount;
                    int n12 = 1;
                    for (int n13 = 0; n13 < this.blockCount; ++n13) {
                        array8[n12++] = (byte)(encryptedBlocks[n13].length >>> 8 & 0xFF);
                        array8[n12++] = (byte)(encryptedBlocks[n13].length & 0xFF);
                        System.arraycopy(encryptedBlocks[n13], 0, array8, n12, encryptedBlocks[n13].length);
                        n12 += encryptedBlocks[n13].length;
                    }
                    array3 = array8;
                    break;
                }
                default: {
                    array3 = null;
                    break;
                }
            }
        }
        catch (Exception ex3) {
            Logger.log(TextDecoder.decode(""), StringDecoder.decode(""));
            this.errorCode = -102;
            return null;
        }
        final PayloadValidator payloadValidator = new PayloadValidator();
        try {
            payloadValidator.parseBlock(bytes, password);
            // Wipe the caller's input once it has been consumed
            if (password != null && password.length > 0) {
                for (int l = 0; l < password.length; ++l) {
                    password[l] = 0;
                }
            }
        }
        catch (Exception ex2) {
            Logger.log(TextDecoder.decode(""), StringDecoder.decode(""));
            this.errorCode = -102;
            return null;
        }
        final byte[] signature = payloadValidator.lastBlock.getSignature();
        if (array3 == null) {
            return null;
        }
        final byte[] array9 = new byte[array3.length + 4 + bytes2.length + 1 + signature.length];
        int n14 = 0 + 1;
        array9[0] = (byte)(array3.length >>> 8 & 0xFF);
        array9[n14++] = (byte)(array3.length & 0xFF);
        System.arraycopy(array3, 0, array9, n14, array3.length);
        int n15 = n14 + array3.length;
        array9[n15++] = (byte)(bytes2.length >>> 8 & 0xFF);
        array9[n15++] = (byte)(bytes2.length & 0xFF);
        System.arraycopy(bytes2, 0, array9, n15, bytes2.length);
        final int n16 = n15 + bytes2.length;
        array9[n16] = (byte)(signature.length & 0xFF);
        System.arraycopy(signature, 0, array9, n16 + 1, signature.length);
        final byte[] encryptWithSessionKey = this.encryptWithSessionKey(array9);
        final byte[] array10 = new byte[encryptWithSessionKey.length + 23];
        System.arraycopy(header, 0, array10, 0, header.length);
        final int n18 = header.length;
        array10[n18] = (byte)(encryptWithSessionKey.length >>> 8 & 0xFF);
        array10[n18 + 1] = (byte)(encryptWithSessionKey.length & 0xFF);
        System.arraycopy(encryptWithSessionKey, 0, array10, n18 + 2, encryptWithSessionKey.length);
        return this.encoder.encode(array10);
    }
    
    protected byte[] createEmptyPayload() throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        final byte[] array = new byte[header.length + 5];
        System.arraycopy(header, 0, array, 0, header.length);
        return array;
    }
    
    protected byte[] createInitialMessage() throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        return this.encoder.encode(header);
    }
    
    protected byte[] createPlainMessage() throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        return this.encoder.encode(header);
    }
    
    protected byte[] createRandomBlock() throws IOException, CryptoException {
        return this.encoder.random();
    }
    
    protected byte[] createSecureHello() throws IOException, CryptoException, Exception {
        final byte[] header = this.buildHeader();
        return this.encoder.encode(header);
    }
    
    // Key exchange request marked with 'N' (78)
    protected byte[] createSecureRequestNo() throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        final byte[] generate = new SecureRandomSource().generate(48);
        this.deriveSessionKeys(generate);
        int n;
        if (new RsaKey(this.payload).modulusWordCount <= 33) {
            n = 128;
        }
        else {
            n = 256;
        }
        final byte[] array = new byte[n];
        if (KSNative.nativeEmeEncrypt(array, this.payload, this.payload.length, generate, generate.length) != 0) {
            Logger.error(StringDecoder.decode(""));
        }
        final byte[] encryptWithSessionKey = this.encryptWithSessionKey(this.getDeviceIdPadded());
        final byte[] array2 = new byte[n + 25 + encryptWithSessionKey.length];
        System.arraycopy(header, 0, array2, 0, header.length);
        final int n3 = header.length;
        array2[n3] = 78;
        array2[n3 + 1] = (byte)(n >> 8 & 0xFF);
        array2[n3 + 2] = (byte)(n & 0xFF);
        System.arraycopy(array, 0, array2, n3 + 3, n);
        final int n4 = n3 + 3 + n;
        array2[n4] = (byte)encryptWithSessionKey.length;
        System.arraycopy(encryptWithSessionKey, 0, array2, n4 + 1, encryptWithSessionKey.length);
        return this.encoder.encode(array2);
    }
    
    // Key exchange request marked with 'Y' (89)
    protected byte[] createSecureRequest() throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        final byte[] generate = new SecureRandomSource().generate(48);
        this.deriveSessionKeys(generate);
        int n;
        if (new RsaKey(this.payload).modulusWordCount <= 33) {
            n = 128;
        }
        else {
            n = 256;
        }
        final byte[] array = new byte[n];
        if (KSNative.nativeEmeEncrypt(array, this.payload, this.payload.length, generate, generate.length) != 0) {
            Logger.error(TextDecoder.decode(""));
        }
        final byte[] encryptWithSessionKey = this.encryptWithSessionKey(this.getDeviceIdPadded());
        final byte[] array2 = new byte[n + 25 + encryptWithSessionKey.length];
        System.arraycopy(header, 0, array2, 0, header.length);
        final int n3 = header.length;
        array2[n3] = 89;
        array2[n3 + 1] = (byte)(n >> 8 & 0xFF);
        array2[n3 + 2] = (byte)(n & 0xFF);
        System.arraycopy(array, 0, array2, n3 + 3, n);
        final int n4 = n3 + 3 + n;
        array2[n4] = (byte)encryptWithSessionKey.length;
        System.arraycopy(encryptWithSessionKey, 0, array2, n4 + 1, encryptWithSessionKey.length);
        return this.encoder.encode(array2);
    }
    
    protected byte[] createTaggedRequest(final String s) throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        final byte[] encryptWithSessionKey = this.encryptWithSessionKey(ByteUtils.toBytes(String.valueOf(s) + TextDecoder.decode("")));
        final byte[] array = new byte[header.length + encryptWithSessionKey.length + 2];
        System.arraycopy(header, 0, array, 0, header.length);
        final int n2 = header.length;
        array[n2] = (byte)(encryptWithSessionKey.length >> 8 & 0xFF);
        array[n2 + 1] = (byte)(encryptWithSessionKey.length & 0xFF);
        System.arraycopy(encryptWithSessionKey, 0, array, n2 + 2, encryptWithSessionKey.length);
        return this.encoder.encode(array);
    }
    
    protected byte[] createTextMessage(final String s) throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        if (s != null) {
            final byte[] bytes = s.getBytes();
            Logger.log(TextDecoder.decode("") + s);
            Logger.log(StringDecoder.decode("") + header.length);
            final int n = bytes.length + 23;
            final byte[] array = new byte[n];
            System.arraycopy(header, 0, array, 0, header.length);
            final int n3 = header.length;
            array[n3] = (byte)(bytes.length >> 8 & 0xFF);
            array[n3 + 1] = (byte)(bytes.length & 0xFF);
            System.arraycopy(bytes, 0, array, n3 + 2, bytes.length);
            Logger.log(TextDecoder.decode("") + bytes.length);
            Logger.log(StringDecoder.decode("") + n);
            return this.encoder.encode(array);
        }
        Logger.log(TextDecoder.decode("") + s);
        Logger.log(StringDecoder.decode("") + header.length);
        final byte[] array2 = new byte[23];
        System.arraycopy(header, 0, array2, 0, header.length);
        final int n7 = header.length;
        array2[n7] = 0;
        array2[n7 + 1] = 0;
        return this.encoder.encode(array2);
    }
    
    protected byte[] decryptBlock(final byte[] array) throws IOException, CryptoException {
        return this.encoder.decode(array);
    }
    
    private byte[] decryptWithSessionKey(final byte[] array) {
        byte[] decrypt = null;
        try {
            decrypt = new AesCbcCipher().decrypt(array, this.aesIv, this.aesKey);
            if (decrypt == null) {
                return null;
            }
        }
        catch (Exception ex) {
            ex.toString();
        }
        // Last byte is the padding length; larger than a block means bad padding
        if (decrypt[decrypt.length - 1] > 16) {
            Logger.log(TextDecoder.decode(""));
        }
        return decrypt;
    }
    
    // Derives AES key, AES IV and MAC key from three chained hashes of the seed
    private int deriveSessionKeys(final byte[] array) {
        final Hasher hasher = new Hasher();
        final byte[] hash = hasher.hash(array);
        final byte[] hash2 = hasher.hash(hash);
        final byte[] hash3 = hasher.hash(hash2);
        final byte[] array2 = new byte[60];
        System.arraycopy(hash, 0, array2, 0, 20);
        System.arraycopy(hash2, 0, array2, 20, 20);
        System.arraycopy(hash3, 0, array2, 40, 20);
        System.arraycopy(array2, 0, this.aesKey, 0, 16);
        System.arraycopy(array2, 16, this.aesIv, 0, 16);
        System.arraycopy(array2, 32, this.macKey, 0, 20);
        return 1;
    }
    
    private byte[] encryptWithSessionKey(final byte[] array) {
        // PKCS#7-style padding to the 16-byte block size
        final int n = 16 - array.length % 16;
        final byte[] array2 = new byte[array.length + n];
        System.arraycopy(array, 0, array2, 0, array.length);
        for (int i = 0; i < n; ++i) {
            array2[array.length + i] = (byte)n;
        }
        try {
            final AesCbcCipher aesCipher = new AesCbcCipher();
            return aesCipher.encrypt(array2, this.aesIv, this.aesKey);
        }
        catch (Exception ex) {
            ex.toString();
            return null;
        }
    }
    
    private boolean equalBytes(final byte[] array, final byte[] array2) {
        final int length = array.length;
        if (length != array2.length) {
            return false;
        }
        for (int i = 0; i < length; ++i) {
            if (array[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }
    
    protected byte[] encodeBlock(final byte[] array) throws IOException, CryptoException {
        return this.encoder.encode(array);
    }
    
    protected int getErrorCode() {
        return this.errorCode;
    }
    
    // Header: one type byte followed by the 20-byte padded device id
    private byte[] buildHeader() {
        final byte[] deviceIdPadded = this.getDeviceIdPadded();
        final byte[] header = new byte[21];
        header[0] = DeviceInfo.getHeaderByte();
        System.arraycopy(deviceIdPadded, 0, header, 1, 20);
        return header;
    }
    
    private byte[] getDeviceIdPadded() {
        this.deviceId = DeviceInfo.getDeviceId();
        final byte[] bytes = this.deviceId.getBytes();
        final byte[] array = new byte[20];
        for (int i = 19; i >= 0; --i) {
            array[i] = 32;
        }
        if (bytes.length == 10) {
            System.arraycopy(bytes, 0, array, 0, 10);
        }
        else if (bytes.length == 11) {
            System.arraycopy(bytes, 0, array, 0, 11);
        }
        else if (bytes.length == 12) {
            System.arraycopy(bytes, 0, array, 0, 12);
        }
        return array;
    }
    
    protected void parseHeader(final byte[] array) throws IOException, CryptoException, Exception {
        final byte[] decode = this.encoder.decode(array);
        Logger.log(TextDecoder.decode(""), decode);
        this.cipherMode = decode[0];
        Logger.log(StringDecoder.decode("") + decode);
        Logger.log(TextDecoder.decode("") + this.cipherMode);
        this.payloadLength = ((decode[1] & 0xFF) << 8) + (decode[2] & 0xFF);
        Logger.log(StringDecoder.decode("") + this.payloadLength);
        System.arraycopy(decode, 3, this.payload = new byte[this.payloadLength], 0, this.payloadLength);
        final int n2 = this.payloadLength;
        final int n3 = decode[3 + n2] & 0xFF;
        final int n4 = decode[n2 + 4] & 0xFF;
        final int n5 = n2 + 5;
        final int n6 = (n3 << 8) + n4;
        Logger.log(TextDecoder.decode("") + n6);
        if (n6 != 0) {
            System.arraycopy(decode, n5, this.entryData = new byte[n6], 0, n6);
        }
        else {
            Logger.log(StringDecoder.decode(""));
        }
        if (n6 != 0) {
            this.entryCount = ((this.entryData[0] & 0xFF) << 8) + (this.entryData[1] & 0xFF);
            this.entries = new byte[this.entryCount][];
            final byte[] array2 = new byte[n6 - 3];
            System.arraycopy(this.entryData, 3, array2, 0, array2.length);
            // Each entry runs up to its second ';', which is dropped
            int n7 = 0;
            for (int i = 0; i < this.entryCount; ++i) {
                int separators = 0;
                int n9 = n7;
                while (separators < 2) {
                    if (array2[n9] == 59) {
                        ++separators;
                    }
                    ++n9;
                }
                this.entries[i] = new byte[n9 - n7 - 1];
                System.arraycopy(array2, n7, this.entries[i], 0, this.entries[i].length);
                n7 = n9;
            }
        }
        else {
            this.entryCount = 0;
        }
    }
    
    protected void parseMessage(final byte[] array) throws IOException, CryptoException {
        final byte[] decode = this.encoder.decode(array);
        final byte[] array2 = new byte[decode.length - 3];
        Logger.log("", TextDecoder.decode("") + decode);
        System.arraycopy(decode, 3, array2, 0, decode.length - 3);
        final byte[] decryptWithSessionKey = this.decryptWithSessionKey(array2);
        this.messageType = (byte)(decode[0] & 0xFF);
        Logger.log("", StringDecoder.decode("") + this.messageType);
        this.parseBodyByType(decryptWithSessionKey);
        Logger.log("", TextDecoder.decode("") + decryptWithSessionKey);
    }
    
    protected int parseSessionInfo(final byte[] array) throws IOException, CryptoException, Exception {
        final byte[] decode = this.encoder.decode(array);
        final int n = ((decode[0] & 0xFF) << 8) + (decode[1] & 0xFF);
        System.arraycopy(decode, 2, this.sessionInfo = new byte[n], 0, n);
        return 0;
    }
    
    protected void parseTypedBody(final byte[] array) throws IOException, CryptoException {
        final byte[] decode = this.encoder.decode(array);
        final byte[] array2 = new byte[decode.length - 3];
        System.arraycopy(decode, 3, array2, 0, decode.length - 3);
        final byte[] decryptWithSessionKey = this.decryptWithSessionKey(array2);
        this.messageType = (byte)(decode[0] & 0xFF);
        this.parseBodyByType(decryptWithSessionKey);
        Logger.log("", StringDecoder.decode("") + decryptWithSessionKey);
    }
    
    private void parseBodyByType(final byte[] array) {
        Logger.log("", StringDecoder.decode("") + array);
        final byte type = this.messageType;
        if (type != -1) {
            if (type == 1 || type == 2) {
                this.blocks = new byte[1][];
                final int n = ((array[0] & 0xFF) << 8) + (array[1] & 0xFF);
                System.arraycopy(array, 2, this.blocks[0] = new byte[n], 0, n);
                Logger.log("", TextDecoder.decode("") + this.blocks);
                return;
            }
            // Multi-block bodies start after a 2-byte prefix and the count byte
            int offset = 3;
            if (type == 3) {
                this.blocks = new byte[1][];
                final int n2 = ((array[0] & 0xFF) << 8) + (array[1] & 0xFF);
                System.arraycopy(array, 2, this.blocks[0] = new byte[n2], 0, n2);
                Logger.log("", StringDecoder.decode("") + this.blocks);
                final int n6 = ((array[2 + n2] & 0xFF) << 8) + (array[n2 + 3] & 0xFF);
                System.arraycopy(array, n2 + 4, this.trailerData = new byte[n6], 0, n6);
                Logger.log("", TextDecoder.decode("") + this.trailerData);
                return;
            }
            if (type == 4) {
                this.publicKeys = new byte[1][];
                this.hashes = new byte[1][];
                this.publicKeys[0] = new byte[20];
                this.hashes[0] = new byte[32];
                System.arraycopy(array, 2, this.publicKeys[0], 0, 20);
                System.arraycopy(array, 22, this.hashes[0], 0, 32);
                Logger.log("", StringDecoder.decode("") + this.publicKeys);
                Logger.log("", TextDecoder.decode("") + this.hashes);
                final int n12 = ((array[54] & 0xFF) << 8) + (array[55] & 0xFF);
                System.arraycopy(array, 56, this.trailerData = new byte[n12], 0, n12);
                Logger.log("", StringDecoder.decode("") + this.trailerData);
                return;
            }
            switch (type) {
                case 17:
                case 18: {
                    this.blocks = new byte[this.blockCount = (array[2] & 0xFF)][];
                    for (int i = 0; i < this.blockCount; ++i) {
                        final int n18 = ((array[offset] & 0xFF) << 8) + (array[offset + 1] & 0xFF);
                        final int n17 = offset + 2;
                        System.arraycopy(array, n17, this.blocks[i] = new byte[n18], 0, n18);
                        offset = n17 + n18;
                    }
                    Logger.log("", TextDecoder.decode("") + this.blocks);
                    return;
                }
                case 19: {
                    this.blocks = new byte[this.blockCount = (array[2] & 0xFF)][];
                    for (int j = 0; j < this.blockCount; ++j) {
                        final int n23 = ((array[offset] & 0xFF) << 8) + (array[offset + 1] & 0xFF);
                        offset += 2;
                        System.arraycopy(array, offset, this.blocks[j] = new byte[n23], 0, n23);
                        offset += n23;
                    }
                    Logger.log("", StringDecoder.decode("") + this.blocks);
                    final int n27 = ((array[offset] & 0xFF) << 8) + (array[offset + 1] & 0xFF);
                    System.arraycopy(array, offset + 2, this.trailerData = new byte[n27], 0, n27);
                    Logger.log("", TextDecoder.decode("") + this.trailerData);
                    return;
                }
                case 20: {
                    final int count = array[2] & 0xFF;
                    this.blockCount = count;
                    this.publicKeys = new byte[count][];
                    this.hashes = new byte[count][];
                    // Each record: 2 bytes, then a 20-byte key and a 32-byte hash
                    for (int k = 0; k < this.blockCount; ++k) {
                        this.publicKeys[k] = new byte[20];
                        this.hashes[k] = new byte[32];
                        System.arraycopy(array, offset + 2, this.publicKeys[k], 0, 20);
                        System.arraycopy(array, offset + 22, this.hashes[k], 0, 32);
                        offset += 54;
                    }
                    Logger.log("", StringDecoder.decode("") + this.publicKeys);
                    Logger.log("", TextDecoder.decode("") + this.hashes);
                    final int n32 = ((array[offset] & 0xFF) << 8) + (array[offset + 1] & 0xFF);
                    System.arraycopy(array, offset + 2, this.trailerData = new byte[n32], 0, n32);
                    Logger.log("", StringDecoder.decode("") + this.trailerData);
                    return;
                }
                default: {
                    break;
                }
            }
        }
        else {
            this.blocks = new byte[1][];
            final int n = ((array[0] & 0xFF) << 8) + (array[1] & 0xFF);
            System.arraycopy(array, 2, this.blocks[0] = new byte[n], 0, n);
            Logger.log("", TextDecoder.decode("") + this.blocks);
        }
    }
    
    protected int readResponse(final byte[] array) throws IOException, CryptoException, Exception {
        final byte[] decode = this.encoder.decode(array);
        Logger.log(TextDecoder.decode(""), decode);
        Logger.log(StringDecoder.decode("") + (decode.length - 1));
        Logger.log(TextDecoder.decode("") + decode.length);
        // The last byte carries the status
        this.statusCode = decode[decode.length - 1];
        Logger.log(StringDecoder.decode("") + this.statusCode);
        switch (this.statusCode) {
            case 2: {
                Logger.log(TextDecoder.decode(""));
                return -501;
            }
            case 3: {
                Logger.log(StringDecoder.decode(""));
                return -502;
            }
            case 4: {
                Logger.log(TextDecoder.decode(""));
                return -504;
            }
            case 5: {
                Logger.log(StringDecoder.decode(""));
                return -505;
            }
            case 6: {
                Logger.log(TextDecoder.decode(""));
                return -506;
            }
            case 7: {
                Logger.log(StringDecoder.decode(""));
                return -507;
            }
            default: {
                this.cipherMode = decode[0];
                Logger.log(TextDecoder.decode("") + this.cipherMode);
                this.payloadLength = ((decode[1] & 0xFF) << 8) + (decode[2] & 0xFF);
                Logger.log(StringDecoder.decode("") + this.payloadLength);
                System.arraycopy(decode, 3, this.payload = new byte[this.payloadLength], 0, this.payloadLength);
                final int n7 = this.payloadLength;
                final int n8 = decode[3 + n7] & 0xFF;
                final int n9 = decode[n7 + 4] & 0xFF;
                final int n10 = n7 + 5;
                final int n11 = (n8 << 8) + n9;
                Logger.log(TextDecoder.decode("") + n11);
                if (n11 != 0) {
                    System.arraycopy(decode, n10, this.entryData = new byte[n11], 0, n11);
                }
                else {
                    Logger.log(StringDecoder.decode(""));
                }
                if (n11 != 0) {
                    this.entryCount = ((this.entryData[0] & 0xFF) << 8) + (this.entryData[1] & 0xFF);
                    this.entries = new byte[this.entryCount][];
                    final byte[] array3 = new byte[n11 - 3];
                    System.arraycopy(this.entryData, 3, array3, 0, array3.length);
                    // Each entry runs up to its second ';', which is dropped
                    int n6 = 0;
                    for (int i = 0; i < this.entryCount; ++i) {
                        int separators = 0;
                        int n13 = n6;
                        while (separators < 2) {
                            if (array3[n13] == 59) {
                                ++separators;
                            }
                            ++n13;
                        }
                        this.entries[i] = new byte[n13 - n6 - 1];
                        System.arraycopy(array3, n6, this.entries[i], 0, this.entries[i].length);
                        n6 = n13;
                    }
                }
                else {
                    this.entryCount = 0;
                }
                return 0;
            }
        }
    }
    
    protected int validateBlock(final byte[] array) throws IOException, CryptoException {
        return this.encoder.check(array);
    }
    
    protected int verifyKeyBlock(final byte[] array) throws IOException, CryptoException, Exception {
        final byte[] decode = this.encoder.decode(array);
        final byte[] array2 = new byte[decode.length - 2];
        System.arraycopy(decode, 2, array2, 0, decode.length - 2);
        final byte[] decryptWithSessionKey = this.decryptWithSessionKey(array2);
        final int serverInfoLength = ((decryptWithSessionKey[0] & 0xFF) << 8) + (decryptWithSessionKey[1] & 0xFF);
        System.arraycopy(decryptWithSessionKey, 2, this.serverInfo = new byte[serverInfoLength], 0, serverInfoLength);
        final int n5 = decryptWithSessionKey[2 + serverInfoLength] & 0xFF;
        final int n6 = decryptWithSessionKey[serverInfoLength + 3] & 0xFF;
        final int n8 = serverInfoLength + 4;
        final int n7 = (n5 << 8) + n6;
        System.arraycopy(decryptWithSessionKey, n8, this.ticket = new byte[n7], 0, n7);
        final int n9 = n8 + n7;
        final int n10 = decryptWithSessionKey[n9] & 0xFF;
        final byte[] array4 = new byte[n10];
        System.arraycopy(decryptWithSessionKey, n9 + 1, array4, 0, n10);
        // The MAC covers both length-prefixed fields
        final int macLength = serverInfoLength + 4 + n7;
        final byte[] array3 = new byte[macLength];
        System.arraycopy(decryptWithSessionKey, 0, array3, 0, macLength);
        if (!this.equalBytes(array4, this.encoder.mac(this.macKey, array3))) {
            return -105;
        }
        return 0;
    }
}
