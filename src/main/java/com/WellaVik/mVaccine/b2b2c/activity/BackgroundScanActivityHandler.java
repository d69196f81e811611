/*
 * Forwards each Message posted to this Handler to BackgroundScanActivity.handleMessage. It holds
 * the activity only through a weak reference, so a queued message does not keep the activity
 * alive, and messages that arrive after it has been collected are dropped.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class BackgroundScanActivityHandler extends Handler {
    private final WeakReference activityRef;

    public BackgroundScanActivityHandler(BackgroundScanActivity backgroundScanActivity) {
        this.activityRef = new WeakReference(backgroundScanActivity);
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        BackgroundScanActivity backgroundScanActivity = (BackgroundScanActivity) this.activityRef.get();
        if (backgroundScanActivity != null) {
            backgroundScanActivity.handleMessage(message);
        }
    }
}
