package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.ResultHelper;

final class FinishDialogOkListener implements DialogInterface.OnClickListener {

    final DialogHost host;

    FinishDialogOkListener(DialogHost host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ResultHelper.reportEvent(host.activity, 1200, new String[]{host.activity.targetPackage});
        host.activity.finish();
    }
}
