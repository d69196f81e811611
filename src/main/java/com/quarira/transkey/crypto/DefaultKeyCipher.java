package com.quarira.transkey.crypto;

import com.quarira.transkey.PrefsStrings;
import com.quarira.transkey.Utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DefaultKeyCipher extends KeyCipherBase {
	/** Cost parameter used for key derivation, or -1 if keys were not derived */
	protected int mDerivationCost = -1;

	@Override
	public void setKeys(SecretKeySpec encKey, SecretKeySpec macKey)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
		cipher = Cipher.getInstance(cipherTransformation());
		encryptionKey = encKey;
		mac = Mac.getInstance(macAlgorithm());
		this.macKey = macKey;
		mDerivationCost = -1;
	}

	@Override
	public void deriveKeys(String passphrase, int costParam)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
    /* Reject an empty passphrase */
		if (passphrase.length() == 0) {
			throw new IllegalArgumentException(PrefsStrings.decodeString(""));
		}

		/* Costs below 1 and from 31 to 63 are rejected */
		if (costParam < 1 || (costParam >= 31 && costParam < 64)) {
			throw new IllegalArgumentException(Utils.decodeString(""));
		}
		
    /* Costs below 64 are exponents of two; larger ones are round counts */
		final int costParamEffective = costParam < 64 ? 1 << costParam : costParam;

		byte[] pbkdf2Buf = Pbkdf2.pbkdf2(
				prfAlgorithm(),
				passphrase.getBytes(PrefsStrings.decodeString("")),
				salt(),
				costParamEffective,
				64);

		cipher = Cipher.getInstance(cipherTransformation());
		encryptionKey = new SecretKeySpec(Arrays.copyOfRange(pbkdf2Buf,  0,
				32),
				keyAlgorithm());
		mac = Mac.getInstance(macAlgorithm());
		macKey = new SecretKeySpec(Arrays.copyOfRange(
				pbkdf2Buf, 32, 64),
				macAlgorithm());
		mDerivationCost = costParam;
	}

	@Override
	public void loadKeys(byte[] buf) throws NoSuchAlgorithmException,
			InvalidKeySpecException, UnsupportedEncodingException,
			GeneralSecurityException {
		final int encKeyLen = encryptionKeyBits() / 8;
		final int macKeyLen = macKeyBits() / 8;

		if (buf.length != encKeyLen + macKeyLen) {
			throw new InvalidKeySpecException(PrefsStrings.decodeString(""));
		}

		cipher = Cipher.getInstance(cipherTransformation());
		encryptionKey = new SecretKeySpec(buf, 0, encKeyLen, keyAlgorithm());
		mac = Mac.getInstance(macAlgorithm());
		macKey = new SecretKeySpec(buf, encKeyLen, macKeyLen, macAlgorithm());
		mDerivationCost = -1;
	}

	@Override
	public int getDerivationCost() {
		return mDerivationCost;
	}

	@Override
	public KeyCipherBase copy() {
		return new DefaultKeyCipher();
	}

	@Override
	public String getAlgorithmName() {
		return Utils.decodeString("");
	}

	/**
	 * Returns the algorithm to use with keys.
	 */
	protected String keyAlgorithm() {
		return Utils.decodeString("");
	}

	/**
	 * Returns the PRF algorithm to use with PBKDF2.
	 */
	protected String prfAlgorithm() {
		return PrefsStrings.decodeString("");
	}

	/**
	 * Returns the salt to use for main key generation.
	 */
	protected byte[] salt() {
		return new byte[] {};
	}

	/**
	 * Returns the amount of bits necessary for the encryption key.
	 */
	protected int encryptionKeyBits() {
		return 256;
	}

	/**
	 * Returns the amount of bits necessary for the MAC key.
	 */
	protected int macKeyBits() {
		return 256;
	}

	/**
	 * Returns the algorithm to use with key MACs.
	 */
	protected String macAlgorithm() {
		return PrefsStrings.decodeString("");
	}
	
  /**
   * Returns a cipher transformation to be used with getInstance().
   */
  protected String cipherTransformation()
  {
    return Utils.decodeString("");
  }

	@Override
	public int getKeyLength() {
		return (encryptionKeyBits() + macKeyBits()) / 8;
	}

	@Override
	public boolean isSupported() {
		try {
			cipher = Cipher.getInstance(cipherTransformation());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
