package com.quarira.transkey.crypto;

import com.quarira.transkey.KeyStrings;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2-related helper functions for use by KeyCipherBase
 * implementations.
 */
public class Pbkdf2
{
  /** 2^32, used to bound the derived key length in pbkdf2Block(). */
  private static final double POW_2_32 = 4294967296.0;

  /**
   * Computes a PBKDF2 block
   * 
   * @param prf
   *          MAC to be used as the PRF
   * @param S
   *          Salt
   * @param c
   *          PBKDF2 iteration count
   * @param dk
   *          Array that the computed block will be stored in
   * @param dkLen
   *          The number of octets of dk that should be returned
   * @throws GeneralSecurityException
   *          If dkLen is too long
   */
  public static void pbkdf2Block(Mac prf, byte[] S, int c, byte[] dk, int dkLen) throws GeneralSecurityException
  {
    /* This implementation cannot compute dkLen octets if the length of the output
     * of prf, times 2^32 - 1, is less than dkLen. */
    final int hLen = prf.getMacLength();
    if (dkLen > ((POW_2_32 - 1) * hLen))
    {
      throw new GeneralSecurityException(KeyStrings.decodeString(""));
    }
    final byte[] uVals = new byte[hLen];
    final byte[] tVals = new byte[hLen];
    final byte[] xVals = new byte[S.length + 4];
    final int l = (int)Math.ceil((double)dkLen / hLen);
    final int r = dkLen - ((l - 1) * hLen);
    System.arraycopy(S, 0, xVals, 0, S.length);

    for (int i = 1; i <= l; i++)
    {
      /* Insert the block index into X */
      xVals[S.length + 0] = (byte)((i >> 24) & 0xFF);
      xVals[S.length + 1] = (byte)((i >> 16) & 0xFF);
      xVals[S.length + 2] = (byte)((i >> 8) & 0xFF);
      xVals[S.length + 3] = (byte)(i & 0xFF);

      /* Compute U_1 = PRF(P, X) where U_0 = X */
      prf.update(xVals);
      prf.doFinal(uVals, 0);

      /* T_i = ... */
      System.arraycopy(uVals, 0, tVals, 0, hLen);

      /* Compute U_j = PRF(P, U_(j-1)), T_i = (T_i \xor U_j), ..., for j = 2..c */
      for (int j = 1; j < c; j++)
      {
        prf.update(uVals);
        prf.doFinal(uVals, 0);

        for (int k = 0; k < hLen; k++)
        {
          tVals[k] ^= uVals[k];
        }
      }

      /* DK = DK || T_i <first octets to make |DK|==dkLen> */
      System.arraycopy(tVals, 0, dk, (i - 1) * hLen, (i == l ? r : hLen));
    }
  }

  /**
   * Interface to pbkdf2Block() that handles creating and initializing a MAC and
   * returns the resulting array
   * 
   * @param algorithm
   *          Valid algorithm name for use with {@link javax.crypto.Mac#getInstance}
   * @param P
   *          Passphrase to use as the HMAC key
   * @param S
   *          Salt to use
   * @param dkLen
   *          Number of octets of keying material to generate
   * @param c
   *          Iteration count
   * @return dkLen octets of key material
   * @throws GeneralSecurityException
   *          On any crypto failure
   */
  public static byte[] pbkdf2(String algorithm, byte[] P, byte[] S, int c, int dkLen) throws GeneralSecurityException
  {
    final Mac prf = Mac.getInstance(algorithm);
    prf.init(new SecretKeySpec(P, algorithm));

    final byte[] dK = new byte[dkLen];
    pbkdf2Block(prf, S, c, dK, dkLen);
    return dK;
  }

  /**
   * Decodes a string by XOR-ing its characters, from the end, alternately
   * with 0x29 and 0x3C.
   */
  public static String decodeString(String str) {
	    int len = str.length();
	    char ret[] = new char[len];
	    for (int i = len - 1; i >= 0; i--) {
	      ret[i] = (char)(str.charAt(i) ^ 0x29);
	      if (--i < 0) break;
	      ret[i] = (char)(str.charAt(i) ^ 0x3C);
	    }
	    return new String(ret);
  }
}
