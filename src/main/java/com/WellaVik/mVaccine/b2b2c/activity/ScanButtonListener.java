/*
 * Click handler that calls showExitDialog on its ScanActivity and holds no other state.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class ScanButtonListener implements View.OnClickListener {
    final ScanActivity activity;

    ScanButtonListener(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.showExitDialog();
    }
}
