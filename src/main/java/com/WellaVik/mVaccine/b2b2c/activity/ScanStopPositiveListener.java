/*
 * Handler for the confirming button of BackgroundScanActivity's stop dialog. It dismisses the
 * dialog, sets finished, sends code 1100 with no values through ResultHelper.sendResultCode and
 * finishes the activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.ResultHelper;

final class ScanStopPositiveListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    ScanStopPositiveListener(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.finished = true;
        // Sent before finish(), so the code goes out while the activity is still running.
        ResultHelper.sendResultCode(this.activity, 1100, new String[0]);
        this.activity.finish();
    }
}
