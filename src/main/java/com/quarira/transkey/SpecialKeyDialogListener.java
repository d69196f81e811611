/*
 * Closes the "symbols disabled" alert by dismissing its dialog, whatever button was pressed; the
 * owner view is not kept.
 */
package com.quarira.transkey;

import android.content.DialogInterface;

/** The button of the "symbols disabled" alert: closes it. */
class SpecialKeyDialogListener implements DialogInterface.OnClickListener {
	SpecialKeyDialogListener(TransKeyView owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
