/*
 * Exposes one binder whose single call runs DeviceSecurityUtil.checkNative inside this service and
 * returns the verdict to the binding process.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.util.DeviceSecurityUtil;

/** Runs the native root check in an isolated process (bound by DeviceSecurityUtil.bindIsolService). */
public class MvcIsolService extends Service {

    /**
     * One stub instance serves every client, since onBind returns this same field each time.
     */
    private final IMvcIsolService.Stub binder = new IMvcIsolService.Stub() {
        @Override
        public boolean isMagiskPresent() {
            // The service itself is the Context; the second argument is null.
            return DeviceSecurityUtil.checkNative(MvcIsolService.this, null);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
