package com.WellaVik.mVaccine.b2b2c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class EngineHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void whiteAppIsOneOnTheEnginesAllowList() throws Exception {
        assertFalse(CommonUtil.isWhiteApp(context, "com.example.allowed"));
        try (FileWriter list = new FileWriter(new File(context.getFilesDir(), EngineHelper.WHITE_LIST))) {
            list.write("com.example.other\ncom.example.allowed\n");
        }

        assertTrue(CommonUtil.isWhiteApp(context, "com.example.allowed"));
        assertFalse(CommonUtil.isWhiteApp(context, "com.example.unknown"));
    }

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        String id = DeviceSecurityUtil.getDeviceId(context);

        assertFalse(id.isEmpty());
        assertEquals(id, DeviceSecurityUtil.getDeviceId(context));
    }
}
