/*
 * Adds nothing to KeyImageView; the constructor only hands owner and context to the superclass.
 */
package com.quarira.transkey;

import android.content.Context;

/** Echoes one character of restored input (DisplayImage), as an image. */
class RestoredKeyImageView extends KeyImageView {
	RestoredKeyImageView(TransKeyView owner, Context context) {
		super(owner, context);
	}
}
