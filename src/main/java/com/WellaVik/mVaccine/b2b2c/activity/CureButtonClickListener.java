package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.StringResolver;

final class CureButtonClickListener implements View.OnClickListener {
    final ResultLogActivity activity;

    CureButtonClickListener(ResultLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (Global.useBroadcast) {
            this.activity.sendResultBroadcast(StringResolver.get((Object) ""));
        }

        // With finishOnBack set, the code depends on hasDangerous: 1230 when it is true, 1100
        // otherwise. Without finishOnBack nothing is recorded and the cure dialog is shown
        // instead.
        if (this.activity.finishOnBack) {
            if (this.activity.hasDangerous) {
                this.activity.recordResult(1230);
                this.activity.finish();
            } else {
                this.activity.recordResult(1100);
                this.activity.finish();
            }
        } else {
            this.activity.showIsCureDialog();
        }
    }
}
