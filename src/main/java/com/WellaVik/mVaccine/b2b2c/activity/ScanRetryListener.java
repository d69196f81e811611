/*
 * Dialog button handler for BackgroundScan that dismisses the dialog and finishes the screen
 * before reporting code 1210 with warningMessage. It then sets the shared
 * BackgroundScanActivity.rootCheckResult to 1.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.ResultReporter;

final class ScanRetryListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    ScanRetryListener(BackgroundScan backgroundScan) {
        this.scan = backgroundScan;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.scan.finish();
        ResultReporter.report(this.scan, 1210, new String[]{this.scan.warningMessage});
        BackgroundScanActivity.rootCheckResult = 1;
    }
}
