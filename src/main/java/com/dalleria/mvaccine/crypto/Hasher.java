/*
 * Wraps one SHA-1 MessageDigest for two uses: hash digests one array in a single call, while
 * update and finish build a digest from several pieces. Both use the same digest and there is no
 * locking, so a hash call between update and finish discards the pieces.
 */
package com.dalleria.mvaccine.crypto;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-1. */
public final class Hasher {
    private final MessageDigest digest;

    public Hasher() {
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The digest of data alone. */
    public byte[] hash(byte[] data) {
        digest.reset();
        return digest.digest(data);
    }

    public void update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    /** Writes the digest of what was updated into out at offset and starts afresh. */
    public void finish(byte[] out, int offset) {
        try {
            // Writes getDigestLength bytes, 20 for SHA-1; out needs that room from offset, or the
            // DigestException becomes IllegalArgumentException.
            digest.digest(out, offset, digest.getDigestLength());
        } catch (DigestException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
