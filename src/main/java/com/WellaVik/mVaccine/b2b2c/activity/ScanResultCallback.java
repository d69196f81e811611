/*
 * Scanner listener that serves either BackgroundScanActivity or ScanActivity, depending on which
 * constructor was used; the other field stays null. Each non-empty result is matched to the
 * installed package whose sourceDir equals the scanned path and stored through the owner's static
 * DBManager. For ScanActivity it also advances the progress count and refreshes progress on the UI
 * thread. started() launches a thread that waits for the scanner to finish, and end() then clears
 * the started flag and posts a message to the owner's handler.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.WellaVik.mVaccine.b2b2c.data.ScanOption;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

final class ScanResultCallback implements OnScanListener {
    final BackgroundScanActivity backgroundScanActivity;
    final ScanActivity scanActivity;

    ScanResultCallback(BackgroundScanActivity backgroundScanActivity) {
        this.backgroundScanActivity = backgroundScanActivity;
        this.scanActivity = null;
    }

    ScanResultCallback(ScanActivity scanActivity) {
        this.backgroundScanActivity = null;
        this.scanActivity = scanActivity;
    }

    @Override // com.solrelia.smartmedic.OnScanListener
    public void onScanResult(String path, String result) {
        if (this.backgroundScanActivity != null) {
            record(this.backgroundScanActivity.getApplicationContext(), BackgroundScanActivity.dbManager, path, result);
            return;
        }
        final ScanActivity activity = this.scanActivity;
        record(activity.getApplicationContext(), ScanActivity.dbManager, path, result);
        // The count is raised before the UI runnable is queued, so progressMaxTerm already sees
        // this result.
        activity.currentProgress++;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.progressMaxTerm();
            }
        });
    }

    // a finding is stored with the package whose file it is
    private static void record(Context context, DBManager dbManager, String path, String result) {
        // An empty result means no finding, so nothing is stored.
        if (result.isEmpty()) {
            return;
        }
        String packageName = "";
        // The loop does not stop at the first match, so if two apps share a sourceDir the last one
        // listed wins; a path of no installed app is stored with an empty package name.
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if (path.equals(app.sourceDir)) {
                packageName = app.packageName;
            }
        }
        dbManager.insertVList(path, result, packageName, ScanOption.decode(""));
    }

    // called once the scanner has queued its files, so the end is watched whatever the number of results
    void started() {
        if (this.backgroundScanActivity != null) {
            this.backgroundScanActivity.scannerStarted = true;
            waitForEnd(this.backgroundScanActivity.scanner);
            return;
        }
        this.scanActivity.scanStarted = true;
        this.scanActivity.currentProgress = 0;
        // maxProgress is the number of installed applications; for example, 150 apps gives 150
        // steps, and each onScanResult adds one.
        this.scanActivity.maxProgress = this.scanActivity.getPackageManager().getInstalledApplications(0).size();
        waitForEnd(this.scanActivity.scanner);
    }

    // the scan has ended once the scanner has no file left; a stopped scan is a cancel
    private void waitForEnd(final SmartMedicScannerImpl scanner) {
        new Thread() {
            @Override
            public void run() {
                // Polls every 100 ms; an interrupt is only printed, so the loop keeps waiting
                // until isScanning returns false.
                while (scanner.isScanning()) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                end();
            }
        }.start();
    }

    void end() {
        if (this.backgroundScanActivity != null) {
            BackgroundScanActivity activity = this.backgroundScanActivity;
            activity.scannerStarted = false;
            // Posts 99 when a stop dialog was opened, so the handler can tell a stopped scan from
            // a completed one, and 97 otherwise.
            activity.handler.sendEmptyMessage(activity.stopDialog != null ? 99 : 97);
        } else {
            this.scanActivity.scanStarted = false;
            this.scanActivity.handler.sendEmptyMessage(97);
        }
    }
}
