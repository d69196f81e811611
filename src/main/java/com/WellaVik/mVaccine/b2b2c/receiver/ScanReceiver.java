/*
 * Turns each package broadcast into a mini scan of that one package by passing its name to
 * CommonUtil.scanMini in an options bundle.
 */
package com.WellaVik.mVaccine.b2b2c.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.WellaVik.mVaccine.b2b2c.data.CheckRemoteOption;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;

/** Hands each added, changed or replaced package to the security scan (registered by MainActivity). */
public class ScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a package: URI, so the scheme-specific part is the package
        // name.
        Uri data = intent.getData();
        // Without a data URI there is no package to scan.
        if (data == null) {
            return;
        }
        Bundle options = new Bundle();
        // the scan's package to check, under the extra name BackgroundScanActivity reads it by
        options.putString(CheckRemoteOption.decode(""), data.getSchemeSpecificPart());
        CommonUtil.scanMini(context, options);
    }
}
