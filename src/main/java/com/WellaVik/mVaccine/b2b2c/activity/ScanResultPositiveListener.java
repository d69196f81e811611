/*
 * Dialog button handler for BackgroundScanActivity that dismisses the dialog and then calls
 * openResultLog. It neither finishes the activity nor reports a code.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanResultPositiveListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    ScanResultPositiveListener(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.openResultLog();
    }
}
