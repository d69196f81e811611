/*
 * Identity string decoder: decode returns its argument unchanged, null included.
 */
package com.quarira.transkey;

/** Hidden strings of the popup windows: decodes nothing and returns its argument. */
class TextDecoder {
	static String decode(String str) {
		return str;
	}
}
