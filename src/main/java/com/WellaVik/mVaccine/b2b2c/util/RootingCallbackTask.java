/*
 * Adds nothing to CheckRootingTask: the constructor hands every argument to the superclass,
 * unchanged and in order.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

/** CheckRootingTask under the name checkRootingAsyncCallback uses. */
final class RootingCallbackTask extends CheckRootingTask {

    RootingCallbackTask(Context context, boolean withDeviceInfo, String[] appNames, int suFlags, CommonUtil.CListener listener) {
        super(context, withDeviceInfo, appNames, suFlags, listener);
    }
}
