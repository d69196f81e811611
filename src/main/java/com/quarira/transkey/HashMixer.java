/*
 * len must be at most the 20 bytes of SHA-1 and out at least len long, or arraycopy throws;
 * swapping in0 and in1 changes the result.
 */
package com.quarira.transkey;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Mixes two inputs into one digest: the first len bytes of SHA-1(in0 || in1). */
class HashMixer {
	static void mix(byte[] out, byte[] in0, byte[] in1, int len) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(in0);
			digest.update(in1);
			System.arraycopy(digest.digest(), 0, out, 0, len);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
