/*
 * Closes the "too short" alert by dismissing its dialog, whatever button was pressed; the owner
 * view passed in is not kept.
 */
package com.quarira.transkey;

import android.content.DialogInterface;

/** The button of the "too short" alert: closes it. */
class MinMessageDialogListener implements DialogInterface.OnClickListener {
	MinMessageDialogListener(TransKeyView owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
