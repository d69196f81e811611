/*
 * Checks how the secure keypad behaves when its view stops at the layout inflater, as it does
 * under Robolectric. Run as a full-screen activity, it sets a cancel result and finishes. Run as a
 * dialog, it catches the stop itself and shows nothing, so the calling code carries on. Both tests
 * start from the same extras the host app sends.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransKeyActivityTest {
	/** The extras MainActivity.showTransKey writes. */
	private static Intent keypadIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransKeyActivity.class);
		intent.putExtra("mTK_keypadType", 5);
		intent.putExtra("mTK_inputType", 4);
		intent.putExtra("mTK_label", "");
		intent.putExtra("mTK_maxLength", 8);
		intent.putExtra("mTK_cryptType", 1);
		intent.putExtra("mTK_secureKey", new byte[] {});
		return intent;
	}

	/** The view stops at its hidden layout inflater: the activity hands back a cancel and ends. */
	@Test
	public void activityStoppedByTheHiddenLayoutCancelsAndFinishes() {
		// setup() runs create, start and resume. By the time it returns, the stop must already
		// have set the cancel result and called finish.
		TransKeyActivity activity = Robolectric.buildActivity(TransKeyActivity.class, keypadIntent()).setup().get();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	/** The same stop inside the dialog is caught there: no dialog, no result, the caller goes on. */
	@Test
	public void dialogStoppedByTheHiddenLayoutShowsNothing() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TransKeyDialog dialog = new TransKeyDialog(host);
		dialog.init(keypadIntent());

		// showKeypad is called directly on the dialog. A null latest dialog shows the failure was
		// caught before anything was shown.
		dialog.showKeypad(4, 0);

		assertNull(ShadowDialog.getLatestDialog());
	}
}
