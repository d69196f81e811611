/*
 * Blinks through a self-reposting Runnable: attaching posts it, and each run flips between VISIBLE
 * and INVISIBLE and posts again, so a full on-off cycle takes 1000 ms.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** The 2-px text cursor after the echoed characters; blinks while it is shown. */
class CursorView extends View implements Runnable {
	private static final long BLINK_MILLIS = 500;

	CursorView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(this, BLINK_MILLIS);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the callback on detach stops the loop and releases the view from the message
		// queue.
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void run() {
		setVisibility(getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
		postDelayed(this, BLINK_MILLIS);
	}
}
