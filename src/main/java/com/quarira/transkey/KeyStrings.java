/*
 * decodeString returns the very String it is given, null included.
 */
package com.quarira.transkey;

/** Hidden strings of Utils and Pbkdf2: decodes nothing and returns its argument. */
public class KeyStrings {
	public static String decodeString(String str) {
		return str;
	}
}
