package com.WellaVik.mVaccine.b2b2c.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ResultHelperTest {

    @Test
    public void handsTheCodeAndMessageBackToTheCallingActivityAndKeepsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ResultReporter.report(activity, 1210, new String[]{"warning"});

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(1210, shadow.getResultCode());
        assertEquals("warning", shadow.getResultIntent().getStringExtra(ResultHelper.EXTRA_MESSAGE));
        assertEquals(1210, activity.getSharedPreferences(ResultHelper.PREFS, Context.MODE_PRIVATE)
                .getInt(ResultHelper.LAST_CODE, 0));
    }
}
