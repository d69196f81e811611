/*
 * Binding callback for ScanActivity that turns the service's IBinder into an IMvcIsolService
 * through Stub.asInterface and stores it in the activity with serviceBound set to true. On
 * disconnect both are reset.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;

final class IsolServiceConnection implements ServiceConnection {
    final ScanActivity activity;

    IsolServiceConnection(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // asInterface yields the Stub itself in the same process and a Proxy otherwise, so calls
        // on mvcIsolService may throw RemoteException.
        this.activity.mvcIsolService = IMvcIsolService.Stub.asInterface(iBinder);
        this.activity.serviceBound = true;
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName componentName) {
        // Clearing both together keeps serviceBound false whenever mvcIsolService has been dropped
        // here.
        this.activity.mvcIsolService = null;
        this.activity.serviceBound = false;
    }
}
