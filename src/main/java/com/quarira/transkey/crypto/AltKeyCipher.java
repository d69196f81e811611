/*
 * A DefaultKeyCipher variant that keeps its parent's key handling but reports its own algorithm
 * name and MAC algorithm.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.PrefsStrings;

public class AltKeyCipher extends DefaultKeyCipher
{
  @Override
  public KeyCipherBase copy()
  {
    return new AltKeyCipher();
  }

  @Override
  public String getAlgorithmName()
  {
    return Pbkdf2.decodeString("");
  }

  @Override
  protected String macAlgorithm()
  {
    return PrefsStrings.decodeString("");
  }
}
