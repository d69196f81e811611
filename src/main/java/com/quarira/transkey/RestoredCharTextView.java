/*
 * Adds nothing to CharTextView; the constructor only hands owner and context to it.
 */
package com.quarira.transkey;

import android.content.Context;

/** Echoes one character of restored input (displayText), as text. */
class RestoredCharTextView extends CharTextView {
	RestoredCharTextView(TransKeyView owner, Context context) {
		super(owner, context);
	}
}
