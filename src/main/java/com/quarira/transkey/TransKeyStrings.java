/*
 * Holds a Context so that useAlternate can read the current orientation; get is an identity string
 * decoder.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;

/** The keypad view's hidden strings: get() decodes nothing and returns its argument. */
public class TransKeyStrings {
	private Context context;

	public static String get(String str) {
		return str;
	}

	public void setup(Context context) {
		this.context = context;
	}

	/** The alternate (landscape) screen layout is used. */
	public boolean useAlternate() {
		// setup must be called first, because this reads the Context that setup stored.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
