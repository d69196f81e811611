/*
 * Worker thread that runs one update and scan cycle for ScanActivity while holding the static
 * ScanActivity.lock. It points the updater at a custom path or a scan level. When deep scan or
 * file check is enabled, it looks for, fetches and installs update data and records which installs
 * failed. A failure can trigger an engine refresh. With autoScan set, it posts handler messages 12
 * and then 11. It finishes by calling onScanDone, checkLicense and startScan in that order, then
 * releases the lock.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.ResourceTypeStrings;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DeviceSecurityUtil;
import com.WellaVik.mVaccine.b2b2c.util.ResourceNameStrings;

final class ScanThread extends Thread {
    final ScanActivity activity;

    ScanThread(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // The flags are cleared first so that failures from an earlier run cannot feed into this
        // run's refresh decision.
        this.activity.needsRefresh = false;
        this.activity.deepScanFailed = false;
        this.activity.checkFailed = false;
        // The lock is held from here until the end of run(), so the whole sequence is serialized
        // with other holders of ScanActivity.lock. isRunFromScanActivity stays true for the same
        // span.
        ScanActivity.lock.lock();
        CommonUtil.isRunFromScanActivity = true;
        // A custom path takes precedence, and the scan level is applied only when no custom path
        // is set.
        if (this.activity.customPath != null) {
            this.activity.smartMedicUpdater.setCustomSource(this.activity.customPath);
        } else {
            this.activity.smartMedicUpdater.setScanLevel(this.activity.scanLevel);
        }
        // If neither flag is set, the update block is skipped, needsRefresh stays false, and the
        // engine refresh below cannot happen.
        if (this.activity.deepScanEnabled || this.activity.fileCheckEnabled) {
            try {
                boolean updated = this.activity.smartMedicUpdater.findUpdate();
                if (!this.activity.smartMedicUpdater.isDataInstalled()) {
                    // Message 14 is posted when the updater reports its data as not installed. The
                    // run continues either way.
                    this.activity.handler.sendEmptyMessage(14);
                }
                try {
                    // A failed resource lookup is swallowed so that the update still proceeds
                    // without this text.
                    this.activity.smartMedicUpdater.setUpdateText(this.activity.getString(this.activity.getResourceId(
                            ResourceNameStrings.resolve(""), ResourceTypeStrings.resolve(""))));
                } catch (Exception unused) {
                }
                // The outer check already ensures that one flag is set, so fetch and install run
                // whenever findUpdate returned true.
                if (updated && (this.activity.deepScanEnabled || this.activity.fileCheckEnabled)) {
                    this.activity.smartMedicUpdater.fetchUpdate();
                    this.activity.smartMedicUpdater.installUpdate();
                }
                // Failures are flagged only when an update was found. If findUpdate returned
                // false, missing data does not set either flag.
                if (updated && this.activity.deepScanEnabled && !this.activity.smartMedicUpdater.isDeepScanDataInstalled()) {
                    this.activity.deepScanFailed = true;
                }
                if (updated && this.activity.fileCheckEnabled && !this.activity.smartMedicUpdater.isFileCheckDataInstalled()) {
                    this.activity.checkFailed = true;
                }
                // Either failure marks the run for a refresh and deletes the list stored in
                // dbManager.
                if (this.activity.deepScanFailed || this.activity.checkFailed) {
                    this.activity.needsRefresh = true;
                    ScanActivity.dbManager.deleteVList();
                }
            } catch (Exception e) {
                // An exception from the updater ends the update block early. Any flags already set
                // stand, and the run continues.
                e.printStackTrace();
            }
        }
        // An engine refresh needs both a failed install in this run and refreshOnUpdate to be set.
        if (this.activity.needsRefresh && this.activity.refreshOnUpdate) {
            DeviceSecurityUtil.updateEngine(this.activity.getApplicationContext(), this.activity.siteUrl);
        }
        if (this.activity.autoScan) {
            // Messages 12 and 11 are posted about 1000 ms apart. If the sleep is interrupted, the
            // stack trace is printed and 11 is still sent.
            this.activity.handler.sendEmptyMessage(12);
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.activity.handler.sendEmptyMessage(11);
        }
        try {
            // Exceptions are caught here so that the flag reset, license check, scan start and
            // unlock below still run.
            this.activity.onScanDone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flags are cleared again so they read false once the run is over.
        this.activity.needsRefresh = false;
        this.activity.deepScanFailed = false;
        this.activity.checkFailed = false;
        this.activity.checkLicense();
        this.activity.startScan();
        // The lock is released before isRunFromScanActivity is cleared.
        ScanActivity.lock.unlock();
        CommonUtil.isRunFromScanActivity = false;
    }
}
