/*
 * AesCbcCipher, BaseRecord and DerCodec throw it carrying only a message text.
 */
package com.dalleria.mvaccine.crypto;

/** A cryptographic operation or the parsing of its data failed. */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
