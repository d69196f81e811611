/*
 * Checked exception that carries only a message string and takes no cause.
 */
package com.dalleria.mvaccine.crypto;

/** Opening, reading, writing or closing a channel failed. */
public class ChannelCloseException extends Exception {
    public ChannelCloseException(String message) {
        super(message);
    }
}
