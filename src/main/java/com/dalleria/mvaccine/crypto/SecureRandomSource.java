/*
 * Hands out fresh random bytes from one SecureRandom per instance; length 0 gives an empty array.
 */
package com.dalleria.mvaccine.crypto;

import java.security.SecureRandom;

public final class SecureRandomSource {
    private final SecureRandom random = new SecureRandom();

    public byte[] generate(int length) {
        byte[] out = new byte[length];
        random.nextBytes(out);
        return out;
    }
}
