/*
 * Main-thread Handler that turns numbered messages from ScanActivity into UI: toasts, a spinner
 * dialog (10 shows it, 11 hides it), result dialogs and the switch to the result log. It holds the
 * activity only weakly, so a message that arrives after the activity is collected is dropped
 * instead of keeping the activity alive. Every result dialog is built the same way: a title, a
 * message and a button whose listener from answer reports a code to ResultHelper. That listener
 * may also update notification 12345 and store a rooting-check state, and it finishes the screen
 * unless the state is 1.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;
import com.WellaVik.mVaccine.b2b2c.util.ResultHelper;
import com.WellaVik.mVaccine.b2b2c.util.StringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.StringUnscrambler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class ScanHandler extends Handler {
    private final WeakReference activityRef;

    ScanHandler(ScanActivity scanActivity) {
        this.activityRef = new WeakReference(scanActivity);
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        ScanActivity activity = (ScanActivity) this.activityRef.get();
        if (activity == null) {
            return;
        }
        switch (message.what) {
            // Besides an empty result at 97, this is the only path that reports 1000 and closes
            // the screen without a dialog.
            case 5:
                Global.ToastMessage(activity.getApplicationContext(), message.what);
                ResultHelper.showResult(activity, 1000, new String[0]);
                activity.finish();
                break;
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
                Global.ToastMessage(activity.getApplicationContext(), message.what);
                break;
            case 10:
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.progressDialog.setMessage(StringDecoder.decryptString(""));
                // Showing a dialog on a finishing activity can fail, so show is skipped then,
                // although the dialog is still stored.
                if (!activity.isFinishing()) {
                    activity.progressDialog.show();
                }
                break;
            case 11:
                // Message 11 undoes 10; it does nothing if 10 never arrived.
                if (activity.progressDialog != null && !activity.isFinishing()) {
                    activity.progressDialog.dismiss();
                }
                break;
            // Codes per message: 92 reports 1240 and 98 reports 1200, neither notifying; 93 and 94
            // report 1200 and update the notification; 95 reports 1220 with state 1, so the screen
            // stays open; 200 reports 1250.
            case 92:
                showDialog(activity, text(activity), 1240, 0, false);
                break;
            case 93:
                // The rooting app's name is placed in front of the looked-up text.
                showDialog(activity, activity.rootingAppName + StringDecoder.decryptString("") + text(activity), 1200, 0, true);
                break;
            case 94:
                showDialog(activity, text(activity), 1200, 0, true);
                break;
            case 95:
                showDialog(activity, text(activity), 1220, 1, false);
                break;
            case 96:
                // The only two-button dialog. The positive button reports 1200, stores state 2 and
                // finishes; the negative button reports 1210 and stores state 1, leaving the
                // screen open.
                activity.dialog = new AlertDialog.Builder(activity).setTitle(activity.titleText).setMessage(text(activity)).setCancelable(false)
                        .setPositiveButton(text(activity), answer(activity, 1200, 2, false))
                        .setNegativeButton(text(activity), answer(activity, 1210, 1, false)).create();
                if (!activity.isFinishing()) {
                    activity.dialog.show();
                }
                break;
            case 97:
                // renewalVList receives the stored list together with the package manager. A null
                // or empty result leaves no rows to show, so 1000 is reported and the screen
                // closes instead of opening the log.
                ArrayList rows = ScanActivity.dbManager.renewalVList(activity.getPackageManager(), ScanActivity.dbManager.getVList());
                if (rows != null && rows.size() > 0) {
                    // scanResultListener is static and optional, so it is null-checked before it
                    // receives the rows.
                    if (ScanActivity.scanResultListener != null) {
                        ScanActivity.scanResultListener.onScanComplete(rows);
                    }
                    activity.showResultLog(true);
                } else {
                    ResultHelper.showResult(activity, 1000, new String[0]);
                    activity.finish();
                }
                break;
            case 98:
                showDialog(activity, text(activity), 1200, 0, false);
                break;
            case 200:
                showDialog(activity, text(activity), 1250, 0, false);
                break;
        }
    }

    /**
     * Looks up a string resource by name and type through the activity's getResourceId and returns
     * its text.
     */
    private static String text(ScanActivity activity) {
        return activity.getString(activity.getResourceId(StringUnscrambler.decryptString(""), StringDecoder.decryptString("")));
    }

    /**
     * Shared builder for the single-button result dialogs. The dialog is stored in activity.dialog
     * so the activity can reach it later, and because it is not cancelable only the button closes
     * it.
     */
    private static void showDialog(ScanActivity activity, String message, int code, int state, boolean notify) {
        activity.dialog = new AlertDialog.Builder(activity).setTitle(activity.titleText).setMessage(message).setCancelable(false)
                .setPositiveButton(text(activity), answer(activity, code, state, notify)).create();
        if (!activity.isFinishing()) {
            activity.dialog.show();
        }
    }

    // reports the code; state 1 lets the rooting wait go on, any other state ends the screen
    static DialogInterface.OnClickListener answer(final ScanActivity activity, final int code, final int state, final boolean notify) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // detectionInfo is read when the button is pressed, not when the dialog was built.
                ResultHelper.showResult(activity, code, new String[]{activity.detectionInfo});
                if (notify) {
                    NotificationHelper.update(activity.getApplicationContext(), 12345);
                }
                // State 0 leaves rootingCheckState as it was. For example, message 92 gives code
                // 1240 and state 0, so only the report and the finish happen.
                if (state != 0) {
                    activity.rootingCheckState = state;
                }
                if (state != 1) {
                    activity.finish();
                }
            }
        };
    }
}
