package com.WellaVik.mVaccine.b2b2c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceSecurityUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        String id = DeviceSecurityUtil.getDeviceId(context);

        assertFalse(id.isEmpty());
        assertEquals(id, DeviceSecurityUtil.getDeviceId(context));
    }
}
