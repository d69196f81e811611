package com.quarira.transkey.crypto;

import com.quarira.transkey.PrefsStrings;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DerivedKeyCipher extends KeyCipherBase {
	/** Cost parameter used for key derivation, or -1 if keys were not derived */
	private int derivationCost = -1;

	@Override
	public void deriveKeys(String passphrase, int costParam)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
		cipher = Cipher.getInstance(cipherTransformation());
		encryptionKey = deriveKey(prfAlgorithm(), keyAlgorithm(), passphrase,
				salt(), costParam, encryptionKeyBits());
		mac = Mac.getInstance(macAlgorithm());
		macKey = deriveKey(prfAlgorithm(), macAlgorithm(), passphrase,
				macSalt(), costParam, macKeyBits());
		derivationCost = costParam;
	}

	@Override
	public void loadKeys(byte[] buf) throws NoSuchAlgorithmException,
			InvalidKeySpecException, UnsupportedEncodingException,
			GeneralSecurityException {
		final int encKeyLen = encryptionKeyBits() / 8;
		final int macKeyLen = macKeyBits() / 8;

		if (buf.length != encKeyLen + macKeyLen) {
			throw new InvalidKeySpecException(Pbkdf2.decodeString(""));
		}

		cipher = Cipher.getInstance(cipherTransformation());
		encryptionKey = new SecretKeySpec(buf, 0, encKeyLen, keyAlgorithm());
		mac = Mac.getInstance(macAlgorithm());
		macKey = new SecretKeySpec(buf, encKeyLen, macKeyLen, macAlgorithm());
		derivationCost = -1;
	}

	@Override
	public void setKeys(SecretKeySpec encKey, SecretKeySpec macKey)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
		cipher = Cipher.getInstance(cipherTransformation());
		encryptionKey = encKey;
		mac = Mac.getInstance(macAlgorithm());
		this.macKey = macKey;
		derivationCost = -1;
	}

	@Override
	public int getDerivationCost() {
		return derivationCost;
	}

	@Override
	public KeyCipherBase copy() {
		return new DerivedKeyCipher();
	}

	@Override
	public String getAlgorithmName() {
		return PrefsStrings.decodeString("");
	}

	/**
	 * Returns the PRF algorithm to use with PBKDF2.
	 */
	protected String prfAlgorithm() {
		return Pbkdf2.decodeString("");
	}
	
	/**
	 * Returns a cipher transformation to be used with getInstance().
	 */
	protected String cipherTransformation() {
		return Pbkdf2.decodeString("");
	}
	
	/**
	 * Returns the algorithm to use with keys.
	 */
	protected String keyAlgorithm() {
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
	 * Returns the salt to use for MAC key generation.
	 */
	protected byte[] macSalt() {
		return new byte[] {};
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
	 * Derives a key of the specified size using PBKDF2.
	 * 
	 * @param prfAlgo
	 *            Algorithm name as to be passed into {@link javax.crypto.Mac#getInstance}
	 *            for use as the key-derivation PRF
	 * @param keyAlgo
	 *            Algorithm name of the returned SecretKeySpec
	 * @param passphrase
	 *            Passphrase to be used as the HMAC key in PBKDF2 generation
	 * @param salt
	 *            Salt to be used in PBKDF2 generation
	 * @param costParam
	 *            Cost parameter; below 64 it is the power of two of the
	 *            round count, otherwise the round count itself
	 * @param keySizeInBits
	 *            Number of bits to place in the PBKDF2-generated key
	 * @return A SecretKeySpec with the specified algorithm.  The returned key
	 *         will be exactly (keySizeInBits / 8) octets in length.
	 * @throws IllegalArgumentException
	 *             If passphrase is empty or costParam is out of range
	 * @throws GeneralSecurityException
	 *             If there is a problem with any provided primitive
	 */
	private static SecretKeySpec deriveKey(String prfAlgo, String keyAlgo,
			String passphrase, byte[] salt, int costParam, int keySizeInBits)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
    /* Reject an empty passphrase */
		if (passphrase.length() == 0) {
			throw new IllegalArgumentException(PrefsStrings.decodeString(""));
		}

		/* Costs below 1 and from 31 to 63 are rejected */
		if (costParam < 1 || (costParam >= 31 && costParam < 64)) {
			throw new IllegalArgumentException(Pbkdf2.decodeString(""));
		}
		
    /* Costs below 64 are exponents of two; larger ones are round counts */
		final int costParamEffective = costParam < 64 ? 1 << costParam : costParam;

		/* Derive the key material */
		byte[] pbkdf2Buf =  Pbkdf2.pbkdf2(prfAlgo,
				passphrase.getBytes(PrefsStrings.decodeString("")), salt, costParamEffective,
				keySizeInBits / 8);

		/* Wrap it as a secret key */
		return new SecretKeySpec(pbkdf2Buf, keyAlgo);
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
