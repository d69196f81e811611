package com.quarira.transkey.crypto;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class that allows the PRF algorithm, cipher and MAC algorithm, required
 * key-size and the KDF to be specified by subclasses.
 *
 */
public abstract class KeyCipherBase
{
  
  /** Cipher to be used in all encrypt/decrypt operations. */
  protected Cipher cipher;
  
  /** Mac instance which will be used for HMAC operations */
  protected Mac mac;
  
  /** SecretkeySpec for encryption */
  protected SecretKeySpec encryptionKey;
  
  /** SecretkeySpec for hmac */
  protected SecretKeySpec macKey;
  
  /**
   * Returns the name of this cipher mode.
   */
  public abstract String getAlgorithmName();
  
  /**
   * Returns true if this algorithm can be used on this system
   */
  public abstract boolean isSupported();
  
  /**
   * Returns the key-length in bytes that the loaded keys are
   * expected to have.
   */
  public abstract int getKeyLength();
  
  /**
   * Returns a new instance of this cipher's class.
   */
  public abstract KeyCipherBase copy();
  
  /**
   * Loads keys for this KeyCipher instance from the given key buffer.
   *
   * The keyBuffer's length must match getKeyLength().
   */
  public abstract void loadKeys(byte[] keyBuffer)
    throws NoSuchAlgorithmException,
           InvalidKeySpecException,
           UnsupportedEncodingException,
           GeneralSecurityException;
  
  /**
   * Assigns keys directly to this cipher's enc and mac keys.
   */
  public abstract void setKeys(SecretKeySpec encKey, SecretKeySpec macKey)
    throws NoSuchAlgorithmException,
           InvalidKeySpecException,
           UnsupportedEncodingException,
           GeneralSecurityException;
    
  /**
   * Returns the derivation cost param previously passed into deriveKeys().
   */
  public abstract int getDerivationCost();

  /**
   * Derives a pair of keys given a key-derivation cost parameter and a
   * passphrase.  Keys set earlier are replaced.
   */
  public abstract void deriveKeys(String passphrase, int costParam)
    throws NoSuchAlgorithmException,
           InvalidKeySpecException,
           UnsupportedEncodingException,
           GeneralSecurityException;
}
