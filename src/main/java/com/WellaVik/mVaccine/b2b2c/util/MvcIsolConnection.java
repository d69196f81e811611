/*
 * Publishes the bound isolated service to CommonUtil's static fields on connect and clears them on
 * disconnect.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;

/** Keeps the isolated root-check service for CommonUtil while it is bound. */
final class MvcIsolConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        CommonUtil.mvcIsolService = IMvcIsolService.Stub.asInterface(service);
        CommonUtil.mvcIsolEnabled = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Called when the service process goes away; if it comes back, onServiceConnected runs
        // again and restores both fields.
        CommonUtil.mvcIsolEnabled = false;
        CommonUtil.mvcIsolService = null;
    }
}
