/*
 * Passes the native engine's package list to DeviceSecurityUtil.reportAppsWithResult, together
 * with the context, API URL and result callback captured at construction.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

import com.solrelia.smartmedic.core.SmartMedicJni;

import java.util.ArrayList;

/** Reports the engine's package list, as text rows, to the server. */
final class NativePkgInfoCallback implements SmartMedicJni.PkgInfoListener {
    private final Context context;
    private final String apiUrl;
    private final ResultCallback callback;

    NativePkgInfoCallback(Context context, String apiUrl, ResultCallback callback) {
        this.context = context;
        this.apiUrl = apiUrl;
        this.callback = callback;
    }

    @Override
    public void onPkgInfo(ArrayList list) {
        // Runs on whatever thread the engine calls back on.
        DeviceSecurityUtil.reportAppsWithResult(context, apiUrl, callback, list);
    }
}
