/*
 * Handler for the negative button of ScanActivity's exit dialog. It dismisses the dialog and
 * clears both stopRequested and exitRequested, so neither request stays pending.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    ExitCancelListener(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.stopRequested = false;
        this.activity.exitRequested = false;
    }
}
