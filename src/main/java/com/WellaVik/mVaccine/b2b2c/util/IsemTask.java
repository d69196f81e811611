/*
 * Wraps CommonUtil.isEmulator for CkEmListener callers; OnFinished runs on the thread that runs
 * the task, so it must not touch views directly.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

/** Runs the emulator check off the caller's thread and hands the result to the listener. */
class IsemTask implements Runnable {
    private final Context context;
    private final CommonUtil.CkEmListener listener;

    IsemTask(Context context, CommonUtil.CkEmListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.OnFinished(CommonUtil.isEmulator(context));
    }
}
