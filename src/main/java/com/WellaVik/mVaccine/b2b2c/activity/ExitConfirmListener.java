/*
 * Handler for the confirming button of ScanActivity's exit dialog. It dismisses the dialog, passes
 * code 1100 with no extra values to ResultHelper.showResult, and only then finishes the activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.ResultHelper;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    ExitConfirmListener(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        ResultHelper.showResult(this.activity, 1100, new String[0]);
        this.activity.finish();
    }
}
