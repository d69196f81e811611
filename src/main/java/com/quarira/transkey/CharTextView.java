/*
 * Asks the owning TransKeyView to scroll after every layout pass, not only the first;
 * super.onLayout runs first, so the new bounds are final.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** Echoes one typed character as text; once laid out, scrolls the echo row to its end. */
class CharTextView extends TextView {
	private final TransKeyView owner;

	CharTextView(TransKeyView owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		owner.setScroll();
	}
}
