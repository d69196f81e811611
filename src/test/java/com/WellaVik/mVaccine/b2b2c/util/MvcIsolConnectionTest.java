package com.WellaVik.mVaccine.b2b2c.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MvcIsolConnectionTest {

    /** A binder of another process: hands each call through a parcel to the service's stub. */
    private static IBinder remote(final IMvcIsolService.Stub stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void isolatedServiceAnswersTheRootCheckThroughTheBinder() throws Exception {
        MvcIsolConnection connection = new MvcIsolConnection();
        connection.onServiceConnected(null, remote(new IMvcIsolService.Stub() {
            @Override
            public boolean isMagiskPresent() {
                return true;
            }
        }));

        assertTrue(CommonUtil.mvcIsolEnabled);
        assertNotSame(null, CommonUtil.mvcIsolService);
        assertTrue(DeviceSecurityUtil.checkMagiskService(CommonUtil.mvcIsolService));

        connection.onServiceDisconnected(null);
        assertFalse(CommonUtil.mvcIsolEnabled);
        assertNull(CommonUtil.mvcIsolService);
    }
}
