/*
 * Identity string decoder: decodeString returns its argument unchanged, null included.
 */
package com.quarira.transkey;

/** Hidden strings of Utils and the key ciphers: decodes nothing and returns its argument. */
public class PrefsStrings {
	public static String decodeString(String str) {
		return str;
	}
}
