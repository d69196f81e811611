/*
 * Broadcast receiver for the background scan activity. When the intent's action matches the
 * resolved action string, it picks between the detection result path and the clean result path
 * based on the shared dbManager's stored list.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.WellaVik.mVaccine.b2b2c.util.ActionStrings;

final class ScanActionReceiver extends BroadcastReceiver {
    final BackgroundScanActivity activity;

    ScanActionReceiver(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents with any other action are ignored.
        if (action.equals(ActionStrings.resolve((Object) ""))) {
            // Detected items go to the result screen, otherwise the clean result is shown
            if (BackgroundScanActivity.dbManager.getVList().size() > 0) {
                // The return keeps onScanClean from also running when items are present.
                this.activity.postResultNotification();
                return;
            }
            this.activity.onScanClean();
        }
    }
}
