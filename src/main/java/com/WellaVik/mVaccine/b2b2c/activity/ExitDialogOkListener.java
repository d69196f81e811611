package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.ResultHelper;

final class ExitDialogOkListener implements DialogInterface.OnClickListener {

    final DialogHost host;

    ExitDialogOkListener(DialogHost host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ResultHelper.reportEvent(host.activity, 1210, new String[]{host.activity.targetPackage});
        host.activity.finish();
        host.activity.resultCode = 2;
    }
}
