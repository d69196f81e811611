/*
 * Turns a keypad type into a grid of key codes, either defaultLayout or one the caller passes, and
 * builds a horizontal row of KeypadButtons for each array, sizing itself from the row count.
 * Labels come from label: fixed words for function codes, and for character codes the type's table
 * entry passed through TransKeyCipher.DEC_WORD. useDoneButtonWithGray only decides whether a
 * number pad's last row starts with a Cancel key.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A keypad of one type (4 number, 5/6 qwerty lower/upper, 7/8 alternate lower/upper, 9 symbols),
 * drawn as rows of KeypadButtons. A character key's code is the index of its character in the
 * type's table; function keys: -1 alternate pad, -2 symbols, -3 back, -4 space, -5 done, -6 shift,
 * -8 backspace, -10 cancel.
 */
public class KeypadView extends LinearLayout {
	private static final int KEY_HEIGHT_DP = 48;

	static final int[] numberKeyCodes = codes("0123456789");
	static final int[] lowerKeyCodes = codes("1234567890qwertyuiopasdfghjklzxcvbnm ");
	static final int[] upperKeyCodes = codes("1234567890QWERTYUIOPASDFGHJKLZXCVBNM");
	static final int[] altLowerKeyCodes = codes("1234567890abcdefghijklmnopqrstuvwxyz");
	static final int[] altUpperKeyCodes = codes("1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	/**
	 * 42 characters, indices 0 to 41, all placed by the symbols layout.
	 */
	static final int[] specialKeyCodes = codes("1234567890!@#$%^&*()-_=+[]{};:'\",.<>/?\\|`~");

	int keypadType;
	/** The key codes, row by row. */
	int[][] keyLayout;
	/** The keypad's place in its container, its height in px. */
	FrameLayout.LayoutParams keypadBounds;
	IKeypadActionListener listener;
	private KeypadButton spaceKey;

	/** A number pad, arranged anew. */
	KeypadView(Context context, int type, int mode, int inputLength, boolean useSpecialCharacter,
			boolean useKeySound, int shiftKeyLayout, int paddingq, int paddingImage,
			boolean useMaskDrawable, boolean enableChangeQuerty, int bottomContainerType,
			boolean upperFixMode, boolean unused1, boolean unused2, boolean useDoneButtonWithGray) {
		this(context, type, defaultLayout(type, useDoneButtonWithGray));
	}

	/** A number pad in the arrangement given. */
	KeypadView(Context context, int type, int mode, int[][] keyLayout, int inputLength,
			boolean useSpecialCharacter, boolean useKeySound, int shiftKeyLayout,
			boolean useMaskDrawable, boolean enableChangeQuerty, int bottomContainerType,
			boolean upperFixMode, boolean unused1, boolean unused2, boolean useDoneButtonWithGray) {
		this(context, type, keyLayout);
	}

	/** A qwerty, alternate or symbols pad. */
	KeypadView(Context context, int type, int mode, int inputLength, boolean useSpecialCharacter,
			int line3Padding, int topPadding, int highestTopPadding, boolean useAnimationDrawable,
			boolean useKeySound, int shiftKeyLayout, int startKeypadType, boolean useMaskDrawable,
			boolean enableChangeQuerty, boolean upperFixMode, int bottomContainerType,
			boolean unused1, boolean unused2, boolean useDoneButtonWithGray) {
		this(context, type, defaultLayout(type, useDoneButtonWithGray));
	}

	private KeypadView(Context context, int type, int[][] keyLayout) {
		super(context);
		this.keypadType = type;
		this.keyLayout = keyLayout;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.DKGRAY);
		// Converts 48 dp to pixels; at density 2.0 a key is 96 px tall.
		int keyHeight = (int) (KEY_HEIGHT_DP * getResources().getDisplayMetrics().density);
		for (int[] rowCodes : keyLayout) {
			LinearLayout row = new LinearLayout(context);
			for (int i = 0; i < rowCodes.length; i++) {
				// Spreads a row's keys from 0 to 10: a row of 3 gets 0, 5 and 10, a row of 4 gets
				// 0, 3, 6 and 10, and a single key gets 0.
				int column = rowCodes.length > 1 ? 10 * i / (rowCodes.length - 1) : 0;
				KeypadButton key = new KeypadButton(this, rowCodes[i], column, label(type, rowCodes[i]));
				// Width 0 with weights splits the row: space weighs 3, so in the Alt, !#, Space,
				// Done row it takes 3 of 6 parts.
				row.addView(key, new LinearLayout.LayoutParams(0, keyHeight, rowCodes[i] == -4 ? 3 : 1));
				// spaceKey is the last -4 found and stays null on a pad without one, such as the
				// number pad.
				if (rowCodes[i] == -4)
					spaceKey = key;
			}
			addView(row);
		}
		// Height is key height times rows: at 96 px a number pad (4 rows) is 384 px and a symbols
		// pad (6 rows) 576 px. The same object becomes the view's layout params, so edits to it
		// reach the view at its next layout.
		keypadBounds = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				keyHeight * keyLayout.length, Gravity.BOTTOM);
		setLayoutParams(keypadBounds);
	}

	/** The character table of a keypad type, null for no such type. */
	static int[] keyCodes(int type) {
		switch (type) {
		case 4:
			return numberKeyCodes;
		case 5:
			return lowerKeyCodes;
		case 6:
			return upperKeyCodes;
		case 7:
			return altLowerKeyCodes;
		case 8:
			return altUpperKeyCodes;
		case 9:
			return specialKeyCodes;
		}
		return null;
	}

	/**
	 * Each entry is the char's UTF-16 value, so a key code indexes straight into the string.
	 */
	private static int[] codes(String chars) {
		int[] codes = new int[chars.length()];
		for (int i = 0; i < codes.length; i++)
			codes[i] = chars.charAt(i);
		return codes;
	}

	private static int[] range(int from, int to) {
		int[] keys = new int[to - from];
		for (int i = 0; i < keys.length; i++)
			keys[i] = from + i;
		return keys;
	}

	/**
	 * Number-pad codes are digits, since index n of numberKeyCodes is the digit n. Type 9 gets the
	 * symbols grid, and every other type gets the qwerty grid of indices 0 to 35, with Shift and
	 * Del around the last letter row.
	 */
	private static int[][] defaultLayout(int type, boolean cancelKey) {
		if (type == 4)
			return new int[][] { { 1, 2, 3 }, { 4, 5, 6 }, { 7, 8, 9 },
					cancelKey ? new int[] { -10, -8, 0, -5 } : new int[] { -8, 0, -5 } };
		if (type == 9)
			return new int[][] { range(0, 10), range(10, 20), range(20, 30), range(30, 40),
					{ 40, 41, -8 }, { -3, -4, -5 } };
		return new int[][] { range(0, 10), range(10, 20), range(20, 29),
				{ -6, 29, 30, 31, 32, 33, 34, 35, -8 }, { -1, -2, -4, -5 } };
	}

	private static String label(int type, int keyCode) {
		switch (keyCode) {
		case -1:
			return "Alt";
		case -2:
			return "!#";
		case -3:
			return "Back";
		case -4:
			return "Space";
		case -5:
			return "Done";
		case -6:
			return "Shift";
		case -8:
			return "Del";
		case -10:
			return "Cancel";
		}
		// Any other code is an index into the type's table; a type without a table makes keyCodes
		// return null, and this throws NullPointerException.
		return String.valueOf((char) TransKeyCipher.DEC_WORD(keyCodes(type)[keyCode]));
	}

	/** Keys are drawn to fit, not scaled from art: echo art keeps its own size. */
	float getScaleRate() {
		return 1f;
	}

	void setKeypadActionListener(IKeypadActionListener listener) {
		this.listener = listener;
	}

	KeypadButton getSpaceKey() {
		return spaceKey;
	}
}
