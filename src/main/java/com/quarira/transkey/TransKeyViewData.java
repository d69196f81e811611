package com.quarira.transkey;

import java.io.Serializable;

/** The keypad view's settings and typed state, kept so that a view can be rebuilt from it. */
class TransKeyViewData implements Serializable {
	/**
	 * A fixed serial version keeps stored copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	int keypadType, inputType, curKeypadType, maxLength, minLength, uniqueIDMode;
	int padding3q, paddingq, paddingImage, percent, fontSize, shiftKeyLayout;
	int startKeypadType, bottomContainerType, inputLength, lastKeypadType;
	boolean useAnimationDrawable, useImeticonKeypad, useSpecialCharacter, upperFixMode;
	boolean sameKeyAsEncrypt, isCursorTwinkle, useKeySound, useMaskDrawable;
	boolean enableChangeQuerty, enableChangeNumberpad, useClearButton;
	boolean useDoneButtonWithGray, hideImmediately;
	String inputName, helpMessage, secureMessage, inputAlertMessage, titleName;
	/** One random stand-in character per typed key. */
	String dummyText = "";
	/** The typed keys, one 16-byte cipher block each. */
	byte[] encryptedData;
	/** The number pad's key arrangement, to rebuild it as it was. */
	int[][][] keyLayouts = new int[1][][];
}
