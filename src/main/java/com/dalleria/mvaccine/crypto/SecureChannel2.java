/*
 * Builds and parses the binary messages of a client-side key-exchange protocol. Every outgoing
 * message starts with a 21-byte header, made of a type byte from DeviceInfo and a 20-byte
 * space-padded device id, and is passed through a Codec before sending; every incoming message is
 * decoded by the same Codec first. A typical flow runs readResponse or parseHeader to store the
 * server's key bytes in payload. Then createSecureRequest or createSecureRequestNo derives AES and
 * MAC keys from a fresh 48-byte seed and sends the seed wrapped with that key. Session traffic
 * follows: parseMessage or parseTypedBody decrypt bodies and split them into blocks,
 * createCipherRequest runs those blocks through PrivateKeyCipher, and verifyKeyBlock checks a MAC
 * made with the derived key. State passes between calls only through instance fields, so the
 * session methods depend on key derivation having run earlier on the same instance.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;

import java.io.IOException;

/**
 * Not synchronized: each parse call overwrites fields that later create calls read, so calls on
 * one instance must not interleave across threads.
 */
public class SecureChannel2
{
    private static final String EMPTY_TEXT = "";
    private static final int HASH_SIZE = 32;
    private static final int KEY_SIZE = 20;
    /**
     * IV and key for AesCbcCipher, overwritten in place by deriveSessionKeys and read by
     * encryptWithSessionKey and decryptWithSessionKey.
     */
    private byte[] aesIv;
    private byte[] aesKey;
    /**
     * Set only for the multi-block types 17 to 20; createCipherRequest loops this many times over
     * blocks or over publicKeys and hashes.
     */
    protected int blockCount;
    /**
     * Filled by parseBodyByType for types -1, 1, 2, 3, 17, 18 and 19, then consumed by
     * createCipherRequest.
     */
    protected byte[][] blocks;
    /**
     * Byte 0 of the last header or response; in createCipherRequest the value 1 selects encrypt
     * and any other value selects decrypt.
     */
    protected byte cipherMode;
    private String deviceId;
    private Codec encoder;
    /**
     * Count read from the first two bytes of entryData; 0 when the entry section is empty.
     */
    protected int entryCount;
    private byte[] entryData;
    /**
     * Entries split from entryData on every second ';'; left unchanged when a later parse finds no
     * entries, so only entryCount marks them absent.
     */
    protected byte[][] entries;
    /**
     * Starts at 0 and becomes -102 when createCipherRequest fails; no method in this class sets it
     * back.
     */
    protected int errorCode;
    /**
     * 20-byte key taken from bytes 32 to 51 of the derived material and used only by
     * verifyKeyBlock.
     */
    private byte[] macKey;
    /**
     * Byte 0 of the last encrypted message; parseBodyByType and createCipherRequest both switch on
     * it, so the two must agree on the layout.
     */
    protected byte messageType;
    /**
     * Server key bytes from a header or response; the secure requests parse them as an RsaKey and
     * hand them to nativeEmeEncrypt.
     */
    private byte[] payload;
    private int payloadLength;
    /**
     * Parallel arrays filled for types 4 and 20: each entry in publicKeys is 20 bytes and each
     * entry in hashes is 32 bytes, and createCipherRequest picks one array by modulus size.
     */
    protected byte[][] publicKeys;
    protected byte[][] hashes;
    protected byte[] sessionInfo;
    /**
     * serverInfo and ticket are the two length-prefixed fields that verifyKeyBlock extracts and
     * covers with its MAC check.
     */
    byte[] serverInfo;
    byte[] ticket;
    /**
     * Length-prefixed bytes that follow the blocks or keys in types 3, 4, 19 and 20.
     */
    protected byte[] trailerData;
    private byte statusCode;
    
    /**
     * Only allocates the session key buffers; DeviceInfo is not initialized here, so buildHeader
     * uses whatever DeviceInfo already holds.
     */
    public SecureChannel2() {
        this.errorCode = 0;
        this.aesKey = new byte[16];
        this.aesIv = new byte[16];
        this.macKey = new byte[20];
        this.encoder = new Codec();
    }
    
    /**
     * Same buffers as the no-argument form, plus DeviceInfo.init with the API key and context
     * before any header is built.
     */
    public SecureChannel2(final String apiKey, final Context context) {
        this.errorCode = 0;
        this.aesKey = new byte[16];
        this.aesIv = new byte[16];
        this.macKey = new byte[20];
        this.encoder = new Codec();
        DeviceInfo.init(apiKey, context);
    }
    
    /**
     * Same as the API-key form, but initializes DeviceInfo from the context alone.
     */
    public SecureChannel2(final Context context) {
        this.errorCode = 0;
        this.aesKey = new byte[16];
        this.aesIv = new byte[16];
        this.macKey = new byte[20];
        this.encoder = new Codec();
        DeviceInfo.init(context);
    }
    
    /**
     * Returns 0 for an empty message and -1 otherwise; the contents are never inspected.
     */
    public int checkLength(final byte[] message) throws IOException, CryptoException {
        return (message.length == 0) ? 0 : -1;
    }
    
    /**
     * Returns -101 when the decoded first byte is 1 and 0 otherwise; an empty decode result would
     * throw an index exception here.
     */
    protected int checkRejected(final byte[] message) throws IOException, CryptoException {
        if (this.encoder.decode(message)[0] == 1) {
            return -101;
        }
        return 0;
    }
    
    /**
     * Runs the blocks from the last parsed body through PrivateKeyCipher, wraps the result with
     * key-directory bytes and a validator signature, then session-encrypts it. It requires
     * parseMessage or parseTypedBody to have set messageType and the block fields, and the session
     * keys to have been derived. The output is header, 2-byte length, then ciphertext. Any cipher
     * or validator failure sets errorCode to -102 and returns null. The password array is zeroed
     * only after a successful parseBlock.
     */
    protected byte[] createCipherRequest(final String keyDir, final byte[] password) throws IOException, CryptoException, Exception {
        final byte[] header = this.buildHeader();
        // bytes is logged and later passed to PayloadValidator; bytes2 is parsed as the key file
        // and also copied into the wrapped message.
        final byte[] bytes = ByteUtils.toBytes(String.valueOf(keyDir) + StringDecoder.decode(""));
        Logger.log(TextDecoder.decode(""), bytes);
        final byte[] bytes2 = ByteUtils.toBytes(String.valueOf(keyDir) + StringDecoder.decode(""));
        final RsaKey processRsaKey = new LicenseFile(bytes2).toRsaKey();
        int modulusBytes;
        // Chooses the RSA output size: 128 bytes for a modulus of at most 33 words, 256 bytes
        // otherwise; later branches also use it to pick key data.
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
            // Each case below mirrors a layout that parseBodyByType fills, so a new message type
            // must be added in both places.
            switch (this.messageType) {
                case -1: {
                    // Type -1 sends the key-directory bytes themselves instead of any cipher
                    // output.
                    array3 = new byte[bytes.length];
                    System.arraycopy(bytes, 0, array3, 0, bytes.length);
                    break;
                }
                case 1:
                case 2:
                case 3: {
                    // Types 1 to 3 process only blocks[0]; the trailer stored for type 3 is not
                    // sent back.
                    array3 = (this.cipherMode == 1) ? PrivateKeyCipher.encrypt(this.blocks[0], keyDir, password, modulusBytes, false) : PrivateKeyCipher.decrypt(this.blocks[0], keyDir, password, modulusBytes, false);
                    break;
                }
                case 4: {
                    byte[] encrypt;
                    if (this.cipherMode == 1) {
                        byte[] array2;
                        // With a 128-byte modulus the 20-byte key is processed; with 256 bytes the
                        // 32-byte hash is processed instead.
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
                    // Each block is processed separately, and n2 adds its length plus 2 for its
                    // length prefix.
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
                        // Example: two outputs of 128 bytes give n2 = 260, so the assembled array
                        // is 261 bytes including the count byte.
                        n2 += encryptedBlocks[i].length + 2;
                    }
                    // Block count followed by length-prefixed blocks
                    final byte[] array4 = new byte[n2 + 1];
                    // The cast keeps only the low 8 bits, so a count above 255 would not survive
                    // the round trip.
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
                    // Same assembly as types 17 to 19, but each record's key or hash is chosen by
                    // modulus size, as in type 4.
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
                    // An unknown type leaves array3 null; the validator still runs and zeroes the
                    // password before null is returned.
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
            // Runs even though cipher processing has already finished; a failure here discards
            // that output and returns null.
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
        // The signature comes from the last block the validator parsed and is copied into the
        // message after the key bytes.
        final byte[] signature = payloadValidator.lastBlock.getSignature();
        if (array3 == null) {
            return null;
        }
        // Layout: 2-byte length and cipher output, 2-byte length and key bytes, 1-byte length and
        // signature. For example, 130 + 4 + 10 + 1 + 20 gives 165 bytes.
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
        // Only the low 8 bits of the signature length are written, so signatures longer than 255
        // bytes would be mislabelled.
        array9[n16] = (byte)(signature.length & 0xFF);
        System.arraycopy(signature, 0, array9, n16 + 1, signature.length);
        final byte[] encryptWithSessionKey = this.encryptWithSessionKey(array9);
        // 23 is the 21-byte header plus a 2-byte ciphertext length; for example, 48 bytes of
        // ciphertext give 71 bytes.
        final byte[] array10 = new byte[encryptWithSessionKey.length + 23];
        System.arraycopy(header, 0, array10, 0, header.length);
        final int n18 = header.length;
        array10[n18] = (byte)(encryptWithSessionKey.length >>> 8 & 0xFF);
        array10[n18 + 1] = (byte)(encryptWithSessionKey.length & 0xFF);
        System.arraycopy(encryptWithSessionKey, 0, array10, n18 + 2, encryptWithSessionKey.length);
        return this.encoder.encode(array10);
    }
    
    /**
     * Returns 26 bytes, the header followed by five zero bytes; unlike the other builders, the
     * result does not go through the encoder.
     */
    protected byte[] createEmptyPayload() throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        final byte[] array = new byte[header.length + 5];
        System.arraycopy(header, 0, array, 0, header.length);
        return array;
    }
    
    protected byte[] createInitialMessage() throws IOException, CryptoException {
        // createInitialMessage, createPlainMessage and createSecureHello all encode the bare
        // header and so produce the same message.
        final byte[] header = this.buildHeader();
        return this.encoder.encode(header);
    }
    
    protected byte[] createPlainMessage() throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        return this.encoder.encode(header);
    }
    
    protected byte[] createRandomBlock() throws IOException, CryptoException {
        // The bytes come entirely from the Codec; no instance state is read or changed.
        return this.encoder.random();
    }
    
    protected byte[] createSecureHello() throws IOException, CryptoException, Exception {
        final byte[] header = this.buildHeader();
        return this.encoder.encode(header);
    }
    
    // Key exchange request marked with 'N' (78)
    protected byte[] createSecureRequestNo() throws IOException, CryptoException {
        // Each call draws a new seed and replaces the session keys, so data encrypted under
        // earlier keys can no longer be decrypted by this instance.
        final byte[] header = this.buildHeader();
        final byte[] seed = new SecureRandomSource().generate(48);
        // Must precede the encryptWithSessionKey call below, which uses the keys derived from this
        // seed.
        this.deriveSessionKeys(seed);
        int modulusBytes;
        if (new RsaKey(this.payload).modulusWordCount <= 33) {
            modulusBytes = 128;
        }
        else {
            modulusBytes = 256;
        }
        final byte[] encryptedSeed = new byte[modulusBytes];
        // The seed is wrapped with the server key from payload into a buffer of modulus size; a
        // nonzero result is only logged, and the message is still built from the buffer.
        if (KSNative.nativeEmeEncrypt(encryptedSeed, this.payload, this.payload.length, seed, seed.length) != 0) {
            Logger.error(StringDecoder.decode(""));
        }
        // The 20-byte padded device id is padded to 32 bytes before encryption.
        final byte[] encryptedDeviceId = this.encryptWithSessionKey(this.getDeviceIdPadded());
        // Size is the 21-byte header, one marker byte, a 2-byte length, the wrapped seed, one
        // length byte and the encrypted id. For example, 128 + 25 + 32 = 185.
        final byte[] message = new byte[modulusBytes + 25 + encryptedDeviceId.length];
        System.arraycopy(header, 0, message, 0, header.length);
        final int offset = header.length;
        message[offset] = 78;
        message[offset + 1] = (byte)(modulusBytes >> 8 & 0xFF);
        message[offset + 2] = (byte)(modulusBytes & 0xFF);
        System.arraycopy(encryptedSeed, 0, message, offset + 3, modulusBytes);
        final int deviceIdOffset = offset + 3 + modulusBytes;
        // The encrypted id length is sent as a single byte.
        message[deviceIdOffset] = (byte)encryptedDeviceId.length;
        System.arraycopy(encryptedDeviceId, 0, message, deviceIdOffset + 1, encryptedDeviceId.length);
        return this.encoder.encode(message);
    }
    
    // Key exchange request marked with 'Y' (89)
    protected byte[] createSecureRequest() throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        final byte[] seed = new SecureRandomSource().generate(48);
        this.deriveSessionKeys(seed);
        int modulusBytes;
        if (new RsaKey(this.payload).modulusWordCount <= 33) {
            modulusBytes = 128;
        }
        else {
            modulusBytes = 256;
        }
        final byte[] encryptedSeed = new byte[modulusBytes];
        if (KSNative.nativeEmeEncrypt(encryptedSeed, this.payload, this.payload.length, seed, seed.length) != 0) {
            Logger.error(TextDecoder.decode(""));
        }
        final byte[] encryptedDeviceId = this.encryptWithSessionKey(this.getDeviceIdPadded());
        final byte[] message = new byte[modulusBytes + 25 + encryptedDeviceId.length];
        System.arraycopy(header, 0, message, 0, header.length);
        final int offset = header.length;
        message[offset] = 89;
        message[offset + 1] = (byte)(modulusBytes >> 8 & 0xFF);
        message[offset + 2] = (byte)(modulusBytes & 0xFF);
        System.arraycopy(encryptedSeed, 0, message, offset + 3, modulusBytes);
        final int deviceIdOffset = offset + 3 + modulusBytes;
        message[deviceIdOffset] = (byte)encryptedDeviceId.length;
        System.arraycopy(encryptedDeviceId, 0, message, deviceIdOffset + 1, encryptedDeviceId.length);
        return this.encoder.encode(message);
    }
    
    /**
     * The text has a decoded suffix appended, is session-encrypted, and is sent as header, 2-byte
     * ciphertext length, then ciphertext, so keys must already be derived.
     */
    protected byte[] createTaggedRequest(final String text) throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        final byte[] encrypted = this.encryptWithSessionKey(ByteUtils.toBytes(String.valueOf(text) + TextDecoder.decode("")));
        final byte[] message = new byte[header.length + encrypted.length + 2];
        System.arraycopy(header, 0, message, 0, header.length);
        final int offset = header.length;
        message[offset] = (byte)(encrypted.length >> 8 & 0xFF);
        message[offset + 1] = (byte)(encrypted.length & 0xFF);
        System.arraycopy(encrypted, 0, message, offset + 2, encrypted.length);
        return this.encoder.encode(message);
    }
    
    /**
     * Sends the text unencrypted as header, 2-byte length, then bytes; a null text still yields a
     * valid message with length 0.
     */
    protected byte[] createTextMessage(final String text) throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        if (text != null) {
            // getBytes uses the platform default charset, so the byte count can differ from the
            // character count.
            final byte[] bytes = text.getBytes();
            Logger.log(TextDecoder.decode("") + text);
            Logger.log(StringDecoder.decode("") + header.length);
            // 23 covers the 21-byte header and the 2-byte length; for example, "abc" gives 26
            // bytes.
            final int messageLength = bytes.length + 23;
            final byte[] message = new byte[messageLength];
            System.arraycopy(header, 0, message, 0, header.length);
            final int offset = header.length;
            message[offset] = (byte)(bytes.length >> 8 & 0xFF);
            message[offset + 1] = (byte)(bytes.length & 0xFF);
            System.arraycopy(bytes, 0, message, offset + 2, bytes.length);
            Logger.log(TextDecoder.decode("") + bytes.length);
            Logger.log(StringDecoder.decode("") + messageLength);
            return this.encoder.encode(message);
        }
        Logger.log(TextDecoder.decode("") + text);
        Logger.log(StringDecoder.decode("") + header.length);
        // For null input the two length bytes are written as zero, so the receiver sees an empty
        // string.
        final byte[] message = new byte[23];
        System.arraycopy(header, 0, message, 0, header.length);
        final int offset = header.length;
        message[offset] = 0;
        message[offset + 1] = 0;
        return this.encoder.encode(message);
    }
    
    /**
     * Only runs the Codec's decode; no session key is used.
     */
    protected byte[] decryptBlock(final byte[] message) throws IOException, CryptoException {
        return this.encoder.decode(message);
    }
    
    /**
     * Returns null when the cipher returns null. The result keeps its padding, so callers rely on
     * the length prefixes inside it to find the fields.
     */
    private byte[] decryptWithSessionKey(final byte[] cipherText) {
        byte[] plainText = null;
        try {
            plainText = new AesCbcCipher().decrypt(cipherText, this.aesIv, this.aesKey);
            if (plainText == null) {
                return null;
            }
        }
        catch (Exception ex) {
            ex.toString();
        }
        // Last byte is the padding length; larger than a block means bad padding
        if (plainText[plainText.length - 1] > 16) {
            Logger.log(TextDecoder.decode(""));
        }
        return plainText;
    }
    
    // Derives AES key, AES IV and MAC key from three chained hashes of the seed
    private int deriveSessionKeys(final byte[] seed) {
        // Each hash is taken of the previous one, so the whole key set depends only on the seed.
        final Hasher hasher = new Hasher();
        final byte[] hash = hasher.hash(seed);
        final byte[] hash2 = hasher.hash(hash);
        final byte[] hash3 = hasher.hash(hash2);
        // The first 20 bytes of each hash are packed into 60 bytes: the AES key takes bytes 0 to
        // 15, the IV takes 16 to 31, and the MAC key takes 32 to 51.
        final byte[] keyMaterial = new byte[60];
        System.arraycopy(hash, 0, keyMaterial, 0, 20);
        System.arraycopy(hash2, 0, keyMaterial, 20, 20);
        System.arraycopy(hash3, 0, keyMaterial, 40, 20);
        System.arraycopy(keyMaterial, 0, this.aesKey, 0, 16);
        System.arraycopy(keyMaterial, 16, this.aesIv, 0, 16);
        System.arraycopy(keyMaterial, 32, this.macKey, 0, 20);
        // Always returns 1; no caller here reads the result.
        return 1;
    }
    
    private byte[] encryptWithSessionKey(final byte[] plainText) {
        // PKCS#7-style padding to the 16-byte block size
        final int padLength = 16 - plainText.length % 16;
        final byte[] padded = new byte[plainText.length + padLength];
        System.arraycopy(plainText, 0, padded, 0, plainText.length);
        for (int i = 0; i < padLength; ++i) {
            padded[plainText.length + i] = (byte)padLength;
        }
        try {
            final AesCbcCipher aesCipher = new AesCbcCipher();
            return aesCipher.encrypt(padded, this.aesIv, this.aesKey);
        }
        catch (Exception ex) {
            ex.toString();
            return null;
        }
    }
    
    /**
     * Returns false on a length mismatch or at the first differing byte; two empty arrays compare
     * equal.
     */
    private boolean equalBytes(final byte[] a, final byte[] b) {
        final int length = a.length;
        if (length != b.length) {
            return false;
        }
        for (int i = 0; i < length; ++i) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }
    
    protected byte[] encodeBlock(final byte[] message) throws IOException, CryptoException {
        // Plain pass-through to the Codec, used for callers that built their own message bytes.
        return this.encoder.encode(message);
    }
    
    protected int getErrorCode() {
        return this.errorCode;
    }
    
    // Header: one type byte followed by the 20-byte padded device id
    private byte[] buildHeader() {
        // Reads the device id again on every call, so a change in DeviceInfo shows up in the next
        // header.
        final byte[] deviceIdPadded = this.getDeviceIdPadded();
        final byte[] header = new byte[21];
        // The type byte comes from DeviceInfo, not from any field of this class.
        header[0] = DeviceInfo.getHeaderByte();
        System.arraycopy(deviceIdPadded, 0, header, 1, 20);
        return header;
    }
    
    private byte[] getDeviceIdPadded() {
        // Also stores the id in deviceId as a side effect.
        this.deviceId = DeviceInfo.getDeviceId();
        final byte[] bytes = this.deviceId.getBytes();
        final byte[] padded = new byte[20];
        // 32 is the ASCII space, so any unused tail is space-filled.
        for (int i = 19; i >= 0; --i) {
            padded[i] = 32;
        }
        // Only ids of 10, 11 or 12 bytes are copied; any other length leaves the field as 20
        // spaces.
        if (bytes.length == 10) {
            System.arraycopy(bytes, 0, padded, 0, 10);
        }
        else if (bytes.length == 11) {
            System.arraycopy(bytes, 0, padded, 0, 11);
        }
        else if (bytes.length == 12) {
            System.arraycopy(bytes, 0, padded, 0, 12);
        }
        return padded;
    }
    
    /**
     * Layout: cipherMode byte, 2-byte big-endian payload length, payload, 2-byte entry length,
     * then entry data. Missing bytes throw index exceptions rather than returning an error code.
     */
    protected void parseHeader(final byte[] message) throws IOException, CryptoException, Exception {
        final byte[] decode = this.encoder.decode(message);
        Logger.log(TextDecoder.decode(""), decode);
        this.cipherMode = decode[0];
        Logger.log(StringDecoder.decode("") + decode);
        Logger.log(TextDecoder.decode("") + this.cipherMode);
        // Big-endian; for example, bytes 0x01 0x00 give a payload of 256 bytes.
        this.payloadLength = ((decode[1] & 0xFF) << 8) + (decode[2] & 0xFF);
        Logger.log(StringDecoder.decode("") + this.payloadLength);
        System.arraycopy(decode, 3, this.payload = new byte[this.payloadLength], 0, this.payloadLength);
        final int payloadSize = this.payloadLength;
        // The entry length sits right after the payload, at offsets 3 + payload and 4 + payload.
        final int entryLengthHigh = decode[3 + payloadSize] & 0xFF;
        final int entryLengthLow = decode[payloadSize + 4] & 0xFF;
        final int entryOffset = payloadSize + 5;
        final int entryLength = (entryLengthHigh << 8) + entryLengthLow;
        Logger.log(TextDecoder.decode("") + entryLength);
        if (entryLength != 0) {
            System.arraycopy(decode, entryOffset, this.entryData = new byte[entryLength], 0, entryLength);
        }
        else {
            Logger.log(StringDecoder.decode(""));
        }
        if (entryLength != 0) {
            // The first two bytes of the entry data hold the count; the third byte is skipped by
            // the copy below.
            this.entryCount = ((this.entryData[0] & 0xFF) << 8) + (this.entryData[1] & 0xFF);
            this.entries = new byte[this.entryCount][];
            final byte[] entryList = new byte[entryLength - 3];
            System.arraycopy(this.entryData, 3, entryList, 0, entryList.length);
            // Each entry runs up to its second ';', which is dropped
            int entryStart = 0;
            for (int i = 0; i < this.entryCount; ++i) {
                int separators = 0;
                int entryEnd = entryStart;
                // Example: "a;b;c;d;" with a count of 2 gives the entries "a;b" and "c;d". The
                // scan stops just past the second ';', and the length drops it. Fewer separators
                // than the count promises would run past the array.
                while (separators < 2) {
                    if (entryList[entryEnd] == 59) {
                        ++separators;
                    }
                    ++entryEnd;
                }
                this.entries[i] = new byte[entryEnd - entryStart - 1];
                System.arraycopy(entryList, entryStart, this.entries[i], 0, this.entries[i].length);
                entryStart = entryEnd;
            }
        }
        else {
            // entries is not cleared here and still holds any earlier parse.
            this.entryCount = 0;
        }
    }
    
    /**
     * The first three decoded bytes stay in the clear, and byte 0 is the message type. Everything
     * after them is decrypted with the session keys and split by parseBodyByType.
     */
    protected void parseMessage(final byte[] message) throws IOException, CryptoException {
        final byte[] decode = this.encoder.decode(message);
        final byte[] body = new byte[decode.length - 3];
        Logger.log("", TextDecoder.decode("") + decode);
        System.arraycopy(decode, 3, body, 0, decode.length - 3);
        final byte[] plainBody = this.decryptWithSessionKey(body);
        // The type is read before splitting because parseBodyByType switches on the field, not on
        // a parameter.
        this.messageType = (byte)(decode[0] & 0xFF);
        Logger.log("", StringDecoder.decode("") + this.messageType);
        this.parseBodyByType(plainBody);
        Logger.log("", TextDecoder.decode("") + plainBody);
    }
    
    /**
     * Takes a 2-byte big-endian length and that many bytes; it returns 0 whenever it does not
     * throw.
     */
    protected int parseSessionInfo(final byte[] message) throws IOException, CryptoException, Exception {
        final byte[] decode = this.encoder.decode(message);
        final int length = ((decode[0] & 0xFF) << 8) + (decode[1] & 0xFF);
        System.arraycopy(decode, 2, this.sessionInfo = new byte[length], 0, length);
        return 0;
    }
    
    /**
     * Same decoding and split as parseMessage; only the logging differs.
     */
    protected void parseTypedBody(final byte[] message) throws IOException, CryptoException {
        final byte[] decode = this.encoder.decode(message);
        final byte[] body = new byte[decode.length - 3];
        System.arraycopy(decode, 3, body, 0, decode.length - 3);
        final byte[] plainBody = this.decryptWithSessionKey(body);
        this.messageType = (byte)(decode[0] & 0xFF);
        this.parseBodyByType(plainBody);
        Logger.log("", StringDecoder.decode("") + plainBody);
    }
    
    /**
     * Splits a decrypted body into fields based on messageType. All lengths are big-endian 2-byte
     * values, and short bodies throw index exceptions.
     */
    private void parseBodyByType(final byte[] body) {
        Logger.log("", StringDecoder.decode("") + body);
        final byte type = this.messageType;
        if (type != -1) {
            if (type == 1 || type == 2) {
                // Types 1 and 2 carry a single length-prefixed block starting at offset 0.
                this.blocks = new byte[1][];
                final int length = ((body[0] & 0xFF) << 8) + (body[1] & 0xFF);
                System.arraycopy(body, 2, this.blocks[0] = new byte[length], 0, length);
                Logger.log("", TextDecoder.decode("") + this.blocks);
                return;
            }
            // Multi-block bodies start after a 2-byte prefix and the count byte
            int offset = 3;
            // Type 3 is a single block followed by a length-prefixed trailer; for example, a
            // 100-byte block puts the trailer length at bytes 102 and 103.
            if (type == 3) {
                this.blocks = new byte[1][];
                final int blockLength = ((body[0] & 0xFF) << 8) + (body[1] & 0xFF);
                System.arraycopy(body, 2, this.blocks[0] = new byte[blockLength], 0, blockLength);
                Logger.log("", StringDecoder.decode("") + this.blocks);
                final int trailerLength = ((body[2 + blockLength] & 0xFF) << 8) + (body[blockLength + 3] & 0xFF);
                System.arraycopy(body, blockLength + 4, this.trailerData = new byte[trailerLength], 0, trailerLength);
                Logger.log("", TextDecoder.decode("") + this.trailerData);
                return;
            }
            // Type 4 uses fixed offsets: two skipped bytes, a 20-byte key at 2, a 32-byte hash at
            // 22, and the trailer length at 54 and 55.
            if (type == 4) {
                this.publicKeys = new byte[1][];
                this.hashes = new byte[1][];
                this.publicKeys[0] = new byte[20];
                this.hashes[0] = new byte[32];
                System.arraycopy(body, 2, this.publicKeys[0], 0, 20);
                System.arraycopy(body, 22, this.hashes[0], 0, 32);
                Logger.log("", StringDecoder.decode("") + this.publicKeys);
                Logger.log("", TextDecoder.decode("") + this.hashes);
                final int trailerLength = ((body[54] & 0xFF) << 8) + (body[55] & 0xFF);
                System.arraycopy(body, 56, this.trailerData = new byte[trailerLength], 0, trailerLength);
                Logger.log("", StringDecoder.decode("") + this.trailerData);
                return;
            }
            switch (type) {
                case 17:
                case 18: {
                    // The count is body[2], and bytes 0 and 1 are skipped. Each block is a 2-byte
                    // length plus data, starting at offset 3.
                    this.blocks = new byte[this.blockCount = (body[2] & 0xFF)][];
                    for (int i = 0; i < this.blockCount; ++i) {
                        final int blockLength = ((body[offset] & 0xFF) << 8) + (body[offset + 1] & 0xFF);
                        final int blockStart = offset + 2;
                        System.arraycopy(body, blockStart, this.blocks[i] = new byte[blockLength], 0, blockLength);
                        offset = blockStart + blockLength;
                    }
                    Logger.log("", TextDecoder.decode("") + this.blocks);
                    return;
                }
                case 19: {
                    // Same blocks as types 17 and 18; the trailer length follows the last block.
                    this.blocks = new byte[this.blockCount = (body[2] & 0xFF)][];
                    for (int j = 0; j < this.blockCount; ++j) {
                        final int blockLength = ((body[offset] & 0xFF) << 8) + (body[offset + 1] & 0xFF);
                        offset += 2;
                        System.arraycopy(body, offset, this.blocks[j] = new byte[blockLength], 0, blockLength);
                        offset += blockLength;
                    }
                    Logger.log("", StringDecoder.decode("") + this.blocks);
                    final int trailerLength = ((body[offset] & 0xFF) << 8) + (body[offset + 1] & 0xFF);
                    System.arraycopy(body, offset + 2, this.trailerData = new byte[trailerLength], 0, trailerLength);
                    Logger.log("", TextDecoder.decode("") + this.trailerData);
                    return;
                }
                case 20: {
                    // Example with a count of 2: records start at 3 and 57, the keys sit at 5 and
                    // 59, and the trailer length is at 111.
                    final int count = body[2] & 0xFF;
                    this.blockCount = count;
                    this.publicKeys = new byte[count][];
                    this.hashes = new byte[count][];
                    // Each record: 2 bytes, then a 20-byte key and a 32-byte hash
                    for (int k = 0; k < this.blockCount; ++k) {
                        this.publicKeys[k] = new byte[20];
                        this.hashes[k] = new byte[32];
                        System.arraycopy(body, offset + 2, this.publicKeys[k], 0, 20);
                        System.arraycopy(body, offset + 22, this.hashes[k], 0, 32);
                        // 54 is the record size: 2 skipped bytes, the 20-byte key and the 32-byte
                        // hash.
                        offset += 54;
                    }
                    Logger.log("", StringDecoder.decode("") + this.publicKeys);
                    Logger.log("", TextDecoder.decode("") + this.hashes);
                    final int trailerLength = ((body[offset] & 0xFF) << 8) + (body[offset + 1] & 0xFF);
                    System.arraycopy(body, offset + 2, this.trailerData = new byte[trailerLength], 0, trailerLength);
                    Logger.log("", StringDecoder.decode("") + this.trailerData);
                    return;
                }
                // Other types set no fields, so createCipherRequest would then see values from an
                // earlier message.
                default: {
                    break;
                }
            }
        }
        else {
            // Type -1 has the same single-block layout as types 1 and 2.
            this.blocks = new byte[1][];
            final int length = ((body[0] & 0xFF) << 8) + (body[1] & 0xFF);
            System.arraycopy(body, 2, this.blocks[0] = new byte[length], 0, length);
            Logger.log("", TextDecoder.decode("") + this.blocks);
        }
    }
    
    /**
     * The last decoded byte is a status. Values 2 to 7 map to error codes without parsing
     * anything; any other value parses the same layout as parseHeader and returns 0.
     */
    protected int readResponse(final byte[] message) throws IOException, CryptoException, Exception {
        final byte[] decode = this.encoder.decode(message);
        Logger.log(TextDecoder.decode(""), decode);
        Logger.log(StringDecoder.decode("") + (decode.length - 1));
        Logger.log(TextDecoder.decode("") + decode.length);
        // The last byte carries the status
        this.statusCode = decode[decode.length - 1];
        Logger.log(StringDecoder.decode("") + this.statusCode);
        // The mapping is 2 to -501, 3 to -502, 4 to -504, 5 to -505, 6 to -506 and 7 to -507.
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
                // Reached for any other status, including 0 and 1; this fills payload and the
                // entry fields exactly as parseHeader does.
                this.cipherMode = decode[0];
                Logger.log(TextDecoder.decode("") + this.cipherMode);
                this.payloadLength = ((decode[1] & 0xFF) << 8) + (decode[2] & 0xFF);
                Logger.log(StringDecoder.decode("") + this.payloadLength);
                System.arraycopy(decode, 3, this.payload = new byte[this.payloadLength], 0, this.payloadLength);
                final int payloadSize = this.payloadLength;
                final int entryLengthHigh = decode[3 + payloadSize] & 0xFF;
                final int entryLengthLow = decode[payloadSize + 4] & 0xFF;
                final int entryOffset = payloadSize + 5;
                final int entryLength = (entryLengthHigh << 8) + entryLengthLow;
                Logger.log(TextDecoder.decode("") + entryLength);
                if (entryLength != 0) {
                    System.arraycopy(decode, entryOffset, this.entryData = new byte[entryLength], 0, entryLength);
                }
                else {
                    Logger.log(StringDecoder.decode(""));
                }
                // The same entry split as parseHeader: a count in two bytes, one skipped byte,
                // then entries ending at every second ';'.
                if (entryLength != 0) {
                    this.entryCount = ((this.entryData[0] & 0xFF) << 8) + (this.entryData[1] & 0xFF);
                    this.entries = new byte[this.entryCount][];
                    final byte[] entryList = new byte[entryLength - 3];
                    System.arraycopy(this.entryData, 3, entryList, 0, entryList.length);
                    // Each entry runs up to its second ';', which is dropped
                    int entryStart = 0;
                    for (int i = 0; i < this.entryCount; ++i) {
                        int separators = 0;
                        int entryEnd = entryStart;
                        while (separators < 2) {
                            if (entryList[entryEnd] == 59) {
                                ++separators;
                            }
                            ++entryEnd;
                        }
                        this.entries[i] = new byte[entryEnd - entryStart - 1];
                        System.arraycopy(entryList, entryStart, this.entries[i], 0, this.entries[i].length);
                        entryStart = entryEnd;
                    }
                }
                else {
                    this.entryCount = 0;
                }
                return 0;
            }
        }
    }
    
    protected int validateBlock(final byte[] message) throws IOException, CryptoException {
        // Returns the Codec's check result unchanged; this class adds no checks of its own.
        return this.encoder.check(message);
    }
    
    /**
     * The first two decoded bytes are skipped and the rest is session-decrypted. It holds
     * serverInfo and ticket, each length-prefixed, then a 1-byte MAC length and the MAC. It
     * returns -105 on a MAC mismatch and 0 otherwise.
     */
    protected int verifyKeyBlock(final byte[] message) throws IOException, CryptoException, Exception {
        final byte[] decode = this.encoder.decode(message);
        final byte[] body = new byte[decode.length - 2];
        System.arraycopy(decode, 2, body, 0, decode.length - 2);
        final byte[] plainBody = this.decryptWithSessionKey(body);
        // serverInfo starts at offset 2, and its length tells where the ticket length lies.
        final int serverInfoLength = ((plainBody[0] & 0xFF) << 8) + (plainBody[1] & 0xFF);
        System.arraycopy(plainBody, 2, this.serverInfo = new byte[serverInfoLength], 0, serverInfoLength);
        final int ticketLengthHigh = plainBody[2 + serverInfoLength] & 0xFF;
        final int ticketLengthLow = plainBody[serverInfoLength + 3] & 0xFF;
        final int ticketOffset = serverInfoLength + 4;
        final int ticketLength = (ticketLengthHigh << 8) + ticketLengthLow;
        System.arraycopy(plainBody, ticketOffset, this.ticket = new byte[ticketLength], 0, ticketLength);
        final int macOffset = ticketOffset + ticketLength;
        // The MAC length is one byte, so at most 255 MAC bytes are read.
        final int macSize = plainBody[macOffset] & 0xFF;
        final byte[] receivedMac = new byte[macSize];
        System.arraycopy(plainBody, macOffset + 1, receivedMac, 0, macSize);
        // The MAC covers both length-prefixed fields
        final int macLength = serverInfoLength + 4 + ticketLength;
        // Example: 10 bytes of server info and a 6-byte ticket give 2 + 10 + 2 + 6 = 20 bytes,
        // read from offset 0.
        final byte[] macInput = new byte[macLength];
        System.arraycopy(plainBody, 0, macInput, 0, macLength);
        // Uses macKey from deriveSessionKeys, so this check passes only after the same seed that
        // the server received has been used for derivation.
        if (!this.equalBytes(receivedMac, this.encoder.mac(this.macKey, macInput))) {
            return -105;
        }
        return 0;
    }
}
