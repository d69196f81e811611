/*
 * Wraps CommonUtil.checkRooting as a Runnable so it can run on another thread; the listener
 * receives the result together with the appNames the task was given.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

/** Runs the rooting check off the caller's thread and hands the result to the listener. */
class CheckRootingTask implements Runnable {
    private final Context context;
    private final boolean withDeviceInfo;
    private final String[] appNames;
    private final int suFlags;
    private final CommonUtil.CListener listener;

    CheckRootingTask(Context context, boolean withDeviceInfo, String[] appNames, int suFlags, CommonUtil.CListener listener) {
        this.context = context;
        this.withDeviceInfo = withDeviceInfo;
        this.appNames = appNames;
        this.suFlags = suFlags;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The listener is called on whichever thread runs this task, so it must move to the UI
        // thread itself before touching views.
        listener.onFinished(CommonUtil.checkRooting(context, withDeviceInfo, appNames, suFlags), appNames);
    }
}
