package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.ResultReporter;

final class ScanCancelListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    ScanCancelListener(BackgroundScan backgroundScan) {
        this.scan = backgroundScan;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        BackgroundScan backgroundScan = this.scan;
        ResultReporter.report(backgroundScan, 1250, new String[]{backgroundScan.warningMessage});
        this.scan.finish();
    }
}
