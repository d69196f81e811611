/*
 * Dialog button handler for BackgroundScan that reports code 1200 with warningMessage before it
 * dismisses the dialog. It then finishes the screen, calls releaseResources and updates the alert
 * notification under ALERT_NOTIFICATION_ID.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;
import com.WellaVik.mVaccine.b2b2c.util.ResultReporter;

final class ScanNotifyListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    ScanNotifyListener(BackgroundScan backgroundScan) {
        this.scan = backgroundScan;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        ResultReporter.report(this.scan, 1200, new String[]{this.scan.warningMessage});
        dialogInterface.dismiss();
        this.scan.finish();
        this.scan.releaseResources();
        // This runs after finish(), so it takes the application context rather than the finishing
        // screen.
        NotificationHelper.update(this.scan.getApplicationContext(), BackgroundScanActivity.ALERT_NOTIFICATION_ID);
    }
}
