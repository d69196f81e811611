/*
 * Checks TransKeyCipher from both ends of the keypad. Blocks built the way a typed key is built
 * must decrypt to the typed characters under both SEED and ARIA. encryptData must pick its block
 * cipher by name. getDecryptCipherData must refuse null, malformed hex, and blocks whose codes
 * name no key. Each typed key is one 16-byte block: pad type plus one, key code plus one, then 14
 * random bytes.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransKeyCipherTest {
	private final SecureRandom random = new SecureRandom();

	/** One typed key, made and encrypted as TransKeyView.handleCharacter does. */
	private byte[] typedBlock(TransKeyCipher cipher, int keypadType, int keyCode) {
		byte[] code = new byte[16];
		// Both codes are stored plus one. For example, pad 4 with key code 7 gives the bytes 5 and
		// 8.
		code[0] = (byte) (keypadType + 1);
		code[1] = (byte) (keyCode + 1);
		byte[] bytes = new byte[14];
		random.nextBytes(bytes);
		System.arraycopy(bytes, 0, code, 2, 14);
		// Key code -4 is the space key. Its block uses the fixed bytes 6 and 37 instead of the
		// offset codes.
		if (keyCode == -4) {
			code[0] = 6;
			code[1] = 37;
		}
		return cipher.encryptData(code, 16);
	}

	/** "a1 Z!" typed on the lower, number, space, upper and symbols pads, then one dummy block. */
	private String typedText(TransKeyCipher cipher) {
		ByteArrayOutputStream typed = new ByteArrayOutputStream();
		// Pad type and key code pairs for 'a', '1', ' ', 'Z' and '!', in that order.
		int[][] keys = { { 5, 20 }, { 4, 1 }, { 5, -4 }, { 6, 29 }, { 9, 10 } };
		for (int[] key : keys)
			typed.writeBytes(typedBlock(cipher, key[0], key[1]));
		byte[] dummy = new byte[16];
		random.nextBytes(dummy);
		// Zero pad and key bytes mark a dummy block, which must decode to nothing. Its hex is
		// lower-cased while the rest is upper case, so the decoder has to accept both cases in one
		// string.
		dummy[0] = 0;
		dummy[1] = 0;
		return TransKeyCipher.asHexString(typed.toByteArray()) + TransKeyCipher.asHexString(cipher.encryptData(dummy, 16)).toLowerCase();
	}

	@Test
	public void typedBlocksDecryptToTheTypedTextUnderSeedAndAria() {
		for (String algorithm : new String[] { "SEED", "ARIA" }) {
			TransKeyCipher keypad = new TransKeyCipher(algorithm);
			byte[] secureKey = new byte[16];
			random.nextBytes(secureKey);
			keypad.setSecureKey(secureKey);
			String cipherData = typedText(keypad);

			TransKeyCipher host = new TransKeyCipher(algorithm);
			host.setSecureKey(secureKey);
			// Five output bytes for five typed keys: the trailing dummy must not add a sixth
			// character.
			byte[] decodeData = new byte[5];
			assertTrue(algorithm, host.getDecryptCipherData(cipherData, decodeData));
			assertEquals(algorithm, "a1 Z!", new String(decodeData, StandardCharsets.US_ASCII));
		}
	}

	@Test
	public void encryptDataIsSeedOrAriaByName() {
		TransKeyCipher seed = new TransKeyCipher("SEED");
		seed.setSecureKey(new byte[16]);
		// The expected hex values are fixed single-block results for the given key and input.
		// Matching them shows that the named algorithm ran and not the other one.
		assertEquals("5EBAC6E0054E166819AFF1CC6D346CDB",
				TransKeyCipher.asHexString(seed.encryptData(Utils.hexToByteArray("000102030405060708090A0B0C0D0E0F"), 16)));

		TransKeyCipher aria = new TransKeyCipher("ARIA");
		aria.setSecureKey(Utils.hexToByteArray("000102030405060708090a0b0c0d0e0f"));
		assertEquals("D718FBD6AB644C739DA95F3BE6451778",
				TransKeyCipher.asHexString(aria.encryptData(Utils.hexToByteArray("00112233445566778899aabbccddeeff"), 16)));
	}

	@Test
	public void cipherTextOfAWrongLengthOrNotHexOrNamingNoKeyIsRefused() {
		TransKeyCipher cipher = new TransKeyCipher("SEED");
		byte[] secureKey = new byte[16];
		random.nextBytes(secureKey);
		cipher.setSecureKey(secureKey);
		String block = TransKeyCipher.asHexString(typedBlock(cipher, 4, 7));
		byte[] out = new byte[4];

		// The unchanged block passes first, so each refusal below comes from its one change.
		assertTrue(cipher.getDecryptCipherData(block, out));
		assertFalse(cipher.getDecryptCipherData(null, out));
		// Dropping one hex digit leaves an odd length, and a leading 'g' is not hex. A leading
		// "-1" keeps the length, yet is still refused even though Integer.parseInt in radix 16
		// would accept it.
		assertFalse(cipher.getDecryptCipherData(block.substring(1), out));
		assertFalse(cipher.getDecryptCipherData("g" + block.substring(1), out));
		assertFalse(cipher.getDecryptCipherData("-1" + block.substring(2), out));
		// Pad type 12, and key code 10 on pad 4, are expected to name no key, so decoding fails.
		assertFalse(cipher.getDecryptCipherData(TransKeyCipher.asHexString(typedBlock(cipher, 12, 0)), out));
		assertFalse(cipher.getDecryptCipherData(TransKeyCipher.asHexString(typedBlock(cipher, 4, 10)), out));
	}
}
