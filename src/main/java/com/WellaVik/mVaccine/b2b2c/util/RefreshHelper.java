package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

/** Reruns the engine update from the given site: DeviceSecurityUtil.updateEngine under the name ScanThread uses. */
public final class RefreshHelper {

    public static void refresh(Context context, String siteUrl) {
        DeviceSecurityUtil.updateEngine(context, siteUrl);
    }
}
