/*
 * Encrypts and decrypts keypad input with SEED or ARIA one 16-byte block at a time, building a
 * fresh BouncyCastle engine for each call from the current secure key. getDecryptCipherData turns
 * hex cipher text back into characters: it checks the text, decrypts block by block, and looks up
 * each key in KeypadView's table for the keypad type held in the block. asHexString and
 * Utils.hexToByteArray convert between bytes and the hex form. setSecureKey must be called before
 * any crypt call.
 */
package com.quarira.transkey;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The keypad's cipher: SEED or ARIA (BouncyCastle engines) under the secure key, each 16-byte
 * block on its own. A typed key is one block: byte 0 is the keypad type + 1, byte 1 the key index
 * + 1, the rest random; a block with byte 0 = 0 is a dummy that pads the input to its maximum.
 */
public class TransKeyCipher {
	/**
	 * 16 bytes is the block size of both SEED and ARIA, and also the size of one typed-key record.
	 */
	private static final int BLOCK_SIZE = 16;
	private static final String HEX_DIGITS = "0123456789ABCDEF";

	private final String algorithm;
	private byte[] secureKey;

	/** algorithm: "SEED" or "ARIA". */
	public TransKeyCipher(String algorithm) {
		this.algorithm = algorithm;
	}

	public void setSecureKey(byte[] secureKey) {
		this.secureKey = secureKey;
	}

	public byte[] getSecureKey() {
		return secureKey;
	}

	public byte[] encryptData(byte[] data, int length) {
		return process(true, data, length);
	}

	public byte[] decryptData(byte[] data, int length) {
		return process(false, data, length);
	}

	private BlockCipher engine(boolean forEncryption) {
		// Any algorithm name other than "ARIA" gets SEED.
		BlockCipher engine = "ARIA".equals(algorithm) ? new ARIAEngine() : new SEEDEngine();
		// The engine is built anew on each call, so a key changed with setSecureKey takes effect
		// on the next call.
		engine.init(forEncryption, new KeyParameter(secureKey));
		return engine;
	}

	private byte[] process(boolean forEncryption, byte[] data, int length) {
		BlockCipher engine = engine(forEncryption);
		// length must be a multiple of 16 and no more than data.length; otherwise the last
		// processBlock runs past a buffer and the engine throws. Example: length 32 processes
		// offsets 0 and 16.
		byte[] out = new byte[length];
		for (int offset = 0; offset < length; offset += BLOCK_SIZE)
			engine.processBlock(data, offset, out, offset);
		return out;
	}

	/** Two upper-case hex digits per byte. */
	public static String asHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
			sb.append(HEX_DIGITS.charAt((b >> 4) & 0x0f)).append(HEX_DIGITS.charAt(b & 0x0f));
		return sb.toString();
	}

	/** The character code of a keypad table entry; the tables hold plain character codes. */
	public static int DEC_WORD(int code) {
		return code;
	}

	/**
	 * Decrypts hex cipher text of whole blocks and writes the character of each typed key into out,
	 * up to out.length or the first dummy block. false when the text is not hex of whole blocks, or
	 * a block names no key.
	 */
	public boolean getDecryptCipherData(String cipherData, byte[] out) {
		// Each block is 32 hex characters, so 64 characters pass as two blocks and 40 are refused.
		if (cipherData == null || cipherData.length() == 0 || cipherData.length() % (2 * BLOCK_SIZE) != 0)
			return false;
		// Both upper- and lower-case hex digits are accepted.
		for (int i = 0; i < cipherData.length(); i++)
			if ((HEX_DIGITS + "abcdef").indexOf(cipherData.charAt(i)) < 0)
				return false;

		byte[] data = Utils.hexToByteArray(cipherData);
		BlockCipher engine = engine(false);
		byte[] block = new byte[BLOCK_SIZE];
		// Stops at whichever comes first, the block count or out.length; bytes of out past the
		// last written one are left as they were.
		for (int i = 0; i < data.length / BLOCK_SIZE && i < out.length; i++) {
			engine.processBlock(data, i * BLOCK_SIZE, block, 0);
			// A dummy block ends the input; the characters written so far stand and the result is
			// true.
			if (block[0] == 0)
				break;
			int[] table = KeypadView.keyCodes(block[0] - 1);
			// A key-index byte of 0 gives -1 and fails the check below.
			int index = block[1] - 1;
			if (table == null || index < 0 || index >= table.length)
				return false;
			// The cast keeps only the low 8 bits of the character code.
			out[i] = (byte) DEC_WORD(table[index]);
		}
		return true;
	}
}
