package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.PrefStore;

final class ResultDialogDismissListener implements DialogInterface.OnClickListener {
    final ResultLogActivity activity;

    ResultDialogDismissListener(ResultLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dialog.dismiss();
        // && binds tighter than ||, so the notification runs when the scan result matches the
        // stored value with notifyEnabled on, or whenever source differs from the stored value.
        if (this.activity.scanResult.equalsIgnoreCase(PrefStore.get("")) && this.activity.notifyEnabled || !PrefStore.get("").equals(this.activity.source)) {
            this.activity.runResultLogNotification();
        }
    }
}
