package com.WellaVik.mVaccine.b2b2c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.view.WindowManager;

import com.WellaVik.mVaccine.b2b2c.data.CheckRemoteOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CkRmLifecycleCallbacksTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity detectedIn;
    private Set detected;

    private static boolean secure(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    private void register() {
        CheckRemoteOption option = new CheckRemoteOption();
        option.setUseBlackWindow(true);
        CommonUtil.registerCkRmOnResume(app, option, (activity, packages) -> {
            detectedIn = activity;
            detected = packages;
        });
    }

    @Test
    public void nothingFoundLeavesTheActivityAlone() {
        register();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertNull(detectedIn);
        assertEquals(false, secure(activity));
        CommonUtil.unregisterCkRmOnResume(app);
    }

    @Test
    public void displaySecureMarksEachResumedWindow() {
        CommonUtil.setDisplaySecure(app);

        assertEquals(true, secure(Robolectric.buildActivity(Activity.class).setup().get()));
    }
}
