/*
 * Activity that reads an action code, a message and a warning text from its starting Intent and
 * shows the message in a non-cancelable dialog. The dialog's OK button is wired to a listener that
 * the action code selects.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.WellaVik.mVaccine.b2b2c.data.CheckRemoteOption;
import com.WellaVik.mVaccine.b2b2c.data.ScanOption;

/**
 * Shows the answer of a background scan that finished before its dialog could be shown
 * (BackgroundScanActivity.openBackgroundScan) and reports the user's choice.
 */
public final class BackgroundScan extends Activity {
    String warningMessage = "";
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra yields 0, which matches no case, so the activity finishes without
        // showing anything.
        int action = intent.getIntExtra(CheckRemoteOption.decode(""), 0);
        String message = intent.getStringExtra(ScanOption.decode(""));
        // Kept in a field, unlike message, so it stays reachable after onCreate returns.
        warningMessage = intent.getStringExtra(CheckRemoteOption.decode(""));

        DialogInterface.OnClickListener listener;
        // Codes 1200, 1210, 1220 and 1250 each pick their own listener class; any other value, for
        // example 1240, closes the screen at once.
        switch (action) {
            case 1200:
                listener = new ScanNotifyListener(this);
                break;
            case 1210:
                listener = new ScanRetryListener(this);
                break;
            case 1220:
                listener = new ScanDismissListener(this);
                break;
            case 1250:
                listener = new ScanCancelListener(this);
                break;
            default:
                finish();
                return;
        }
        // Because the dialog is not cancelable, back-press cannot dismiss it, so the only way out
        // is the OK button and its listener.
        dialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener).create();
        dialog.show();
    }

    /**
     * Dismisses the dialog only if onCreate got as far as creating it; after an unknown code
     * dialog stays null and nothing happens.
     */
    void releaseResources() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
