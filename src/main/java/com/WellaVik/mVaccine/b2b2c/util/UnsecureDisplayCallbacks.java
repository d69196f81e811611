/*
 * On every activity resume, hands that activity to CommonUtil.unSetActivitySecure, the counterpart
 * of SecureDisplayCallbacks.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;

/** Clears the secure flag of each resumed activity's window. */
final class UnsecureDisplayCallbacks extends ResumeCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        CommonUtil.unSetActivitySecure(activity);
    }
}
