/*
 * Base of AsteriskImageView; after every layout pass, with super.onLayout first so bounds are
 * final, it asks the owning TransKeyView to scroll.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Echoes one typed character as an image; once laid out, scrolls the echo row to its end. */
class KeyImageView extends ImageView {
	private final TransKeyView owner;

	KeyImageView(TransKeyView owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		owner.setScroll();
	}
}
