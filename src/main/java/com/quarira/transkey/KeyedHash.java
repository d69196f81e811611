/*
 * Arrays.copyOf trims the 32-byte tag or pads it with zeros: outLen 16 keeps the first 16 bytes,
 * and outLen 40 adds 8 zero bytes. An empty key throws IllegalArgumentException, which the catch
 * does not wrap.
 */
package com.quarira.transkey;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** HMAC-SHA256 of a message under the secure key, cut to the length asked for. */
class KeyedHash {
	static byte[] compute(String msg, byte[] key, int outLen) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return Arrays.copyOf(mac.doFinal(msg.getBytes(StandardCharsets.UTF_8)), outLen);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
