/*
 * Wraps CommonUtil.isEmulator as a Runnable for EmulatorCheckListener callers; the listener is
 * called on the thread that runs the task.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

/** Runs the emulator check off the caller's thread and hands the result to the listener. */
final class EmulatorCallbackTask implements Runnable {
    private final Context context;
    private final EmulatorCheckListener listener;

    EmulatorCallbackTask(Context context, EmulatorCheckListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onResult(CommonUtil.isEmulator(context));
    }
}
