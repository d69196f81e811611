package com.quarira.transkey;

import android.content.Context;

/** Echoes one character of restored input (displayText), as text. */
class Logger extends CharTextView {
	Logger(TransKeyView owner, Context context) {
		super(owner, context);
	}
}
