/*
 * Identity string decoder: decode returns its argument unchanged, null included.
 */
package com.quarira.transkey;

/** Hidden strings of Global and ITranskeyCommon: decodes nothing and returns its argument. */
class StringDecoder {
	static String decode(String str) {
		return str;
	}
}
