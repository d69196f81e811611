package com.WellaVik.mVaccine.b2b2c.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.data.ScanOption;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiScanFragmentsTest {

    @Test
    public void scanCountsFindingsOfInstalledAppsAndReleasesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        DBManager dbManager = DBManager.getInstance(app, "scan-test.db", null, 2);
        dbManager.deleteVList();
        assertEquals(0, UiScanningFragment.scan(app));

        dbManager.insertVList(app.getApplicationInfo().sourceDir, "found", app.getPackageName(), ScanOption.value(""));
        dbManager.insertVList("/data/app/gone.apk", "found", "gone.example", ScanOption.value(""));
        assertEquals(1, UiScanningFragment.scan(app));
        assertFalse(CommonUtil.isRunFromUiScanActivity);
        assertFalse(UiScanActivity.LOCK.isLocked());
    }

    @Test
    public void finishScreenReportsWhetherFoundAppsRemain() {
        // UiScanActivity's onCreate stops at its hidden colour, so the screen is built without it
        UiScanActivity activity = Robolectric.buildActivity(UiScanActivity.class).get();
        UiScanFinishFragment.newInstance(2, new int[]{0, 1}).close(activity);
        assertEquals(1001, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        UiScanActivity clean = Robolectric.buildActivity(UiScanActivity.class).get();
        UiScanFinishFragment.newInstance(0, null).close(clean);
        assertEquals(1000, shadowOf(clean).getResultCode());
    }
}
