/*
 * Implemented by the caller; each method receives an Intent from the keypad.
 */
package com.quarira.transkey;

import android.content.Intent;

/** Receives the keypad's result: the typed data on done, or the cancel. */
public interface ITransKeyActionListener {
	void done(Intent intent);

	void cancel(Intent intent);
}
