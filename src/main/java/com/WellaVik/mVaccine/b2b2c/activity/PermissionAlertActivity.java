/*
 * Activity that looks up a string resource by name and type at run time in its own package and
 * shows it in a non-cancelable dialog. It finishes itself when OK is pressed.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.WellaVik.mVaccine.b2b2c.data.CheckRemoteOption;
import com.WellaVik.mVaccine.b2b2c.data.ScanOption;

/**
 * Tells the user that notifications were refused (BackgroundScanActivity, request 12233) and closes on OK.
 */
public final class PermissionAlertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier returns 0 when no such resource exists, and getString(0) then throws
        // Resources.NotFoundException, so the name and type must match a resource in this package.
        String message = getString(getResources().getIdentifier(CheckRemoteOption.decode(""), ScanOption.decode(""), getPackageName()));
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Finishing right after the dismiss means the activity never stays up
                        // without its dialog.
                        finish();
                    }
                }).create().show();
    }
}
