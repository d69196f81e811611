/*
 * Click handler that calls cureApp on its ResultLogActivity and keeps no state besides that
 * reference.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class OnScanClickListener implements View.OnClickListener {
    final ResultLogActivity activity;

    OnScanClickListener(ResultLogActivity resultLogActivity) {
        this.activity = resultLogActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.cureApp();
    }
}
