/*
 * Runs the keypad as a whole Activity. onCreate reads its launch Intent, builds the cipher with
 * createCipher and the view with createView, then becomes the view's listener so that done and
 * cancel end the Activity. TransKeyDialog reuses the two static builders, so both hosts read the
 * same extras the same way. If building fails, the caller still gets a result: RESULT_CANCELED
 * with no data.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.security.SecureRandom;

/**
 * The full-screen keypad: a TransKeyView built from the mTK_* extras of its Intent. The view's
 * result Intent goes back to the caller unchanged, RESULT_OK on done and RESULT_CANCELED on cancel.
 */
public class TransKeyActivity extends Activity implements ITransKeyActionListener {
	private static final String TAG = TransKeyActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		try {
			// A missing mTK_keypadType extra falls back to keypad type 5.
			TransKeyView view = createView(this, intent, createCipher(intent),
					intent.getIntExtra("mTK_keypadType", 5));
			view.setTransKeyListener(this);
			view.setWindow(getWindow());
			setContentView(view);
		} catch (Exception e) {
			Log.w(TAG, e);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/** The cipher of mTK_cryptType (1 SEED, 2 ARIA) under mTK_secureKey, or a new random key when that is empty. */
	static TransKeyCipher createCipher(Intent intent) {
		// Only cryptType 2 picks ARIA; 1, a missing extra and any other value all pick SEED.
		TransKeyCipher cipher = new TransKeyCipher(intent.getIntExtra("mTK_cryptType", 1) == 2 ? "ARIA" : "SEED");
		byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");
		// A null or zero-length key is replaced by 16 fresh random bytes, which the cipher then
		// holds for getSecureKey to return.
		if (secureKey == null || secureKey.length == 0) {
			secureKey = new byte[16];
			new SecureRandom().nextBytes(secureKey);
		}
		cipher.setSecureKey(secureKey);
		return cipher;
	}

	/** The keypad view of keypadType, set up from the extras the caller writes. */
	static TransKeyView createView(Context context, Intent intent, TransKeyCipher cipher, int keypadType)
			throws Exception {
		// keypadType is passed twice, as the keypad type and as the start keypad type; the
		// commented literals are fixed for every caller.
		return new TransKeyView(context, cipher, keypadType,
				intent.getIntExtra("mTK_inputType", 4),
				intent.getStringExtra("mTK_label"),
				intent.getIntExtra("mTK_maxLength", 0),
				0, 0, // minLength, uniqueIDMode
				intent.getBooleanExtra("mTK_disableSymbol", false),
				intent.getBooleanExtra("mTK_disableSpace", false),
				true, // useSpecialCharacter
				intent.getStringExtra("mTK_setHint"),
				intent.getStringExtra("mTK_maxLengthMessage"),
				null, // inputAlertMessage
				0, 0, 0, // padding3q, paddingq, paddingImage
				intent.getIntExtra("mTK_SetEditCharReduceRate", 0),
				intent.getBooleanExtra("mTK_showCursor", false),
				intent.getStringExtra("mTK_disableSymbolMessage"),
				intent.getIntExtra("mTK_setHintTextSize", 0),
				false, 0, keypadType, // useKeySound, shift_key_layout, startKeypadType
				false, false, false, // useMaskDrawable, enableChangeQuerty, enableChangeNumberpad
				0, true, false, true); // bottomContainerType, bUseClearButton, useDoneButtonWithGray, sameKeyAsEncrypt
	}

	@Override
	public void done(Intent intent) {
		// The view's Intent is passed through unchanged as the result data.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void cancel(Intent intent) {
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
