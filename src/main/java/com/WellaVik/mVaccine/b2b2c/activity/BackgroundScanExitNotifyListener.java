/*
 * Dialog button handler that closes the background scan activity: it dismisses the dialog, sets
 * finished, reports code 1200 with resultSummary, finishes the activity and then updates the alert
 * notification under ALERT_NOTIFICATION_ID.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;
import com.WellaVik.mVaccine.b2b2c.util.ResultReporter;

final class BackgroundScanExitNotifyListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    BackgroundScanExitNotifyListener(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.finished = true;
        ResultReporter.report(this.activity, 1200, new String[]{this.activity.resultSummary});
        this.activity.finish();
        // This runs after finish(), so it uses the application context rather than the finishing
        // activity.
        NotificationHelper.update(this.activity.getApplicationContext(), BackgroundScanActivity.ALERT_NOTIFICATION_ID);
    }
}
