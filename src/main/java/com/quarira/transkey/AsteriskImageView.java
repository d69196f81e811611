/*
 * Adds nothing to KeyImageView, so it keeps the scroll-to-end call after each layout.
 */
package com.quarira.transkey;

import android.content.Context;

/** Echoes one typed character hidden behind the asterisk image. */
class AsteriskImageView extends KeyImageView {
	AsteriskImageView(TransKeyView owner, Context context) {
		super(owner, context);
	}
}
