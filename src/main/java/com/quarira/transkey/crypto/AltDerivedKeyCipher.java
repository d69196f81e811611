/*
 * A DerivedKeyCipher variant that keeps its parent's key handling but reports its own algorithm
 * name and MAC algorithm.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.PrefsStrings;

public class AltDerivedKeyCipher extends DerivedKeyCipher
{
  @Override
  public KeyCipherBase copy()
  {
    return new AltDerivedKeyCipher();
  }

  @Override
  public String getAlgorithmName()
  {
    return PrefsStrings.decodeString("");
  }

  @Override
  protected String macAlgorithm()
  {
    return Pbkdf2.decodeString("");
  }
}
