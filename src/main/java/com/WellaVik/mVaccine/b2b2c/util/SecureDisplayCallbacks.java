/*
 * On every activity resume, passes that activity to CommonUtil.setActivitySecure.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;

/** Makes each resumed activity's window secure. */
final class SecureDisplayCallbacks extends ResumeCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        CommonUtil.setActivitySecure(activity);
    }
}
