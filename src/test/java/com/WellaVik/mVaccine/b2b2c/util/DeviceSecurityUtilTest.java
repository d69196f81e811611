package com.WellaVik.mVaccine.b2b2c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceSecurityUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        String id = DeviceSecurityUtil.getDeviceId(context);

        assertFalse(id.isEmpty());
        assertEquals(id, DeviceSecurityUtil.getDeviceId(context));
    }

    @Test
    public void failedReportStillAnswersTheCallback() throws Exception {
        List<Integer> codes = new ArrayList<>();
        ResultCallback callback = (code, message, data) -> codes.add(code);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(500));
            server.enqueue(new MockResponse().setBody("{}"));
            String url = server.url("/report").toString();

            DeviceSecurityUtil.reportAppsWithResult(context, url, callback, new ArrayList<>());
            DeviceSecurityUtil.reportPackageInfoAggr(context, url, callback, new ArrayList<>());
        }

        // no answer, then an answer without its fields: each is an error with no server code
        assertEquals(List.of(0, 0), codes);
    }
}
