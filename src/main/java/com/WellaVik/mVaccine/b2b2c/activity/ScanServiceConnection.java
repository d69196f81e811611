/*
 * ServiceConnection shared by BackgroundScanActivity and UiScanActivity. The constructor used
 * decides which activity's fields receive the IMvcIsolService from Stub.asInterface and its bound
 * flag. Exactly one of the two references is non-null, and both callbacks branch on whether
 * activity is null.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;

final class ScanServiceConnection implements ServiceConnection {
    final BackgroundScanActivity activity;
    final UiScanActivity uiScanActivity;

    ScanServiceConnection(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
        this.uiScanActivity = null;
    }

    ScanServiceConnection(UiScanActivity uiScanActivity) {
        this.activity = null;
        this.uiScanActivity = uiScanActivity;
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Converted before branching, so both owners get the same kind of object: the Stub itself
        // in-process, a Proxy otherwise.
        IMvcIsolService service = IMvcIsolService.Stub.asInterface(iBinder);
        if (this.activity != null) {
            this.activity.mvcService = service;
            this.activity.serviceBound = true;
        } else {
            this.uiScanActivity.service = service;
            this.uiScanActivity.bound = true;
        }
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName componentName) {
        // Called when the service's process is lost, not on unbind; the owner then holds null and
        // false until onServiceConnected runs again.
        if (this.activity != null) {
            this.activity.mvcService = null;
            this.activity.serviceBound = false;
        } else {
            this.uiScanActivity.service = null;
            this.uiScanActivity.bound = false;
        }
    }
}
