/*
 * Click handler that switches its UiScanActivity to STATE_SCANNING through setFragment, passing 0
 * and null for the remaining arguments.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class ScanClickListener implements View.OnClickListener {
    final UiScanActivity activity;

    ScanClickListener(UiScanActivity uiScanActivity) {
        this.activity = uiScanActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.setFragment(UiScanActivity.STATE_SCANNING, 0, null);
    }
}
