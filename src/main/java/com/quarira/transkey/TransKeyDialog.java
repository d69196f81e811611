/*
 * Shows the keypad in a Dialog owned by the given Context and passes its result on to a listener.
 * init must run first: it keeps the Intent and builds the cipher once with
 * TransKeyActivity.createCipher. Each showKeypad then builds a new view and Dialog with
 * TransKeyActivity.createView. Because the cipher is built once, every keypad shown after one init
 * uses the same secure key. This object is the view's listener; done and cancel close the dialog
 * and then forward the Intent.
 */
package com.quarira.transkey;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The keypad in a dialog over its Activity: a TransKeyView built from the mTK_* extras given to
 * init. The view's result Intent goes to the listener unchanged, after the dialog closes.
 */
public class TransKeyDialog implements ITransKeyActionListener {
	private static final String TAG = TransKeyDialog.class.getSimpleName();

	private final Context activity;
	private Intent intent;
	private TransKeyCipher cipher;
	private ITransKeyActionListener listener;
	private Dialog dialog;

	public TransKeyDialog(Context activity) {
		this.activity = activity;
	}

	public void init(Intent intent) {
		this.intent = intent;
		this.cipher = TransKeyActivity.createCipher(intent);
	}

	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.listener = listener;
	}

	/** Shows the keypad of keypadType; the second argument is not used. */
	public void showKeypad(int keypadType, int unused) {
		try {
			TransKeyView view = TransKeyActivity.createView(activity, intent, cipher, keypadType);
			// A new Dialog on each call replaces the field, so done and cancel only close the
			// latest one.
			dialog = new Dialog(activity);
			view.setTransKeyListener(this);
			view.setWindow(dialog.getWindow());
			dialog.setContentView(view);
			dialog.show();
		} catch (Exception e) {
			// On failure no dialog is shown and the listener is never called.
			Log.w(TAG, e);
		}
	}

	@Override
	public void done(Intent intent) {
		// Dismissed before the listener runs, so the listener sees the keypad already closed.
		dialog.dismiss();
		listener.done(intent);
	}

	@Override
	public void cancel(Intent intent) {
		dialog.dismiss();
		listener.cancel(intent);
	}
}
