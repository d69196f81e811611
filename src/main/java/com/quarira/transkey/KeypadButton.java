/*
 * Handles its own touches and calls back into the keypad's listener. The window coordinates are
 * stored on each press, before any callback, so the preview can read them from the button it is
 * given.
 */
package com.quarira.transkey;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One key of a KeypadView: draws its label; a press shows the preview of a character key, a
 * release hides it and sends the key to the keypad's listener.
 */
public class KeypadButton extends View {
	int keyCode;
	/** Window coordinates, taken when the key is pressed. */
	int keyLeft, keyRight, keyTop, keyCenterX;
	/** Place in its row: 0 at the left edge, 10 at the right edge. */
	int keyColumn;
	private final KeypadView keypad;
	private final String label;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	KeypadButton(KeypadView keypad, int keyCode, int keyColumn, String label) {
		super(keypad.getContext());
		this.keypad = keypad;
		this.keyCode = keyCode;
		this.keyColumn = keyColumn;
		this.label = label;
		setClickable(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	private boolean isCharacter() {
		// Space (-4) counts as a character, so it gets the white face and a preview like letter
		// keys.
		return keyCode >= 0 || keyCode == -4;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isClickable())
			paint.setColor(Color.GRAY);
		else if (isPressed())
			paint.setColor(Color.rgb(0x20, 0x50, 0xB0));
		else
			paint.setColor(isCharacter() ? Color.WHITE : Color.LTGRAY);
		// The 2-px inset leaves a frame of the keypad's dark gray background around each key.
		canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, paint);
		paint.setColor(isPressed() ? Color.WHITE : Color.BLACK);
		paint.setTextSize(getHeight() * 0.4f);
		// ascent is negative, so this baseline puts the middle of the text's ascent-to-descent box
		// on the middle of the key.
		canvas.drawText(label, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled key returns false, leaving the event to its parent.
		if (!isClickable())
			return false;
		// The keypad's listener must be set before the first touch, or the callbacks below throw
		// NullPointerException.
		IKeypadActionListener listener = keypad.listener;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			int[] at = new int[2];
			getLocationInWindow(at);
			keyLeft = at[0];
			keyTop = at[1];
			keyRight = at[0] + getWidth();
			keyCenterX = at[0] + getWidth() / 2;
			setPressed(true);
			invalidate();
			if (isCharacter())
				listener.onDrawPopup(this);
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			invalidate();
			// The preview is hidden before onKey, so the key is handled with no popup showing.
			listener.onDrawPopup(null);
			listener.onKey(this);
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			invalidate();
			listener.onDrawPopup(null);
			break;
		}
		// Returning true claims the gesture, so the later UP or CANCEL also comes here.
		return true;
	}
}
