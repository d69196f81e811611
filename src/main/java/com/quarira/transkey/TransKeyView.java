package com.quarira.transkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Acts as the click listener for the done, cancel and clear buttons and as the
 * IKeypadActionListener of every KeypadView it creates, so key presses, popups and buttons all
 * come back into this one object.
 */
public class TransKeyView extends LinearLayout implements View.OnClickListener,
		IKeypadActionListener {

	/**
	 * Receives the done and cancel Intents; while it is null, handleClose, handleCancel and
	 * onClick do nothing, but completeTranskey calls it without a check.
	 */
	ITransKeyActionListener listener;
	/**
	 * Must be set through setWindow before the first key popup, because getStatusBarHeight reads
	 * this window's decor view on the first onDrawPopup.
	 */
	Window window = null;
	Context context;
	Resources resources;
	/**
	 * Parent of every KeypadView; showKeypad adds a new keypad on each switch and only hides the
	 * previous one, so older keypads stay as invisible children.
	 */
	private FrameLayout keypadContainer;
	/**
	 * Indexed by keypad type minus 5, so types 5 to 9 map to slots 0 to 4; the number keypad of
	 * type 4 is held only in curKeyPad.
	 */
	private KeypadView[] normalKeypad;
	/**
	 * The keypad now shown; its keypadType goes into byte 0 of each encrypted block, and its scale
	 * rate sizes every image, text and popup this view creates.
	 */
	private KeypadView curKeyPad;
	/**
	 * Drawable name of the mask image, used for masked characters, for the invisible spacer after
	 * the cursor and for every restored character of input types 2 and 3.
	 */
	static String KEY_PRE_STRING_INPUT_PASSWORD = "";
	/**
	 * Image name prefixes chosen by DisplayImage: index 0 for lower-case letters, 1 for upper-case
	 * letters, 2 for digits and key indexes 10 to 20, and 3 for the remaining symbols.
	 */
	static String[] KEY_PRE_STRING_INPUT = {
			TransKeyStrings.get(""),
			TransKeyStrings.get(""),
			TransKeyStrings.get(""),
			TransKeyStrings.get(""),
			TransKeyStrings.get(""), };
	/**
	 * Not used to hold text: only its hint, its text size (which sizes the text views) and its
	 * height (which caps the cursor spacer) are read or set.
	 */
	private EditText editText;
	/**
	 * Optional view showing a large image of the last key; it is cleared on backspace, clear, done
	 * and cancel, and may be absent from the layout.
	 */
	private ImageView m_lastInputView;
	/**
	 * Holds one child per entered character and, with a twinkling cursor, a CursorView followed by
	 * its invisible spacer image at the end.
	 */
	private LinearLayout imageKeyContainer;
	/**
	 * Scrolled to its right end after a backspace so the newest character stays in view.
	 */
	private HorizontalScrollView keyscrollView;
	private ImageButton m_btnClearAll = null;
	ImageButton m_buttonDone = null;
	ImageButton m_buttonCancel = null;
	/**
	 * Overlay for the key preview; its child tagged 0 holds the popup background and the child
	 * tagged 1 holds the enlarged key image, both reused between presses.
	 */
	private RelativeLayout m_containerZoom;
	/**
	 * Popup backgrounds reloaded by getPopupRes: this one for keypad type 4, and the left, middle
	 * and right ones picked by the pressed key's column.
	 */
	private Drawable m_dNumberPopup;
	private Drawable m_dLeftQuertyPopup;
	private Drawable m_dMidQuertyPopup;
	private Drawable m_dRightQuertyPopup;
	/**
	 * Created only when useKeySound is set; soundId stays 0 if the sound resource is not found,
	 * and playBtnEffectOnlyResSound then skips playback.
	 */
	private SoundPool soundPool;
	private int soundId;
	TransKeyCipher transKeyCipher;
	/**
	 * Measured once by getStatusBarHeight and subtracted from every popup top margin, since the
	 * key coordinates include the status bar.
	 */
	int m_iStatusBarHeight = 0;
	boolean m_isGetStatusBar = false;
	/**
	 * Turns the padding values into pixels and gives the 3-unit right margin of text views, e.g. 6
	 * px at a density of 2.0.
	 */
	private float m_scaledDensity;
	private final String passwordChar = "";
	private static final String LOG_TAG = "";
	/**
	 * Empty by default; setCustumNaviImagePrefix sets it so the last-input view looks up prefixed
	 * image names instead of the plain key image names.
	 */
	String m_CustomNaviLastInputImage_Prefix = "";
	/**
	 * Upper-case lock for keypads 6 and 8; each change is copied into
	 * TransKeyViewData.upperFixMode so a rebuilt view starts in the same state.
	 */
	public boolean m_isUpperFixMode = false;
	boolean m_useClearButton = true;
	String m_lastImageStr = null;
	/**
	 * Seconds before hideImageTask runs after a key image or text view is added; 2 gives a delay
	 * of 2000 ms.
	 */
	int m_hideTimerDelay = 2;
	/**
	 * When true, the 14 trailing bytes of each key block are random, so the same key pressed twice
	 * encrypts to different blocks; when false those bytes stay zero.
	 */
	boolean m_SameKeyEncryptEnable = true;
	/**
	 * Copied from useDoneButtonWithGray and passed as the last argument of every KeypadView
	 * constructor.
	 */
	boolean m_UseNumpadCancelBtn = false;
	/**
	 * This and the next two fields are pixel paddings: padding3q, paddingq and paddingImage times
	 * m_scaledDensity, truncated, so 5 at a density of 2.0 gives 10 px.
	 */
	int m_line3Padding = 0;
	int m_topPadding = 0;
	int m_highestTopPadding = 0;
	/**
	 * Reused for every max-length notice so repeated presses update the same toast; setIntentData
	 * and the clear button cancel it.
	 */
	Toast m_toast = null;
	/**
	 * All state that must survive a rebuild: settings, encrypted blocks, input count, dummy text,
	 * keypad types and saved key layouts.
	 */
	TransKeyViewData transKeyViewData;

	/**
	 * Copies the short parameter set into a fresh TransKeyViewData; fields it does not set keep
	 * whatever TransKeyViewData gives them, and upperFixMode comes from the current
	 * m_isUpperFixMode.
	 */
	private void init(TransKeyCipher transKeyCipher, int keypadType,
			int inputType, String inputName, int maxLength, int minLength,
			int uniqueIDMode, boolean useAnimationDrawable,
			boolean useImeticonKeypad, boolean useSpecialCharacter,
			String helpMessage, String secureMessage, String inputAlertMessage,
			boolean sameKeyAsEncrypt) throws Exception {
		TransKeyViewData transKeyViewData = new TransKeyViewData();
		transKeyViewData.keypadType = keypadType;
		transKeyViewData.inputType = inputType;
		transKeyViewData.inputName = inputName;
		transKeyViewData.curKeypadType = keypadType;
		transKeyViewData.maxLength = maxLength;
		transKeyViewData.minLength = minLength;
		transKeyViewData.uniqueIDMode = uniqueIDMode;
		transKeyViewData.useAnimationDrawable = useAnimationDrawable;
		transKeyViewData.useImeticonKeypad = useImeticonKeypad;
		transKeyViewData.useSpecialCharacter = useSpecialCharacter;
		transKeyViewData.helpMessage = helpMessage;
		transKeyViewData.secureMessage = secureMessage;
		transKeyViewData.inputAlertMessage = inputAlertMessage;
		transKeyViewData.upperFixMode = m_isUpperFixMode;
		transKeyViewData.sameKeyAsEncrypt = sameKeyAsEncrypt;

		// The new local data object, not the field, is passed on; the two-argument init is what
		// stores it in this.transKeyViewData.
		init(transKeyCipher, transKeyViewData);

	}

	/**
	 * Same as the short form but also copies layout paddings, cursor, font, sound,
	 * keypad-switching and button settings; curKeypadType starts equal to keypadType, so the first
	 * keypad shown is the one keypadType names.
	 */
	private void init(TransKeyCipher transKeyCipher, int keypadType,
			int inputType, String inputName, int maxLength, int minLength,
			int uniqueIDMode, boolean useAnimationDrawable,
			boolean useImeticonKeypad, boolean useSpecialCharacter,
			String helpMessage, String secureMessage, String inputAlertMessage,
			int padding3q, int paddingq, int paddingImage, int percent,
			boolean isCursorTwinkle, String titleName, int fontSize,
			boolean useKeySound, int shift_key_layout, int startKeypadType,
			boolean useMaskDrawable, boolean enableChangeQuerty,
			boolean enableChangeNumberpad, int bottomContainerType,
			boolean bUseClearButton, boolean useDoneButtonWithGray,
			boolean sameKeyAsEncrypt) throws Exception {
		TransKeyViewData transKeyViewData = new TransKeyViewData();
		transKeyViewData.keypadType = keypadType;
		transKeyViewData.inputType = inputType;
		transKeyViewData.inputName = inputName;
		transKeyViewData.curKeypadType = keypadType;
		transKeyViewData.maxLength = maxLength;
		transKeyViewData.minLength = minLength;
		transKeyViewData.uniqueIDMode = uniqueIDMode;
		transKeyViewData.useAnimationDrawable = useAnimationDrawable;
		transKeyViewData.useImeticonKeypad = useImeticonKeypad;
		transKeyViewData.useSpecialCharacter = useSpecialCharacter;
		transKeyViewData.helpMessage = helpMessage;
		transKeyViewData.secureMessage = secureMessage;
		transKeyViewData.inputAlertMessage = inputAlertMessage;
		transKeyViewData.padding3q = padding3q;
		transKeyViewData.paddingq = paddingq;
		transKeyViewData.paddingImage = paddingImage;
		transKeyViewData.percent = percent;
		transKeyViewData.isCursorTwinkle = isCursorTwinkle;
		transKeyViewData.titleName = titleName;
		transKeyViewData.fontSize = fontSize;
		transKeyViewData.useKeySound = useKeySound;
		transKeyViewData.shiftKeyLayout = shift_key_layout;
		transKeyViewData.startKeypadType = startKeypadType;
		transKeyViewData.useMaskDrawable = useMaskDrawable;
		transKeyViewData.enableChangeQuerty = enableChangeQuerty;
		transKeyViewData.enableChangeNumberpad = enableChangeNumberpad;
		transKeyViewData.bottomContainerType = bottomContainerType;
		transKeyViewData.useClearButton = bUseClearButton;
		transKeyViewData.upperFixMode = m_isUpperFixMode;
		transKeyViewData.useDoneButtonWithGray = useDoneButtonWithGray;
		transKeyViewData.sameKeyAsEncrypt = sameKeyAsEncrypt;
		init(transKeyCipher, transKeyViewData);
	}

	/**
	 * Rebuild path for an existing TransKeyViewData, used by copyFromData; encrypted input, dummy
	 * text and the upper-case lock carry over, and arrangeAnew true makes a number keypad get a
	 * new key arrangement.
	 */
	TransKeyView(Context context, TransKeyCipher transKeyCipher,
			TransKeyViewData transKeyViewData) throws Exception {
		super(context);
		init(transKeyCipher, transKeyViewData, true);
	}

	/**
	 * Full-option public constructor; all values go through the long init into a new
	 * TransKeyViewData, so the view starts with no input.
	 */
	public TransKeyView(Context context, TransKeyCipher transKeyCipher,
			int keypadType, int inputType, String inputName, int maxLength,
			int minLength, int uniqueIDMode, boolean useAnimationDrawable,
			boolean useImeticonKeypad, boolean useSpecialCharacter,
			String helpMessage, String secureMessage, String inputAlertMessage,
			int padding3q, int paddingq, int paddingImage, int percent,
			boolean isCursorTwinkle, String titleName, int fontSize,
			boolean useKeySound, int shift_key_layout, int startKeypadType,
			boolean useMaskDrawable, boolean enableChangeQuerty,
			boolean enableChangeNumberpad, int bottomContainerType,
			boolean bUseClearButton, boolean useDoneButtonWithGray,
			boolean sameKeyAsEncrypt) throws Exception {
		super(context);
		init(transKeyCipher, keypadType, inputType, inputName, maxLength,
				minLength, uniqueIDMode, useAnimationDrawable,
				useImeticonKeypad, useSpecialCharacter, helpMessage,
				secureMessage, inputAlertMessage, padding3q, paddingq,
				paddingImage, percent, isCursorTwinkle, titleName, fontSize,
				useKeySound, shift_key_layout, startKeypadType,
				useMaskDrawable, enableChangeQuerty, enableChangeNumberpad,
				bottomContainerType, bUseClearButton, useDoneButtonWithGray,
				sameKeyAsEncrypt);
	}

	/**
	 * Short public constructor; options it lacks keep the defaults of TransKeyViewData.
	 */
	public TransKeyView(Context context, TransKeyCipher transKeyCipher,
			int keypadType, int inputType, String inputName, int maxLength,
			int minLength, int uniqueIDMode, boolean useAnimationDrawable,
			boolean useImeticonKeypad, boolean useSpecialCharacter,
			String helpMessage, String secureMessage, String inputAlertMessage,
			boolean sameKeyAsEncrypt) throws Exception {
		super(context);
		init(transKeyCipher, keypadType, inputType, inputName, maxLength,
				minLength, uniqueIDMode, useAnimationDrawable,
				useImeticonKeypad, useSpecialCharacter, helpMessage,
				secureMessage, inputAlertMessage, sameKeyAsEncrypt);
	}

	/**
	 * Restores a view from a serialized TransKeyViewData; any other Serializable fails the cast
	 * with ClassCastException before a view is made.
	 */
	public static TransKeyView copyFromData(Context context,
			TransKeyCipher transKeyCipher, Serializable serializable)
			throws Exception {
		return new TransKeyView(context, transKeyCipher,
				(TransKeyViewData) serializable);
	}

	/**
	 * Builds the whole view from transKeyViewData: inflates the layout, creates the first keypad,
	 * wires the buttons, redraws any existing input and places the cursor, in that order.
	 */
	private void init(TransKeyCipher transKeyCipher,
			TransKeyViewData transKeyViewData) throws Exception {
		this.transKeyViewData = transKeyViewData;
		this.transKeyCipher = transKeyCipher;
		this.context = getContext();
		this.resources = getResources();
		// Every resource is looked up by name in the host application's package, and getIdentifier
		// returns 0 for a name that is not found.
		String resPkg = context.getPackageName();
		int resID = resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg);
		// The background is applied only when the resource was found.
		if (resID > 0)
			this.setBackgroundResource(resID);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(TransKeyStrings.get(""));

		// setup must run before useAlternate, whose answer chooses which of two layouts is
		// inflated.
		TransKeyStrings transKeyStrings = new TransKeyStrings();
		transKeyStrings.setup(context);
		if (transKeyStrings.useAlternate())
			resID = resources.getIdentifier(
					TransKeyStrings.get(""),
					TransKeyStrings.get(""), resPkg);
		else
			resID = resources.getIdentifier(
					TransKeyStrings.get(""),
					TransKeyStrings.get(""), resPkg);

		// The inflated layout must be added before the findViewById calls below, which search this
		// view's children.
		addView(inflater.inflate(resID, null));

		this.m_useClearButton = this.transKeyViewData.useClearButton;

		m_scaledDensity = this.getContext().getResources().getDisplayMetrics().scaledDensity;
		// Pixel paddings are computed before any keypad is built, because showKeypad passes them
		// to each KeypadView.
		m_line3Padding = (int) (this.transKeyViewData.padding3q * m_scaledDensity);
		m_topPadding = (int) (this.transKeyViewData.paddingq * m_scaledDensity);
		m_highestTopPadding = (int) (this.transKeyViewData.paddingImage * m_scaledDensity);

		m_UseNumpadCancelBtn = transKeyViewData.useDoneButtonWithGray;
		m_SameKeyEncryptEnable = transKeyViewData.sameKeyAsEncrypt;
		keypadContainer = findViewById(resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg));

		// Five slots, one per keypad type 5 to 9.
		normalKeypad = new KeypadView[5];

		// Type 4 builds the number keypad here directly, since showKeypad ignores type 4.
		if (this.transKeyViewData.keypadType == 4) {

			// Popup drawables and the zoom container must be loaded before any key can raise
			// onDrawPopup.
			getPopupRes();

			// With no saved layout a new arrangement is made; otherwise keyLayouts[0] is passed in
			// so the keys keep the positions they had before.
			if (this.transKeyViewData.keyLayouts[0] == null) {
				curKeyPad = new KeypadView(context, 4, 2,
						this.transKeyViewData.inputLength,
						this.transKeyViewData.useSpecialCharacter,
						this.transKeyViewData.useKeySound,
						this.transKeyViewData.shiftKeyLayout,
						this.transKeyViewData.paddingq,
						this.transKeyViewData.paddingImage,
						this.transKeyViewData.useMaskDrawable,
						this.transKeyViewData.enableChangeQuerty,
						this.transKeyViewData.bottomContainerType,
						m_isUpperFixMode, false, false, m_UseNumpadCancelBtn);

			} else {
				curKeyPad = new KeypadView(context, 4, 2,
						this.transKeyViewData.keyLayouts[0],
						this.transKeyViewData.inputLength,
						this.transKeyViewData.useSpecialCharacter,
						this.transKeyViewData.useKeySound,
						this.transKeyViewData.shiftKeyLayout,
						this.transKeyViewData.useMaskDrawable,
						this.transKeyViewData.enableChangeQuerty,
						this.transKeyViewData.bottomContainerType,
						m_isUpperFixMode, false, false, m_UseNumpadCancelBtn);
			}
			curKeyPad
					.setKeypadActionListener(this);

			// Saving the layout back lets a later rebuild with the same data reuse this
			// arrangement.
			this.transKeyViewData.keyLayouts[0] = curKeyPad.keyLayout;
			keypadContainer.addView(curKeyPad);
		} else {
			// Keypad types 5 to 9 are built by showKeypad; any other value leaves curKeyPad null.
			showKeypad(this.transKeyViewData.curKeypadType);
		}
		((TextView) findViewById(resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg)))
				.setText(this.transKeyViewData.inputName);

		// The done button is optional: with id 0 it is skipped and m_buttonDone stays null.
		int nID = 0;
		nID = resources.getIdentifier(TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg);
		if (nID != 0) {
			m_buttonDone = findViewById(nID);
			String sBtnImage = TransKeyStrings.get("");

			// bottomContainerType 1 to 7 appends a style suffix to the base image name; any other
			// value keeps the base name.
			switch (this.transKeyViewData.bottomContainerType) {
			case 1:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 2:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 3:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 4:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 5:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 6:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 7:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			}

			nID = resources.getIdentifier(sBtnImage,
					TransKeyStrings.get(""), resPkg);
			// Background and listener are set only when the view exists in the inflated layout.
			if (m_buttonDone != null) {

				m_buttonDone.setBackgroundResource(nID);
				m_buttonDone
						.setOnClickListener(this);
			}
		}

		// The cancel button follows the same optional lookup and naming rules as the done button.
		nID = resources.getIdentifier(TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg);
		if (nID != 0) {
			m_buttonCancel = findViewById(nID);
			String sBtnImage = TransKeyStrings.get("");

			switch (this.transKeyViewData.bottomContainerType) {
			case 1:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 2:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 3:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 4:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 5:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 6:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 7:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			}

			nID = resources.getIdentifier(sBtnImage,
					TransKeyStrings.get(""), resPkg);
			if (m_buttonCancel != null) {
				m_buttonCancel.setBackgroundResource(nID);
				m_buttonCancel
						.setOnClickListener(this);
			}
		}

		// When the clear button is turned off it is removed from layout with GONE; FetchComplete
		// also checks m_useClearButton before changing its visibility.
		nID = resources.getIdentifier(TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg);
		m_btnClearAll = findViewById(nID);
		if (nID != 0) {
			if (m_useClearButton == true) {
				m_btnClearAll
						.setOnClickListener(this);
			} else {
				m_btnClearAll.setVisibility(View.GONE);
			}
		}

		editText = findViewById(resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg));

		// fontSize is in sp; 0 or less keeps the size from the layout.
		if (this.transKeyViewData.fontSize > 0)
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					this.transKeyViewData.fontSize);

		m_lastInputView = findViewById(resources.getIdentifier(
				TransKeyStrings.get(""), TransKeyStrings.get(""), resPkg));

		imageKeyContainer = findViewById(resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg));
		keyscrollView = findViewById(resources
				.getIdentifier(TransKeyStrings.get(""),
						TransKeyStrings.get(""), resPkg));

		// Without the clear button the scroll view gets an 8 dp margin on both sides, e.g. 16 px
		// at a density of 2.0.
		if (!m_useClearButton) {
			MarginLayoutParams lays = (MarginLayoutParams) keyscrollView
					.getLayoutParams();
			int px = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
							.getDisplayMetrics());
			lays.setMargins(px, 0, px, 0);
		}

		// Restored input is redrawn before the cursor is placed, so the cursor ends up after the
		// last character.
		if (this.transKeyViewData.dummyText.length() > 0) {
			if (this.transKeyViewData.inputType == 0 || this.transKeyViewData.inputType == 1
					|| this.transKeyViewData.inputType == 2
					|| this.transKeyViewData.inputType == 3
					|| this.transKeyViewData.inputType != 4) {

				DisplayImage();
			} else {
				displayText();
			}
		}

		// Removing the cursor pair that the redraw may have added and then adding one again leaves
		// the cursor at the end of the container.
		removeCursorView(this.imageKeyContainer);
		resumeCursor();
		// Sets the hint, clear-button visibility and space key state for the current input length.
		FetchComplete();

		// The sound pool is created only when custom key sound is on; otherwise soundPool stays
		// null.
		if (this.transKeyViewData.useKeySound)
			loadSound(context);

	}

	/**
	 * Appends a 2-pixel-wide CursorView and then an invisible ImageView of the mask drawable;
	 * removeCursorView relies on this order to remove both together.
	 */
	private void addCursorView(LinearLayout layout) {
		CursorView cursorView = new CursorView(context);
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				2,
				ViewGroup.LayoutParams.FILL_PARENT);

		cursorView.setLayoutParams(params);

		layout.addView(cursorView);

		int drawableId = context.getResources().getIdentifier(
				KEY_PRE_STRING_INPUT_PASSWORD,
				TransKeyStrings.get(""), context.getPackageName());
		Drawable drawable = context.getResources().getDrawable(drawableId);

		ImageView imgView = new ImageView(context);
		imgView.setImageDrawable(drawable);

		// With percent set, the spacer is shrunk by that percentage and scaled by the keypad scale
		// rate, e.g. a 40 by 60 drawable at percent 25 and rate 1.0 becomes 30 by 45.
		if (this.transKeyViewData.percent > 0) {
			int width = (int) (drawable.getIntrinsicWidth()
					* (100 - this.transKeyViewData.percent) / 100.0f * curKeyPad
					.getScaleRate());
			int height = (int) (drawable.getIntrinsicHeight()
					* (100 - this.transKeyViewData.percent) / 100.0f * curKeyPad
					.getScaleRate());
			// Before editText has been laid out its height is 0, so any positive height gives a
			// fitScale of 0 and a spacer of 0 by 0.
			float editHeight = editText.getHeight();
			if (height > editHeight) {
				// The spacer is fitted to 75 percent of the field height: with height 45 and field
				// height 40, fitScale is 30 / 45, giving 20 by 30.
				float fitScale = (float) ((editHeight * 0.75) / height);
				width *= fitScale;
				height *= fitScale;
			}

			ViewGroup.LayoutParams params1 = new LinearLayout.LayoutParams(
					width,
					height);
			imgView.setLayoutParams(params1);
		}

		imgView.setVisibility(View.INVISIBLE);

		layout.addView(imgView);
	}

	/**
	 * Builds the result Intent, adding the error extras first when errorMessage is non-empty,
	 * fills it through setIntentData and passes it to listener.done; with no listener nothing
	 * happens.
	 */
	private void handleClose(String errorMessage) {
		if (listener != null) {
			Intent intent = new Intent();

			if (errorMessage != null && errorMessage.length() > 0) {
				intent.putExtra("", 0);
				intent.putExtra("", errorMessage);
			}

			setIntentData(intent);

			listener.done(intent);
		}
	}

	/**
	 * Stores one character key: checks the length limit, builds and encrypts a 16-byte block,
	 * appends it to encryptedData, adds a dummy character, shows an image or text view, and may
	 * drop a one-shot shift.
	 */
	private void handleCharacter(KeypadButton key) {

		// Only character keys (keyCode 0 or more) and keyCode -4 are stored; other negative codes
		// skip straight to the keypad switch at the end.
		if ((key.keyCode >= 0) || (key.keyCode == -4)) {

			// A full field stores nothing; a notice is shown only when secureMessage is non-empty,
			// otherwise the press is silently ignored.
			if (this.transKeyViewData.maxLength <= this.transKeyViewData.inputLength) {
				if (this.transKeyViewData.secureMessage == null)
					return;

				if (this.transKeyViewData.secureMessage.length() == 0)
					return;

				if (m_toast != null) {
					m_toast.setText(this.transKeyViewData.secureMessage);
				} else {
					m_toast = Toast.makeText(context,
							this.transKeyViewData.secureMessage, Toast.LENGTH_LONG);

				}
				// The toast sits a tenth of the keypad height above its usual place, e.g. a
				// 400-pixel keypad gives a y offset of -40.
				int y = 0 - curKeyPad.keypadBounds.height / 10;
				m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, y);
				m_toast.show();

				// Any key preview left open by this press is hidden.
				TouchZoomUp();

				return;
			}

			// Block layout: byte 0 is keypadType + 1, byte 1 is keyCode + 1, bytes 2 to 15 are
			// random or zero; e.g. key 3 on keypad 5 gives 6 and 4.
			byte[] code;
			code = new byte[16];
			code[0] = (byte) (curKeyPad.keypadType + 1);
			code[1] = (byte) (key.keyCode + 1);

			if (m_SameKeyEncryptEnable == true) {
				// random
				try {
					// The provider name comes from TransKeyStrings; if that algorithm is not
					// available, the default SecureRandom fills the same 14 bytes.
					SecureRandom prng = SecureRandom
							.getInstance(TransKeyStrings.get(""));

					byte[] bytes = new byte[14];
					prng.nextBytes(bytes);

					System.arraycopy(bytes, 0, code, 2, 14);
				} catch (NoSuchAlgorithmException e) {
					SecureRandom rnd = new SecureRandom();
					byte[] bytes = new byte[14];
					rnd.nextBytes(bytes);

					System.arraycopy(bytes, 0, code, 2, 14);
					e.printStackTrace();
				}
			}

			// keyCode -4 overrides the header with fixed values 6 and 37, so DisplayImage decodes
			// it as keypad type 5, key index 36.
			if (key.keyCode == -4) {
				code[0] = 6;
				code[1] = 37;
			}

			try {
				// The new block is appended after the old ones; with inputLength 2, 32 old bytes
				// and 16 new bytes are copied into a 48-byte buffer, keeping encryptedData at
				// inputLength times 16 bytes.
				byte[] encrypted = transKeyCipher.encryptData(code, 16);

				if (this.transKeyViewData.inputLength > 0) {
					byte[] joined = new byte[(this.transKeyViewData.inputLength + 1) * 16];
					System.arraycopy(this.transKeyViewData.encryptedData, 0, joined, 0,
							this.transKeyViewData.encryptedData.length);
					System.arraycopy(encrypted, 0, joined, this.transKeyViewData.encryptedData.length,
							encrypted.length);

					this.transKeyViewData.encryptedData = joined;
					joined = null;
				} else {
					this.transKeyViewData.encryptedData = encrypted;
				}
				this.transKeyViewData.inputLength += 1;

				encrypted = null;
			} catch (Exception e) {
				// An encryption failure ends input through handleClose with the exception message;
				// inputLength, dummyText and the display are left as they were.
				this.handleClose(e.getMessage());
				e.printStackTrace();
				return;
			}

			// Log
			if (Global.debug)
				Log.d(TransKeyStrings.get(""),
						TransKeyStrings.get(""));

			// keyCode -4 skips the system click that other character keys get when custom key
			// sound is off.
			if (key.keyCode != -4)
				this.playBtnEffectOnlyInternalSound(key);
			// One random printable character is appended per stored key, so dummyText.length()
			// always matches inputLength and is used elsewhere as the test for any input.
			char ch = createDummy(key.keyCode);
			this.transKeyViewData.dummyText += ch;

			// Input types 0, 2, 3 and 4 show key images; every other type shows a blank text view.
			if (this.transKeyViewData.inputType == 0
					|| this.transKeyViewData.inputType == 2
					|| this.transKeyViewData.inputType == 3
					|| this.transKeyViewData.inputType == 4) {

				addImage(key);
			} else {
				addText(key);
			}
		}

		// With enableChangeNumberpad and no lock, an upper-case keypad acts as a one-shot shift: a
		// key on 6 returns to 5 and a key on 8 returns to 7.
		if (this.transKeyViewData.enableChangeNumberpad) {
			if (m_isUpperFixMode == false) {
				if (curKeyPad.keypadType == 6) {
					showKeypad(5);
					return;
				} else if (curKeyPad.keypadType == 8) {
					showKeypad(7);
				}
			}
		}
	}

	/**
	 * Rebuilds the field from encryptedData after a restore by decrypting each 16-byte block back
	 * to a keypad type and key index and choosing the image for that key.
	 */
	private void DisplayImage() throws Exception {
		Drawable drawable;
		byte[] cipherBlock = new byte[16];

		// Nothing is drawn for zero input, and init then places the cursor.
		if (this.transKeyViewData.inputLength > 0) {
			String imageName = null;
			for (int i = 0; i < this.transKeyViewData.inputLength; i++) {
				int resID;
				// For types 2 and 3, i is always below inputLength inside the loop, so every
				// restored character is shown as the mask image and imageName stays null.
				if (this.transKeyViewData.inputType == 2
						|| this.transKeyViewData.inputType == 3) {

					if (i != this.transKeyViewData.inputLength) {
						resID = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD,
								TransKeyStrings.get(""),
								this.getContext().getPackageName());
						drawable = resources.getDrawable(resID);
					} else {
						System.arraycopy(this.transKeyViewData.encryptedData, 16 * i, cipherBlock, 0,
								16);

						byte[] plainBlock = transKeyCipher.decryptData(cipherBlock, 16);

						int keypadType = plainBlock[0] - 1;
						int charCode = 0;
						int keyIndex = (plainBlock[1] - 1);
						switch (keypadType) {
						case 4:
							charCode = KeypadView.numberKeyCodes[keyIndex];
							break;
						case 5:
							charCode = KeypadView.lowerKeyCodes[keyIndex];
							break;
						case 6:
							charCode = KeypadView.upperKeyCodes[keyIndex];
							break;
						case 7:
							charCode = KeypadView.altLowerKeyCodes[keyIndex];
							break;
						case 8:
							charCode = KeypadView.altUpperKeyCodes[keyIndex];
							break;
						case 9:
							charCode = KeypadView.specialKeyCodes[keyIndex];
							break;

						}
						char decChar = (char) TransKeyCipher.DEC_WORD(charCode);

						plainBlock = null;

						int letterIndex = 0;
						if (Character.isLowerCase(decChar)) {
							letterIndex = decChar - 97;// ANSI
							imageName = String.valueOf(KEY_PRE_STRING_INPUT[0]
									+ letterIndex);
						} else if (Character.isUpperCase(decChar)) {
							letterIndex = decChar - 65;// ANSI
							imageName = KEY_PRE_STRING_INPUT[1]
									+ String.valueOf(letterIndex);
						} else if (Character.isDigit(decChar)) {
							imageName = KEY_PRE_STRING_INPUT[2]
									+ String.valueOf((keyIndex));
						} else if (Character.isWhitespace(decChar)) {
							imageName = TransKeyStrings.get("");
						} else {

							if (keyIndex >= 10 && keyIndex < 21) {
								imageName = KEY_PRE_STRING_INPUT[2]
										+ String.valueOf(keyIndex);
							} else {
								if (keyIndex >= 21)
									keyIndex -= 11;
								imageName = KEY_PRE_STRING_INPUT[3]
										+ String.valueOf((keyIndex));
							}
						}

						int imageResId = context.getResources().getIdentifier(imageName,
								TransKeyStrings.get(""),
								context.getPackageName());
						drawable = context.getResources()
								.getDrawable(imageResId);
					}

				} else {
					System.arraycopy(this.transKeyViewData.encryptedData, 16 * i, cipherBlock, 0, 16);

					byte[] plainBlock = transKeyCipher.decryptData(cipherBlock, 16);

					// Undoes the +1 offsets applied in handleCharacter: byte 0 gives the keypad
					// type and byte 1 the key index.
					int keypadType = plainBlock[0] - 1;
					int charCode = 0;
					int keyIndex = (plainBlock[1] - 1);
					// Each keypad type has its own code table in KeypadView; the value DEC_WORD
					// returns for the table entry is cast to a char that only chooses the image.
					switch (keypadType) {
					case 4:
						charCode = KeypadView.numberKeyCodes[keyIndex];
						break;
					case 5:
						charCode = KeypadView.lowerKeyCodes[keyIndex];
						break;
					case 6:
						charCode = KeypadView.upperKeyCodes[keyIndex];
						break;
					case 7:
						charCode = KeypadView.altLowerKeyCodes[keyIndex];
						break;
					case 8:
						charCode = KeypadView.altUpperKeyCodes[keyIndex];
						break;
					case 9:
						charCode = KeypadView.specialKeyCodes[keyIndex];
						break;

					}
					char decChar = (char) TransKeyCipher.DEC_WORD(charCode);

					plainBlock = null;

					int letterIndex = 0;
					// Letters are named by their position in the alphabet: 'c' gives 99 - 97 = 2
					// with prefix 0, and 'C' gives 67 - 65 = 2 with prefix 1.
					if (Character.isLowerCase(decChar)) {
						letterIndex = decChar - 97;// ANSI
						imageName = KEY_PRE_STRING_INPUT[0]
								+ String.valueOf(letterIndex);
					} else if (Character.isUpperCase(decChar)) {
						letterIndex = decChar - 65;// ANSI
						imageName = KEY_PRE_STRING_INPUT[1]
								+ String.valueOf(letterIndex);
					} else if (Character.isDigit(decChar)) {
						// Digits are named by the key index rather than by the digit value.
						imageName = KEY_PRE_STRING_INPUT[2]
								+ String.valueOf((keyIndex));
					} else if (Character.isWhitespace(decChar)) {
						imageName = TransKeyStrings.get("");
					} else {

						// Key indexes 10 to 20 take prefix 2; from 21 up, 11 is subtracted before
						// using prefix 3, so index 25 becomes 14; lower indexes use prefix 3
						// unchanged.
						if (keyIndex >= 10 && keyIndex < 21) {
							imageName = KEY_PRE_STRING_INPUT[2]
									+ String.valueOf(keyIndex);
						} else {
							if (keyIndex >= 21)
								keyIndex -= 11;
							imageName = KEY_PRE_STRING_INPUT[3]
									+ String.valueOf(keyIndex);
						}
					}

					resID = resources.getIdentifier(imageName, TransKeyStrings.get(""),
							context.getPackageName());

					drawable = resources.getDrawable(resID);
				}

				// The last image name is remembered, as addImage does for live input.
				m_lastImageStr = imageName;

				ImageView imgView = new RestoredKeyImageView(
						this,
						getContext());

				// percent shrinks the drawable, then the scale rate applies: width 50 at percent
				// 20 and rate 1.2 gives 50 * 80 / 100 * 1.2 = 48 px; percent 0 keeps the
				// drawable's own size.
				if (this.transKeyViewData.percent > 0) {
					int width = (int) (drawable.getIntrinsicWidth()
							* (100 - this.transKeyViewData.percent) / 100.0f * curKeyPad
							.getScaleRate());
					int height = (int) (drawable.getIntrinsicHeight()
							* (100 - this.transKeyViewData.percent) / 100.0f * curKeyPad
							.getScaleRate());
					ViewGroup.LayoutParams params1 = new LinearLayout.LayoutParams(
							width,
							height);
					imgView.setLayoutParams(params1);
					params1 = null;
				}

				imgView.setImageDrawable(drawable);

				imageKeyContainer.addView(imgView);

				// The last-input view shows the prefixed image of each restored key in turn,
				// ending with the last one.
				if (m_lastInputView != null) {

					int resId = resources.getIdentifier(
							m_CustomNaviLastInputImage_Prefix + imageName,
							TransKeyStrings.get(""),
							context.getPackageName());
					if (imageName != null) {
						Drawable img = resources.getDrawable(resId);
						m_lastInputView.setImageDrawable(img);
					}

				}

			}

			// One cursor pair is appended after all restored characters.
			resumeCursor();
		}

	};

	/**
	 * Builds a fresh KeypadView for types 5 to 9 on every call, adds it to keypadContainer and
	 * makes it current; for any other type it returns after getPopupRes with the keypad unchanged.
	 */
	private void showKeypad(int keypadType) {

		getPopupRes();

		if (keypadType == 5) {
			normalKeypad[0] = new KeypadView(context, 5, 5,
					this.transKeyViewData.inputLength, this.transKeyViewData.useSpecialCharacter,
					m_line3Padding, m_topPadding, m_highestTopPadding,
					this.transKeyViewData.useAnimationDrawable, this.transKeyViewData.useKeySound,
					this.transKeyViewData.shiftKeyLayout, this.transKeyViewData.startKeypadType,
					this.transKeyViewData.useMaskDrawable,
					this.transKeyViewData.enableChangeQuerty, m_isUpperFixMode,
					this.transKeyViewData.bottomContainerType, false, false, m_UseNumpadCancelBtn);
			normalKeypad[0]
					.setKeypadActionListener(this);
			// Only the lower-case keypad of type 5 saves its layout, into keyLayouts[0], the same
			// slot the number keypad uses.
			this.transKeyViewData.keyLayouts[0] = normalKeypad[0].keyLayout;

			keypadContainer.addView(normalKeypad[0]);
		} else if (keypadType == 6) {
			normalKeypad[1] = new KeypadView(context, 6, 5,
					this.transKeyViewData.inputLength, this.transKeyViewData.useSpecialCharacter,
					m_line3Padding, m_topPadding, m_highestTopPadding,
					this.transKeyViewData.useAnimationDrawable, this.transKeyViewData.useKeySound,
					this.transKeyViewData.shiftKeyLayout, this.transKeyViewData.startKeypadType,
					this.transKeyViewData.useMaskDrawable,
					this.transKeyViewData.enableChangeQuerty, m_isUpperFixMode,
					this.transKeyViewData.bottomContainerType, false, false, m_UseNumpadCancelBtn);
			normalKeypad[1]
					.setKeypadActionListener(this);
			keypadContainer.addView(normalKeypad[1]);
		} else if (keypadType == 7) {
			normalKeypad[2] = new KeypadView(context, 7, 5,
					this.transKeyViewData.inputLength, this.transKeyViewData.useSpecialCharacter,
					m_line3Padding, m_topPadding, m_highestTopPadding,
					this.transKeyViewData.useAnimationDrawable, this.transKeyViewData.useKeySound,
					this.transKeyViewData.shiftKeyLayout, this.transKeyViewData.startKeypadType,
					this.transKeyViewData.useMaskDrawable,
					this.transKeyViewData.enableChangeQuerty, m_isUpperFixMode,
					this.transKeyViewData.bottomContainerType, false, false, m_UseNumpadCancelBtn);

			normalKeypad[2]
					.setKeypadActionListener(this);

			keypadContainer.addView(normalKeypad[2]);
		} else if (keypadType == 8) {
			normalKeypad[3] = new KeypadView(context, 8, 5,
					this.transKeyViewData.inputLength, this.transKeyViewData.useSpecialCharacter,
					m_line3Padding, m_topPadding, m_highestTopPadding,
					this.transKeyViewData.useAnimationDrawable, this.transKeyViewData.useKeySound,
					this.transKeyViewData.shiftKeyLayout, this.transKeyViewData.startKeypadType,
					this.transKeyViewData.useMaskDrawable,
					this.transKeyViewData.enableChangeQuerty, m_isUpperFixMode,
					this.transKeyViewData.bottomContainerType, false, false, m_UseNumpadCancelBtn);
			normalKeypad[3]
					.setKeypadActionListener(this);

			keypadContainer.addView(normalKeypad[3]);
		} else if (keypadType == 9) {
			normalKeypad[4] = new KeypadView(
					context,
					9,
					5,
					this.transKeyViewData.inputLength,
					this.transKeyViewData.useSpecialCharacter,
					m_line3Padding,
					m_topPadding,
					m_highestTopPadding,
					this.transKeyViewData.useAnimationDrawable, this.transKeyViewData.useKeySound,
					this.transKeyViewData.shiftKeyLayout, this.transKeyViewData.startKeypadType,
					this.transKeyViewData.useMaskDrawable,
					this.transKeyViewData.enableChangeQuerty, m_isUpperFixMode,
					this.transKeyViewData.bottomContainerType, false, false, m_UseNumpadCancelBtn);
			normalKeypad[4]
					.setKeypadActionListener(this);

			keypadContainer.addView(normalKeypad[4]);
		} else {
			return;
		}

		// The old keypad is hidden, not removed, so it stays a child of keypadContainer.
		if (curKeyPad != null)
			curKeyPad.setVisibility(View.INVISIBLE);

		// keypadType - 5 matches the slot filled above, e.g. type 7 uses normalKeypad[2].
		curKeyPad = normalKeypad[(keypadType - 5)];
		curKeyPad.setVisibility(View.VISIBLE);

		// Recording the shown type lets a rebuild through copyFromData open the same keypad.
		this.transKeyViewData.curKeypadType = curKeyPad.keypadType;
		// The space key state is refreshed for the new keypad, which may differ from the old one.
		FetchComplete();
	}

	/**
	 * Fills a result Intent: hex ciphertext, keyed hashes, the dummy text, the secure key, the
	 * input count and optionally the device hash; used for done, cancel and errors alike.
	 */
	public void setIntentData(Intent intent) {
		if (m_toast != null)
			m_toast.cancel();

		// An empty dummyText means no character was stored, and the else branch then puts empty
		// values.
		if (this.transKeyViewData.dummyText.length() > 0) {
			// pswd is the hex form of all real blocks in entry order; its lower-case form is
			// hashed with the secure key and the hash is put in front of it.
			String pswd = TransKeyCipher
					.asHexString(this.transKeyViewData.encryptedData);

			intent.putExtra("", pswd);

			String pswdHash = null;
			byte[] secureKey = transKeyCipher.getSecureKey();
			pswdHash = TransKeyCipher.asHexString(KeyedHash.compute(
					pswd.toLowerCase(), secureKey, 16));

			intent.putExtra("", pswdHash + pswd);

			// Padding to maxLength: with maxLength 8 and inputLength 3, 5 random blocks are
			// appended; with no input or a full field none are added.
			if ((this.transKeyViewData.inputLength > 0)
					&& (this.transKeyViewData.inputLength < this.transKeyViewData.maxLength)) {
				int dummyCount = this.transKeyViewData.maxLength
						- this.transKeyViewData.inputLength;
				int i = 0;
				for (; i < dummyCount; i++) {

					// Padding blocks have 0 in both header bytes, while real blocks start with
					// keypadType + 1 and keyCode + 1, and their other 14 bytes are random.
					byte[] code;
					code = new byte[16];
					code[0] = 0;
					code[1] = 0;

					try {
						SecureRandom prng = SecureRandom
								.getInstance(TransKeyStrings.get(""));

						byte[] bytes = new byte[14];
						prng.nextBytes(bytes);

						System.arraycopy(bytes, 0, code, 2, 14);
					} catch (NoSuchAlgorithmException e) {
						SecureRandom rnd = new SecureRandom();
						byte[] bytes = new byte[14];
						rnd.nextBytes(bytes);

						System.arraycopy(bytes, 0, code, 2, 14);
						e.printStackTrace();
					}

					byte[] dummyBlock = transKeyCipher.encryptData(code, 16);
					String ciphertext = Utils.byteArrayToHex(dummyBlock);
					pswd = new StringBuilder().append(pswd).append(ciphertext)
							.toString();
				}
			}

			// A second keyed hash is computed over the padded string and put in front of it, so
			// this value covers the real blocks and the padding together.
			pswdHash = TransKeyCipher.asHexString(KeyedHash.compute(
					pswd.toLowerCase(), secureKey, 16));

			intent.putExtra("", pswdHash + pswd);

			// The dummy text, the secure key, the real input count and a string of a
			// TransKeyStrings prefix, the hex key and the unpadded hex blocks are added as further
			// extras.
			intent.putExtra("",
					this.transKeyViewData.dummyText);

			intent.putExtra("",
					transKeyCipher.getSecureKey());

			intent.putExtra("", this.transKeyViewData.inputLength);
			intent.putExtra(
					"",
					new StringBuilder().append(TransKeyStrings.get(""))
							.append(TransKeyCipher.asHexString(transKeyCipher
									.getSecureKey()))
							.append(TransKeyCipher
									.asHexString(this.transKeyViewData.encryptedData))
							.toString());

			// With uniqueIDMode 1, the device hash from GetUniqueID is added both alone and
			// prefixed by its keyed hash under the same secure key.
			if (this.transKeyViewData.uniqueIDMode == 1) {
				String hexUniqueID = null;

				String uniqueID = this.GetUniqueID();
				hexUniqueID = TransKeyCipher.asHexString(KeyedHash.compute(
						uniqueID.toLowerCase(), secureKey, 16));
				String message = new StringBuilder().append(hexUniqueID)
						.append(uniqueID).toString();
				intent.putExtra("", uniqueID);
				intent.putExtra("", message);
			}

		} else {

			// With no input, empty strings and a count of 0 are put, but the secure key is still
			// included, and the device hash too in uniqueIDMode 1.
			intent.putExtra("", "");
			intent.putExtra("",
					transKeyCipher.getSecureKey());
			intent.putExtra("", "");
			intent.putExtra("", 0);
			intent.putExtra("", "");
			intent.putExtra("", "");

			if (this.transKeyViewData.uniqueIDMode == 1) {
				String hexUniqueID = null;
				byte[] secureKey = transKeyCipher.getSecureKey();
				String uniqueID = this.GetUniqueID();
				hexUniqueID = TransKeyCipher.asHexString(KeyedHash.compute(
						uniqueID.toLowerCase(), secureKey, 16));
				String message = new StringBuilder().append(hexUniqueID)
						.append(uniqueID).toString();
				intent.putExtra("", uniqueID);
				intent.putExtra("", message);
			}
		}

	}

	/**
	 * Removes the last visible character, then drops the last 16-byte block and the last dummy
	 * character so the display, encryptedData and dummyText stay in step.
	 */
	private void handleBackspace() {
		if (this.transKeyViewData.inputType == 0
				|| this.transKeyViewData.inputType == 2
				|| this.transKeyViewData.inputType == 3
				|| this.transKeyViewData.inputType == 4) {

			// A pending hide task is cancelled so it cannot replace a character after this
			// removal.
			handler.removeCallbacks(hideImageTask);
			// The cursor pair is taken out first, so removeViewAt(count - 1) removes the last
			// character and not the cursor spacer.
			if (this.transKeyViewData.isCursorTwinkle)
				removeCursorView(this.imageKeyContainer);
			int count = imageKeyContainer.getChildCount();
			if (count > 0) {
				imageKeyContainer.removeViewAt(count - 1);
				// resumeCursor puts the cursor pair back at the new end, and setScroll keeps that
				// end in view.
				resumeCursor();
				setScroll();
			} else if (count == 0) {
				resumeCursor();
			}
		} else {
			handler.removeCallbacks(hideImageTask);
			if (this.transKeyViewData.isCursorTwinkle)
				removeCursorView(this.imageKeyContainer);
			int count = imageKeyContainer.getChildCount();

			if (count > 0) {
				imageKeyContainer.removeViewAt(count - 1);
				resumeCursor();
				setScroll();
			} else if (count == 0) {
				resumeCursor();
			}
		}
		// With no input only the view is touched, so inputLength never goes below 0.
		if (this.transKeyViewData.dummyText.length() > 0) {
			try {
				// With inputLength 3 the first 32 bytes are kept and inputLength becomes 2; with 1
				// the buffer becomes null, the same as a fresh view.
				if (this.transKeyViewData.inputLength > 1) {
					byte[] shortened = new byte[(this.transKeyViewData.inputLength - 1) * 16];
					System.arraycopy(this.transKeyViewData.encryptedData, 0, shortened, 0,
							(this.transKeyViewData.inputLength - 1) * 16);
					this.transKeyViewData.encryptedData = shortened;
					this.transKeyViewData.inputLength -= 1;
					shortened = null;
				} else {
					this.transKeyViewData.encryptedData = null;
					this.transKeyViewData.inputLength = 0;
				}
			} catch (Exception e) {
				this.handleClose(e.getMessage());
				e.printStackTrace();
				return;
			}
			// The last dummy character goes with the last block, keeping dummyText.length() equal
			// to inputLength.
			this.transKeyViewData.dummyText = this.transKeyViewData.dummyText.substring(0,
					this.transKeyViewData.dummyText.length() - 1);
		}

		if (m_lastInputView != null)
			m_lastInputView.setImageDrawable(null);
	}

	/**
	 * Public done path with the same minimum-length check as the done button; listener must be set
	 * before it is called.
	 */
	public void completeTranskey() {
		if (transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength) {
			showMinMessageDialog();
		} else {
			if (m_lastInputView != null)
				m_lastInputView.setImageDrawable(null);

			Intent intent = new Intent();

			setIntentData(intent);
			listener.done(intent);
		}
	}

	/**
	 * Rebuild variant used by the data constructor; unlike the two-argument init, it restores
	 * m_isUpperFixMode from the data and clears the last-input view at the end.
	 */
	private void init(TransKeyCipher transKeyCipher,
			TransKeyViewData transKeyViewData, boolean arrangeAnew)
			throws Exception {
		this.transKeyViewData = transKeyViewData;
		this.transKeyCipher = transKeyCipher;
		this.context = getContext();
		this.resources = getResources();
		String resPkg = context.getPackageName();
		int resID = resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg);
		if (resID > 0)
			this.setBackgroundResource(resID);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(TransKeyStrings.get(""));

		TransKeyStrings transKeyStrings = new TransKeyStrings();
		transKeyStrings.setup(context);
		if (transKeyStrings.useAlternate())
			resID = resources.getIdentifier(
					TransKeyStrings.get(""),
					TransKeyStrings.get(""), resPkg);
		else
			resID = resources.getIdentifier(
					TransKeyStrings.get(""),
					TransKeyStrings.get(""), resPkg);

		addView(inflater.inflate(resID, null));

		m_scaledDensity = this.getContext().getResources().getDisplayMetrics().scaledDensity;
		m_line3Padding = (int) (this.transKeyViewData.padding3q * m_scaledDensity);
		m_topPadding = (int) (this.transKeyViewData.paddingq * m_scaledDensity);
		m_highestTopPadding = (int) (this.transKeyViewData.paddingImage * m_scaledDensity);

		m_useClearButton = this.transKeyViewData.useClearButton;

		m_SameKeyEncryptEnable = this.transKeyViewData.sameKeyAsEncrypt;
		keypadContainer = findViewById(resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg));

		normalKeypad = new KeypadView[5];

		// The lock is restored before any keypad is built, so the first keypad starts in the saved
		// state.
		m_isUpperFixMode = this.transKeyViewData.upperFixMode;

		if (this.transKeyViewData.keypadType == 4) {
			getPopupRes();

			// arrangeAnew true ignores keyLayouts[0] and makes a new number layout; the saved
			// layout is used only when it is false.
			if (arrangeAnew) {
				curKeyPad = new KeypadView(context, 4, 2,
						this.transKeyViewData.inputLength,
						this.transKeyViewData.useSpecialCharacter,
						this.transKeyViewData.useKeySound,
						this.transKeyViewData.shiftKeyLayout,
						this.transKeyViewData.paddingq,
						this.transKeyViewData.paddingImage,
						this.transKeyViewData.useMaskDrawable,
						this.transKeyViewData.enableChangeQuerty,
						this.transKeyViewData.bottomContainerType,
						this.transKeyViewData.upperFixMode, false, false,
						this.transKeyViewData.useDoneButtonWithGray);

			} else {
				curKeyPad = new KeypadView(context, 4, 2,
						this.transKeyViewData.keyLayouts[0],
						this.transKeyViewData.inputLength,
						this.transKeyViewData.useSpecialCharacter,
						this.transKeyViewData.useKeySound,
						this.transKeyViewData.shiftKeyLayout,
						this.transKeyViewData.useMaskDrawable,
						this.transKeyViewData.enableChangeQuerty,
						this.transKeyViewData.bottomContainerType,
						this.transKeyViewData.upperFixMode, false, false,
						this.transKeyViewData.useDoneButtonWithGray);
			}
			curKeyPad
					.setKeypadActionListener(this);

			this.transKeyViewData.keyLayouts[0] = curKeyPad.keyLayout;
			keypadContainer.addView(curKeyPad);
		} else {
			showKeypad(this.transKeyViewData.curKeypadType);
		}
		((TextView) findViewById(resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg)))
				.setText(this.transKeyViewData.inputName);

		int btnResId = resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg);
		if (btnResId != 0) {
			m_buttonDone = findViewById(btnResId);
			String sBtnImage = TransKeyStrings.get("");

			switch (this.transKeyViewData.bottomContainerType) {
			case 1:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 2:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 3:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 4:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 5:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 6:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 7:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			}

			btnResId = resources.getIdentifier(sBtnImage,
					TransKeyStrings.get(""), resPkg);
			m_buttonDone.setBackgroundResource(btnResId);
		}

		// The done button must exist in the inflated layout here, because its listener is set
		// outside the id check.
		m_buttonDone
				.setOnClickListener(this);

		String sBtnImage = TransKeyStrings.get("");
		switch (transKeyViewData.bottomContainerType) {
		case 1:
			sBtnImage = sBtnImage + TransKeyStrings.get("");
			break;
		}

		int doneBtn = resources.getIdentifier(sBtnImage,
				TransKeyStrings.get(""), resPkg);
		ImageView imgView = findViewById(btnResId);
		if (imgView != null)
			imgView.setBackgroundResource(doneBtn);

		int nID = 0;

		nID = resources.getIdentifier(TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg);
		if (nID != 0) {
			m_buttonCancel = findViewById(nID);
			sBtnImage = TransKeyStrings.get("");

			switch (this.transKeyViewData.bottomContainerType) {
			case 1:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 2:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 3:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 4:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 5:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 6:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			case 7:
				sBtnImage = sBtnImage + TransKeyStrings.get("");
				break;
			}

			nID = resources.getIdentifier(sBtnImage,
					TransKeyStrings.get(""), resPkg);
			m_buttonCancel.setBackgroundResource(nID);
			m_buttonCancel
					.setOnClickListener(this);
		}

		nID = resources.getIdentifier(TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg);
		m_btnClearAll = findViewById(nID);
		if (nID != 0) {
			if (m_useClearButton == true) {
				m_btnClearAll
						.setOnClickListener(this);
			} else {
				m_btnClearAll.setVisibility(View.GONE);
			}
		}

		editText = findViewById(resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg));

		if (this.transKeyViewData.fontSize > 0)
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					this.transKeyViewData.fontSize);

		m_lastInputView = findViewById(resources.getIdentifier(
				TransKeyStrings.get(""), TransKeyStrings.get(""), resPkg));

		imageKeyContainer = findViewById(resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg));
		keyscrollView = findViewById(resources
				.getIdentifier(TransKeyStrings.get(""),
						TransKeyStrings.get(""), resPkg));

		if (m_useClearButton == false) {
			MarginLayoutParams lays = (MarginLayoutParams) keyscrollView
					.getLayoutParams();
			int px = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
							.getDisplayMetrics());
			lays.setMargins(px, 0, px, 0);
		}

		// Types 0, 2, 3 and 4 are redrawn as images; all other types as blank text views.
		if (this.transKeyViewData.dummyText.length() > 0) {
			if (this.transKeyViewData.inputType == 0
					|| this.transKeyViewData.inputType == 2
					|| this.transKeyViewData.inputType == 3
					|| this.transKeyViewData.inputType == 4) {
				DisplayImage();
			} else {
				displayText();
			}
		}

		removeCursorView(this.imageKeyContainer);
		resumeCursor();
		FetchComplete();

		if (this.transKeyViewData.useKeySound) {
			loadSound(context);
		}
		// The last-input view starts empty after a rebuild, even though DisplayImage may have set
		// it.
		if (m_lastInputView != null) {
			m_lastInputView.setImageDrawable(null);
		}
	}

	/**
	 * Entry point for every key: negative codes are control keys, the rest are characters; done
	 * and cancel return early, and every other key ends with the custom sound and FetchComplete.
	 */
	@Override
	public void onKey(KeypadButton key) {

		// keyCode -9 does nothing at all: no sound and no FetchComplete.
		if (key.keyCode == -9) {
			return;
		}

		if (key.keyCode == -8) {
			handleBackspace();
		} else if (key.keyCode == -6) {
			// keyCode -6 is shift; handleShift only acts on keypads 5 to 8.
			handleShift();
		} else if (key.keyCode == -5) {
			// keyCode -5 is done: below minLength a dialog is shown, otherwise the result goes to
			// listener.done; it returns before the common tail, so FetchComplete does not run.
			if ((this.transKeyViewData.minLength > 0)
					&& (this.transKeyViewData.inputLength < this.transKeyViewData.minLength)) {
				showMinMessageDialog();
			} else {
				handleClose(null);
			}

			// Log
			if (Global.debug)
				Log.d(TransKeyStrings.get(""),
						TransKeyStrings.get(""));
			this.playBtnEffectOnlyResSound(key);
			return;
		} else if (key.keyCode == -10) {
			// keyCode -10 cancels without a minimum-length check.
			handleCancel(null);
			return;
		} else if (key.keyCode == -1) {
			// keyCode -1 switches between the 5/6 and 7/8 keypad families when special characters
			// are enabled; otherwise it rebuilds the keypad already shown, which gives a new
			// KeypadView.
			if (!this.transKeyViewData.useSpecialCharacter) {
				showKeypad(curKeyPad.keypadType);
			} else if ((curKeyPad.keypadType == 5) || (curKeyPad.keypadType == 6)) {

				showKeypad(7);
			} else if ((curKeyPad.keypadType == 7) || (curKeyPad.keypadType == 8)) {

				showKeypad(5);
			}
		} else if (key.keyCode == -2) {
			// keyCode -2 opens keypad 9 and remembers the keypad to return to; with
			// useAnimationDrawable a dialog is shown instead, titled by titleName or by a default
			// label.
			if (!this.transKeyViewData.useAnimationDrawable) {
				if (curKeyPad.keypadType != 9) {
					this.transKeyViewData.lastKeypadType = curKeyPad.keypadType;
					showKeypad(9);
				}
			} else {
				String buttonLabel = TransKeyStrings.get("");
				String message;
				if ((this.transKeyViewData.titleName == null)
						|| (this.transKeyViewData.titleName.length() <= 0))
					message = buttonLabel;
				else
					message = this.transKeyViewData.titleName;
				new AlertDialog.Builder(context)
						.setTitle(message)
						.setPositiveButton(
								TransKeyStrings.get(""),
								new SpecialKeyDialogListener(this)).show();
			}
		} else if (key.keyCode == -3) {
			// keyCode -3 returns from keypad 9; a lastKeypadType of 0 means none was saved and
			// falls back to 5.
			if (!this.transKeyViewData.useAnimationDrawable) {
				if (this.transKeyViewData.lastKeypadType == 0)
					this.transKeyViewData.lastKeypadType = 5;
				this.showKeypad(this.transKeyViewData.lastKeypadType);
			}
		} else if ((this.transKeyViewData.useImeticonKeypad) && (key.keyCode == -4)) {
			// With useImeticonKeypad, keyCode -4 is ignored here with no sound; otherwise it
			// reaches handleCharacter and is stored with a fixed header.
			return;
		} else {
			// Every remaining code, including -4 without useImeticonKeypad, is treated as a
			// character.
			this.handleCharacter(key);
		}

		// Log
		if (Global.debug)
			Log.d(TransKeyStrings.get(""),
					TransKeyStrings.get(""));
		// The custom sound plays for every key that reaches here, control keys included;
		// handleCharacter adds the system click only when custom sound is off.
		this.playBtnEffectOnlyResSound(key);

		FetchComplete();
	}

	/**
	 * Rebuilds one blank RestoredCharTextView per dummy character, so after a restore only the
	 * number of characters is shown.
	 */
	private void displayText() {
		if (this.transKeyViewData.dummyText.length() > 0) {

			for (int i = 0; i < this.transKeyViewData.dummyText.length(); i++) {
				TextView textView = new RestoredCharTextView(
						this, getContext());
				textView.setText("");
				textView.setTextColor(Color.BLACK);

				// percent shrinks the field's text size and the scale rate applies, e.g. size 40
				// at percent 25 and rate 1.0 gives 30.
				float textSize = editText.getTextSize();
				if (this.transKeyViewData.percent > 0)
					textView.setTextSize(textSize
							* (100 - this.transKeyViewData.percent)
							/ 100.0f
							* curKeyPad.getScaleRate());
				else
					textView.setTextSize(textSize);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// 3 scaled units of right margin separate the characters, e.g. 6 px at a density
				// of 2.0.
				params.rightMargin = (int) (m_scaledDensity * 3);
				textView.setLayoutParams(params);
				imageKeyContainer.addView(textView);

				int drawableId = context.getResources().getIdentifier(
						"",
						TransKeyStrings.get(""), context.getPackageName());

				Drawable drawable = context.getResources().getDrawable(
						drawableId);
				if (m_lastInputView != null)
					m_lastInputView.setImageDrawable(drawable);
			}

			resumeCursor();
		}

	}

	/**
	 * Masks the newest character for input types 2, 3 and 4 by swapping the last child for a mask
	 * image; type 0 and text types are not changed by this method.
	 */
	final void ReplaceLastCharToAsterisk() {
		if (this.transKeyViewData.inputType == 2 || this.transKeyViewData.inputType == 3
				|| this.transKeyViewData.inputType == 4) {
			if (this.transKeyViewData.isCursorTwinkle) {
				// With a twinkling cursor the cursor pair is removed first, so the last child is
				// the newest character.
				removeCursorView(imageKeyContainer);

			}
			int count = imageKeyContainer.getChildCount();
			// An empty container is left alone, and no cursor is put back in that case.
			if (count > 0) {
				if (this.transKeyViewData.inputType == 4) {
					if (count >= 1) {
						imageKeyContainer.removeViewAt(count - 1);
					}
				} else {
					imageKeyContainer.removeViewAt(count - 1);
				}

				int drawableId;

				drawableId = resources.getIdentifier(
						KEY_PRE_STRING_INPUT_PASSWORD,
						TransKeyStrings.get(""), this.getContext()
								.getPackageName());

				Drawable drawable = resources.getDrawable(drawableId);
				ImageView bv = new AsteriskImageView(
						this, getContext());
				if (this.transKeyViewData.percent > 0) {
					int width = (int) (drawable.getIntrinsicWidth()
							* (100 - this.transKeyViewData.percent) / 100.0f * curKeyPad
							.getScaleRate());
					int height = (int) (drawable.getIntrinsicHeight()
							* (100 - this.transKeyViewData.percent) / 100.0f * curKeyPad
							.getScaleRate());
					ViewGroup.LayoutParams params1 = new LinearLayout.LayoutParams(
							width,
							height);
					bv.setLayoutParams(params1);
				}

				bv.setImageDrawable(drawable);

				// Type 4 inserts at index count - 1, the slot just emptied; other types append.
				if (this.transKeyViewData.inputType == 4) {
					if (count >= 1) {
						imageKeyContainer.addView(bv, count - 1);
					}
				} else {
					imageKeyContainer.addView(bv);
				}

				// The cursor pair removed above is put back after the mask image.
				resumeCursor();
			}
		}
		// The preview popup is hidden even when nothing was masked.
		TouchZoomUp();
	}

	/**
	 * Masks the previous character first, then appends the image of the new key, looked up by its
	 * label for the current keypad.
	 */
	private void addImage(KeypadButton key) {

		ReplaceLastCharToAsterisk();
		String keyLabel = ITranskeyCommon.getKeyLabel(curKeyPad.keypadType, key.keyCode);

		int drawableId = resources.getIdentifier(keyLabel,
				TransKeyStrings.get(""), this.getContext()
						.getPackageName());

		Drawable drawable = resources.getDrawable(drawableId);
		// Type 3 shows the mask image right away instead of the key image.
		if (this.transKeyViewData.inputType == 3) {
			drawableId = resources.getIdentifier(
					KEY_PRE_STRING_INPUT_PASSWORD,
					TransKeyStrings.get(""), this.getContext()
							.getPackageName());
			drawable = resources.getDrawable(drawableId);

		}

		if (this.transKeyViewData.isCursorTwinkle)
			removeCursorView(this.imageKeyContainer);

		ImageView imgView = new KeyImageView(
				this, getContext());

		if (this.transKeyViewData.percent > 0) {
			int width = (int) (drawable.getIntrinsicWidth()
					* (100 - this.transKeyViewData.percent) / 100.0f * curKeyPad
					.getScaleRate());
			int height = (int) (drawable.getIntrinsicHeight()
					* (100 - this.transKeyViewData.percent) / 100.0f * curKeyPad
					.getScaleRate());
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
					width,
					height);
			imgView.setLayoutParams(params);
		}

		imgView.setImageDrawable(drawable);

		imageKeyContainer.addView(imgView);
		m_lastImageStr = keyLabel;

		// The prefixed image is shown only when it exists, so a missing one keeps the previous
		// last-input image.
		if (m_lastInputView != null) {
			int resId = resources.getIdentifier(
					m_CustomNaviLastInputImage_Prefix + keyLabel,
					TransKeyStrings.get(""), this.getContext()
							.getPackageName());
			Drawable img = null;
			if (resId != 0)
				img = resources.getDrawable(resId);

			if (img != null) {
				m_lastInputView.setImageDrawable(img);
			}
		}

		// hideImmediately masks the new image at once; otherwise the hide task is re-posted so
		// only the newest image is timed, and type 4 keeps its image until the next key masks it.
		if (this.transKeyViewData.hideImmediately == true) {
			ReplaceLastCharToAsterisk();
		} else {

			handler.removeCallbacks(hideImageTask);
			if (this.transKeyViewData.inputType != 4) {
				handler.postDelayed(hideImageTask, (m_hideTimerDelay * 1000));
			}
		}

		resumeCursor();

	}

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the view.
	 */
	private Handler handler = new Handler();

	/**
	 * Posted by addImage and addText after m_hideTimerDelay seconds, and cancelled by backspace,
	 * clear and each new key.
	 */
	private Runnable hideImageTask = new HideImageTask(this);

	/**
	 * Handles the clear, done and cancel buttons; with no listener every click is ignored.
	 */
	@Override
	public void onClick(View v) {

		if (listener != null) {
			// Clear drops all blocks, the count and the dummy text together, so the next key
			// starts a new buffer with inputLength 0.
			if (m_btnClearAll != null && v.getId() == m_btnClearAll.getId()) {

				if (m_lastInputView != null)
					m_lastInputView.setImageDrawable(null);

				imageKeyContainer.removeAllViews();

				this.transKeyViewData.encryptedData = null;
				this.transKeyViewData.inputLength = 0;
				this.transKeyViewData.dummyText = "";
				if (m_toast != null)
					m_toast.cancel();

				handler.removeCallbacks(hideImageTask);
				resumeCursor();
				FetchComplete();
			} else if (v.getId() == m_buttonDone.getId()) {

				// Done applies the minimum-length check, then sends the full intent data to
				// listener.done.
				if ((this.transKeyViewData.minLength > 0)
						&& (this.transKeyViewData.inputLength < this.transKeyViewData.minLength)) {
					showMinMessageDialog();
				} else {
					if (m_lastInputView != null)
						m_lastInputView.setImageDrawable(null);

					Intent intent = new Intent();

					setIntentData(intent);
					listener.done(intent);
				}
			} else if (v.getId() == m_buttonCancel.getId()) {

				// Cancel still builds the full intent data, without a minimum check, and reports
				// it through listener.cancel.
				if (m_lastInputView != null)
					m_lastInputView.setImageDrawable(null);

				Intent intent = new Intent();

				setIntentData(intent);
				listener.cancel(intent);
			}
		}
	}

	/**
	 * On letter keypads the space key is disabled once the field holds maxLength characters and
	 * enabled otherwise; the number keypad's space key is always enabled here.
	 */
	private void setSpaceKeyClickable() {
		if ((this.curKeyPad != null) && (this.transKeyViewData != null)) {
			if ((this.curKeyPad.keypadType != 4)
					&& (this.transKeyViewData.maxLength == this.transKeyViewData.inputLength)) {

				KeypadButton spacekey = this.curKeyPad.getSpaceKey();
				if (spacekey != null) {
					spacekey.setClickable(false);
				}
			} else {
				KeypadButton spacekey = this.curKeyPad.getSpaceKey();
				if (spacekey != null)
					spacekey.setClickable(true);
			}
		}
	}

	/**
	 * Only keypads 5 to 8 react to shift, and each change builds a new keypad through showKeypad.
	 */
	private void handleShift() {

		switch (curKeyPad.keypadType) {

		// Lower-case keypad 5 goes to upper-case keypad 6.
		case 5: { // querty lower -> querty upper

			showKeypad(6);
			break;
		}
		// With enableChangeNumberpad, shift on 6 first sets the lock and rebuilds 6, and a second
		// shift clears it and returns to 5; without it, shift simply returns to 5.
		case 6: {
			if (this.transKeyViewData.enableChangeNumberpad) { // toggles the upper-case lock

				if (m_isUpperFixMode == false) {
					m_isUpperFixMode = true;
					this.transKeyViewData.upperFixMode = m_isUpperFixMode;
					showKeypad(6);
				} else {
					m_isUpperFixMode = false;
					this.transKeyViewData.upperFixMode = m_isUpperFixMode;
					showKeypad(5);
				}
			} else {
				showKeypad(5);
			}
			break;
		}
		// Keypad 7 goes to its upper-case keypad 8.
		case 7: { // querty lower -> querty upper

			showKeypad(8);
			break;
		}
		// Same lock rule as keypad 6, with 8 as the locked keypad and 7 as the one it returns to.
		case 8: {
			if (this.transKeyViewData.enableChangeNumberpad) { // toggles the upper-case lock

				if (m_isUpperFixMode == false) {
					m_isUpperFixMode = true;
					this.transKeyViewData.upperFixMode = m_isUpperFixMode;
					showKeypad(8);
				} else {
					m_isUpperFixMode = false;
					this.transKeyViewData.upperFixMode = m_isUpperFixMode;
					showKeypad(7);
				}
			} else {
				showKeypad(7);
			}
			break;
		}

		}

	}

	/**
	 * Shows the key preview above the pressed key: a background chosen by keypad and column, and,
	 * on letter keypads, an enlarged key image placed inside it.
	 */
	public void TouchZoomDown(int nScaledPopupKeyResId, KeypadButton keyInfo) {

		int pressedKeyCenterX = keyInfo.keyCenterX;
		int pressedKeyTop = keyInfo.keyTop;
		int pressedKeyColumn = keyInfo.keyColumn;

		Drawable currentPopupBackgroundDrawable = null;

		if (curKeyPad.keypadType == 4) {
			currentPopupBackgroundDrawable = m_dNumberPopup;
		} else {
			// Columns 0 and 10 use the left and right backgrounds, which are aligned to the key's
			// left or right edge below; other columns use the middle one, centred on the key.
			if (pressedKeyColumn == 0)
				currentPopupBackgroundDrawable = m_dLeftQuertyPopup;
			else if (pressedKeyColumn == 10)
				currentPopupBackgroundDrawable = m_dRightQuertyPopup;
			else
				currentPopupBackgroundDrawable = m_dMidQuertyPopup;
		}

		if (m_containerZoom == null)
			return;

		int numOfChild = m_containerZoom.getChildCount();
		Button keyPreviewLayout = null, keyPreviewBackground = null;

		// Existing previews are reused: the child tagged 0 is the background and is shown again
		// here.
		if (numOfChild > 0) {
			for (int i = 0; i < numOfChild; i++) {
				View view = m_containerZoom.getChildAt(i);

				Object tag = view.getTag();
				if (tag != null && (Integer) tag == 0) {
					keyPreviewLayout = (Button) view;
					keyPreviewLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		if (keyPreviewLayout == null) {
			keyPreviewLayout = new Button(context);
			keyPreviewLayout.setTag(0); // 0
		}

		// Without a background drawable the popup is not placed at all.
		if (currentPopupBackgroundDrawable == null)
			return;

		keyPreviewLayout
				.setBackgroundDrawable(currentPopupBackgroundDrawable);

		ViewGroup.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int bgRectWidth = currentPopupBackgroundDrawable
				.getIntrinsicWidth();
		int bgRectHeight = currentPopupBackgroundDrawable
				.getIntrinsicHeight();
		// Scaled by the keypad's scale rate, e.g. 100 px at a rate of 1.5 becomes 150.
		bgRectWidth = (int) (bgRectWidth * curKeyPad.getScaleRate());
		bgRectHeight = (int) (bgRectHeight * curKeyPad.getScaleRate());

		int currentKeyPreviewWidth = bgRectWidth;
		int currentKeyPreviewHeight = bgRectHeight;

		// The popup overlaps the key by a fifth of its height: key top 500, height 100 and status
		// bar 24 give 500 - 80 - 24 = 396.
		int layoutTopMargin = pressedKeyTop
				- (int) (currentKeyPreviewHeight * 0.80)
				- this.m_iStatusBarHeight;
		int layoutleftMargin = 0;

		// With a width of 80: column 0 starts at keyLeft, column 10 ends at keyRight, and a key
		// centred at 200 gets a left margin of 160.
		if (pressedKeyColumn == 0)
			layoutleftMargin = keyInfo.keyLeft;
		else if (pressedKeyColumn == 10)
			layoutleftMargin = keyInfo.keyRight
					- currentKeyPreviewWidth;
		else {
			layoutleftMargin = pressedKeyCenterX
					- currentKeyPreviewWidth / 2;
		}

		// The number keypad places only the background, exactly over the key, with no enlarged
		// image.
		if (curKeyPad.keypadType == 4) {
			layoutleftMargin = keyInfo.keyLeft;
			layoutTopMargin = pressedKeyTop - this.m_iStatusBarHeight;

			lp1.width = currentKeyPreviewWidth;
			lp1.height = currentKeyPreviewHeight;
			((RelativeLayout.LayoutParams) lp1).setMargins(layoutleftMargin,
					layoutTopMargin, 0, 0);

			// numOfChild counts children before this call; 0 means the background is new and must
			// be added, otherwise its layout params are replaced.
			if (numOfChild == 0)
				m_containerZoom.addView(keyPreviewLayout, lp1);
			else
				keyPreviewLayout.setLayoutParams(lp1);
			return;
		}

		lp1.width = currentKeyPreviewWidth;
		lp1.height = currentKeyPreviewHeight;
		((RelativeLayout.LayoutParams) lp1).setMargins(layoutleftMargin,
				layoutTopMargin, 0, 0);

		if (numOfChild == 0)
			m_containerZoom.addView(keyPreviewLayout, lp1);
		else
			keyPreviewLayout.setLayoutParams(lp1);

		int childNum = m_containerZoom.getChildCount();
		if (childNum > 0) {
			for (int i = 0; i < childNum; i++) {

				View view = m_containerZoom.getChildAt(i);

				Object tag = view.getTag();
				if (tag != null && (Integer) tag == 1) {
					keyPreviewBackground = (Button) view;
					keyPreviewBackground.setVisibility(View.VISIBLE);
				}
			}
		}

		if (keyPreviewBackground == null) {
			keyPreviewBackground = new Button(context);
			keyPreviewBackground.setTag(1);
		}

		ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Drawable imgZoomKeyDrawable = resources
				.getDrawable(nScaledPopupKeyResId);

		keyPreviewBackground.setBackgroundDrawable(imgZoomKeyDrawable);

		// The key image is 1.5 times its drawable size before scaling, e.g. 40 px becomes 60, then
		// 90 at a scale rate of 1.5.
		int resWidth = (int) ((imgZoomKeyDrawable.getIntrinsicWidth()) * 1.5);
		int resHeight = (int) (imgZoomKeyDrawable.getIntrinsicHeight() * 1.5);

		resWidth = (int) (resWidth * curKeyPad.getScaleRate());
		resHeight = (int) (resHeight * curKeyPad.getScaleRate());

		lp.width = resWidth;
		lp.height = resHeight;

		double ratio1 = 0.38;
		double ratio2 = 1.5;
		double startRatio = 0.65;

		// Landscape uses its own ratios for the horizontal shift and the vertical offset.
		if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ratio1 = 0.3;
			ratio2 = 1.1;
			startRatio = 0.7;
		}

		int leftMarginPointRawX;
		// Edge popups centre the image in a fraction of the background: width 120, image 60 and
		// startRatio 0.65 give (78 - 60) / 2 = 9.
		if (currentPopupBackgroundDrawable == m_dLeftQuertyPopup) {
			leftMarginPointRawX = (int) (bgRectWidth * startRatio
					- resWidth) / 2;
		} else if (currentPopupBackgroundDrawable == m_dRightQuertyPopup) {
			leftMarginPointRawX = (int) (bgRectWidth * startRatio
					- resWidth) / 2;
		} else {
			leftMarginPointRawX = (bgRectWidth - resWidth) / 2;
		}

		// The vertical offset uses the width difference, scaled by ratio2 below: 120 and 60 give
		// 30, and 30 * 1.5 = 45 in portrait.
		int topMarginPointRawY = (bgRectWidth - resWidth) / 2;
		// The right popup shifts its image further right: 9 plus 120 * 0.38 truncated to 45 gives
		// 54 in portrait.
		if (currentPopupBackgroundDrawable == m_dRightQuertyPopup)
			leftMarginPointRawX += (int) (bgRectWidth * ratio1);

		((RelativeLayout.LayoutParams) lp).setMargins(layoutleftMargin
				+ leftMarginPointRawX, layoutTopMargin
				+ (int) (topMarginPointRawY * ratio2), 0, 0);

		// childNum 1 means only the background exists, so the key image is added; otherwise it is
		// repositioned.
		if (childNum == 1) {
			m_containerZoom.addView(keyPreviewBackground, lp);
		} else {
			keyPreviewBackground.setLayoutParams(lp);
		}
	}

	/**
	 * Shows the prefixed image for a saved last-input name; null does nothing, and m_lastInputView
	 * must exist for any other value.
	 */
	public void reloadLastInput(String lastInput) {
		if (lastInput == null)
			return;
		m_lastImageStr = lastInput;
		int resId = resources.getIdentifier(
				m_CustomNaviLastInputImage_Prefix + m_lastImageStr,
				TransKeyStrings.get(""), context.getPackageName());

		if (m_lastImageStr != null) {
			Drawable img;
			img = resources.getDrawable(resId);
			m_lastInputView.setImageDrawable(img);
		}

	}

	/**
	 * Measures the status bar once, hides any open preview, and shows a new one only for a
	 * non-null key while the field is not full.
	 */
	@Override
	public void onDrawPopup(KeypadButton key) {
		getStatusBarHeight();

		TouchZoomUp();

		if (key == null)
			return;

		if ((this.transKeyViewData.maxLength <= this.transKeyViewData.inputLength))
			return;

		String keyLabel = ITranskeyCommon.getKeyLabel(curKeyPad.keypadType, key.keyCode);

		int popupKeyResId = resources.getIdentifier(keyLabel,
				TransKeyStrings.get(""), this.getContext()
						.getPackageName());

		TouchZoomDown(popupKeyResId, key);
	}

	/**
	 * Updates the field after each change: the hint and the clear button follow whether any input
	 * exists, and the space key state follows the length.
	 */
	public void FetchComplete() {
		// Password Field Clear Button
		if (this.transKeyViewData.inputLength == 0) {
			if (editText != null)
				editText.setHint(this.transKeyViewData.helpMessage);
			if ((m_btnClearAll != null) && m_useClearButton)
				m_btnClearAll.setVisibility(View.INVISIBLE);

		} else {
			if (editText != null)
				editText.setHint("");
			if ((m_btnClearAll != null) && m_useClearButton)
				m_btnClearAll.setVisibility(View.VISIBLE);
		}

		// set space key clickable
		if ((this.transKeyViewData.maxLength <= this.transKeyViewData.inputLength))
			return;

		// Reached only while the field is not full, since a full field returns just above.
		setSpaceKeyClickable();
	}

	/**
	 * Reads the visible frame top as the status bar height the first time only; it needs window
	 * set, and later calls return at once.
	 */
	public void getStatusBarHeight() {
		if (m_isGetStatusBar) {
			return;
		}

		m_isGetStatusBar = true;
		Rect frame = new Rect();

		window.getDecorView().getWindowVisibleDisplayFrame(frame);

		int statusBarHeight = frame.top;

		// When the frame is offset to the left, a top above 50 is treated as 0: left 0 and top 24
		// give 24, while left 48 and top 60 give 0.
		if (frame.left != 0) {
			if (statusBarHeight > 50) {
				statusBarHeight = 0;
			}

			m_iStatusBarHeight = statusBarHeight;
		} else
			m_iStatusBarHeight = statusBarHeight;

	}

	/**
	 * Appends a blank CharTextView for each key, so the typed character never reaches the screen
	 * as text.
	 */
	private void addText(KeypadButton key) {
		if (this.transKeyViewData.isCursorTwinkle)
			removeCursorView(this.imageKeyContainer);

		TextView textView = new CharTextView(
				this, getContext());
		textView.setText("");
		textView.setTextColor(Color.BLACK);

		// The text view is sized from the field's text size, shrunk by percent and scaled like the
		// images.
		float textSize = editText.getTextSize();
		if (this.transKeyViewData.percent > 0)
			textView.setTextSize(textSize * (100 - this.transKeyViewData.percent) / 100.0f
					* curKeyPad.getScaleRate());
		else
			textView.setTextSize(textSize);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = (int) (m_scaledDensity * 3);
		textView.setLayoutParams(params);

		imageKeyContainer.addView(textView);

		int drawableId = context.getResources().getIdentifier(
				"",
				TransKeyStrings.get(""), context.getPackageName());

		Drawable drawable = context.getResources().getDrawable(drawableId);
		if (m_lastInputView != null)
			m_lastInputView.setImageDrawable(drawable);

		resumeCursor();

		TouchZoomUp();

		// hideImmediately does nothing here; otherwise the hide task is re-posted with the same
		// delay as for images.
		if (this.transKeyViewData.hideImmediately == true) {
		} else {

			handler.removeCallbacks(hideImageTask);
			if (this.transKeyViewData.inputType != 4) {
				handler.postDelayed(hideImageTask, (m_hideTimerDelay * 1000));
			}

		}
	}

	/**
	 * Warns that the minimum length is not reached; the default title is minLength followed by a
	 * suffix, e.g. 6 and the suffix, and a non-empty inputAlertMessage replaces it.
	 */
	private void showMinMessageDialog() {
		String buttonLabel = this.transKeyViewData.minLength
				+ TransKeyStrings.get("");
		String message;
		if ((this.transKeyViewData.inputAlertMessage == null)
				|| (this.transKeyViewData.inputAlertMessage.length() <= 0))
			message = buttonLabel;
		else
			message = this.transKeyViewData.inputAlertMessage;
		new AlertDialog.Builder(context)
				.setTitle(message)
				.setPositiveButton(TransKeyStrings.get(""),
						new MinMessageDialogListener(this)).show();
	}

	/**
	 * Sets the info text view when it exists in the layout; otherwise the message is dropped.
	 */
	public void setInfoMessage(String message) {
		String resPkg = context.getPackageName();
		TextView textView = findViewById(resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg));
		if (textView != null)
			textView.setText(message);
	};

	/**
	 * Loads the zoom container and the four popup backgrounds by name; it runs before each keypad
	 * is built so TouchZoomDown has them.
	 */
	private void getPopupRes() {
		String resPkg = context.getPackageName();
		m_containerZoom = findViewById(resources
				.getIdentifier(TransKeyStrings.get(""),
						TransKeyStrings.get(""), resPkg));

		int drawableId = resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg);
		m_dNumberPopup = resources.getDrawable(drawableId);
		drawableId = resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg);
		m_dLeftQuertyPopup = resources.getDrawable(drawableId);
		drawableId = resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg);
		m_dMidQuertyPopup = resources.getDrawable(drawableId);
		drawableId = resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg);
		m_dRightQuertyPopup = resources.getDrawable(drawableId);
	}

	/**
	 * Hides every child of the zoom container but keeps them, so TouchZoomDown can reuse them by
	 * tag.
	 */
	public void TouchZoomUp() {
		if (m_containerZoom == null)
			return;

		int numOfChild = m_containerZoom.getChildCount();

		if (numOfChild > 0) {
			for (int i = 0; i < numOfChild; i++) {
				View view = m_containerZoom.getChildAt(i);
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Removes the first CursorView and the view right after it, its spacer, and returns true;
	 * returns false when there is no cursor.
	 */
	private boolean removeCursorView(LinearLayout layout) {
		View view = null;
		int count;

		count = layout.getChildCount();

		for (int i = 0; i < count; i++) {
			view = layout.getChildAt(i);

			View nextView = null;
			// The next view is read before removal, and getChildAt returns null past the end, so a
			// cursor without a spacer is removed alone.
			nextView = layout.getChildAt(i + 1);
			if (view instanceof CursorView) {
				layout.removeView(view);

				if (nextView == null)
					return true;
				layout.removeView(nextView);

				return true;
			}
		}
		return false;
	}

	/**
	 * Plays the system click on the key only when custom key sound is off, so the two sound paths
	 * never both play.
	 */
	private void playBtnEffectOnlyInternalSound(KeypadButton key) {
		if (!this.transKeyViewData.useKeySound) {
			if (Global.debug)
				Log.d(TransKeyStrings.get(""),
						TransKeyStrings.get(""));
			key.playSoundEffect(SoundEffectConstants.CLICK);
		}
	}

	/**
	 * Sets the notice text view when it exists in the layout; otherwise the message is dropped.
	 */
	public void setNoticeMessage(String message) {
		String resPkg = context.getPackageName();
		TextView textView = findViewById(resources.getIdentifier(
				TransKeyStrings.get(""),
				TransKeyStrings.get(""), resPkg));
		if (textView != null)
			textView.setText(message);
	};

	/**
	 * Same as handleClose but reports through listener.cancel.
	 */
	private void handleCancel(String errorMessage) {
		if (listener != null) {
			Intent intent = new Intent();

			if (errorMessage != null && errorMessage.length() > 0) {
				intent.putExtra("", 0);
				intent.putExtra("", errorMessage);
			}

			setIntentData(intent);

			listener.cancel(intent);
		}
	}

	/**
	 * Appends a cursor pair only when isCursorTwinkle is set; callers remove the old pair first so
	 * only one remains.
	 */
	public void resumeCursor() {
		if (this.transKeyViewData.isCursorTwinkle)
			addCursorView(imageKeyContainer);
	}

	/**
	 * A pool of up to 5 simultaneous streams on the music stream; the key sound is loaded by
	 * resource name.
	 */
	private void loadSound(Context context) {

		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		int soundResId = resources.getIdentifier(TransKeyStrings.get(""),
				TransKeyStrings.get(""), context.getPackageName());

		if (soundResId != 0)
			soundId = soundPool.load(context, soundResId, 1);
	}

	/**
	 * External finish: isDown true behaves like the done key and false like cancel, both below
	 * minLength showing the dialog instead.
	 */
	public void finishTransKey(boolean isDown) {
		if (isDown) {
			if ((this.transKeyViewData.minLength > 0)
					&& (this.transKeyViewData.inputLength < this.transKeyViewData.minLength)) {
				showMinMessageDialog();
			} else {
				handleClose(null);
			}

		} else {

			if ((this.transKeyViewData.minLength > 0)
					&& (this.transKeyViewData.inputLength < this.transKeyViewData.minLength)) {
				showMinMessageDialog();
			} else {
				handleCancel(null);
			}
		}

		FetchComplete();
	}

	/**
	 * The device hash from ITranskeyCommon, added to the intent in uniqueIDMode 1.
	 */
	public String GetUniqueID() {
		return ITranskeyCommon.getDeviceHash(context);
	}

	/**
	 * Returns a random printable character: nextInt(93) gives 0 to 92, so the result lies between
	 * 33 and 125; if the algorithm is missing, char 0 is returned.
	 */
	private char createDummy(int keyCode) {
		int intLowerBound = 33;
		int intUpperBound = 126;

		char character = 0;
		int code = 0;
		try {
			SecureRandom random = SecureRandom
					.getInstance(TransKeyStrings.get(""));
			code = random.nextInt(intUpperBound - intLowerBound);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return character;
		}

		character = (char) (code + intLowerBound);

		return character;
	}

	/**
	 * A null or empty prefix clears it; otherwise a separator from TransKeyStrings is appended
	 * before it is used in image names.
	 */
	public void setCustumNaviImagePrefix(String prefix) {
		if (prefix == null || prefix.length() == 0) {
			m_CustomNaviLastInputImage_Prefix = "";
		} else
			m_CustomNaviLastInputImage_Prefix = prefix
					+ TransKeyStrings.get("");
	}

	/**
	 * Reports whether any CursorView is a child of the layout; a null layout gives false.
	 */
	private boolean existCursorView(LinearLayout layout) {

		if (layout == null)
			return false;

		int count = layout.getChildCount();

		for (int i = 0; i < count; i++) {
			View view = layout.getChildAt(i);
			if (view instanceof CursorView)
				return true;
		}

		return false;
	}

	// plays the key sound loaded from resources
	private void playBtnEffectOnlyResSound(KeypadButton key) {
		// Plays only when custom key sound is on; a soundId of 0 means no sound was loaded, so
		// play is skipped.
		if (this.transKeyViewData.useKeySound) {
			if (Global.debug)
				Log.d(TransKeyStrings.get(""),
						TransKeyStrings.get(""));
			if (soundId != 0) {
				soundPool.play(soundId, 1, 1, 0, 0, 1);
			}
		}
	}

	/**
	 * Number of stored characters, equal to the number of 16-byte blocks in encryptedData.
	 */
	public int getInputLength() {
		return this.transKeyViewData.inputLength;
	}

	/**
	 * Scrolls fully right so the newest character is visible.
	 */
	final void setScroll() {
		keyscrollView.fullScroll(View.FOCUS_RIGHT);
	}

	/**
	 * Must be set before done or cancel can deliver a result.
	 */
	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Needed before the first key popup, since getStatusBarHeight reads this window.
	 */
	public void setWindow(Window window) {
		this.window = window;
	}

}
