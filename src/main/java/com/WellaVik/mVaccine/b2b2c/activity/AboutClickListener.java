/*
 * Click handler for BackgroundScanActivity that hands the activity and a fixed string, passed
 * through ScanOption.decode, to DeviceSecurityUtil.openUri. It keeps no state besides the activity
 * reference.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.data.ScanOption;
import com.WellaVik.mVaccine.b2b2c.util.DeviceSecurityUtil;

final class AboutClickListener implements View.OnClickListener {
    final BackgroundScanActivity activity;

    AboutClickListener(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        DeviceSecurityUtil.openUri(this.activity, ScanOption.decode(""));
    }
}
