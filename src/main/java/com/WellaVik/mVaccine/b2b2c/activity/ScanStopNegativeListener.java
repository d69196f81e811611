/*
 * Handler for the declining button of BackgroundScanActivity's stop dialog. It only dismisses the
 * dialog, and no flag or code changes.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanStopNegativeListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    ScanStopNegativeListener(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
