/*
 * Click handler bound to one BannerItem that opens the item's link URI through
 * DeviceSecurityUtil.openUri, with BackgroundScanActivity as the context. Each banner view needs
 * its own instance, because the item is fixed at construction.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.BannerItem;
import com.WellaVik.mVaccine.b2b2c.util.DeviceSecurityUtil;

final class BannerClickListener implements View.OnClickListener {
    final BackgroundScanActivity activity;
    final BannerItem item;

    BannerClickListener(BackgroundScanActivity backgroundScanActivity, BannerItem bannerItem) {
        this.activity = backgroundScanActivity;
        this.item = bannerItem;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        DeviceSecurityUtil.openUri(this.activity, this.item.getLinkUri());
    }
}
