/*
 * Dialog button handler for BackgroundScan that dismisses the dialog, reports code 1220 with
 * warningMessage, finishes the screen, and then sets the shared static
 * BackgroundScanActivity.rootCheckResult to 1.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.ResultReporter;

final class ScanDismissListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    ScanDismissListener(BackgroundScan backgroundScan) {
        this.scan = backgroundScan;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        ResultReporter.report(this.scan, 1220, new String[]{this.scan.warningMessage});
        this.scan.finish();
        BackgroundScanActivity.rootCheckResult = 1;
    }
}
