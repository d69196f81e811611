/*
 * Click handler that asks its ScanActivity to show the exit dialog, the same action
 * ScanButtonListener performs.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class RotatedScanButtonListener implements View.OnClickListener {
    final ScanActivity activity;

    RotatedScanButtonListener(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.showExitDialog();
    }
}
