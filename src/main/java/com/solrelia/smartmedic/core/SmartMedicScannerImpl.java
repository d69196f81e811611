/*
 * Runs rooting checks through SmartMedicJni and malware scans through BDOfflineAVScanner. The
 * setters store the target, listener and options. startScan and scanAll queue work on one
 * background BDScanThread, made on first use, which reports each file to the listener; stopScan
 * clears its running flag and drops it, so the next start makes a new thread. scan instead runs a
 * private BDScanThread on the caller's thread and returns the findings as text. Many public
 * methods are aliases of these few.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bitdefender.antimalware.BDOfflineAVScanner;
import com.solrelia.smartmedic.OnScanListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SmartMedicScannerImpl {

    private final Context context;
    private OnScanListener listener;
    private String scanTarget;
    private int scanLevel;
    private int scanType;
    private boolean realCheck;
    private BDScanThread scanThread;

    public SmartMedicScannerImpl(Context context) {
        this.context = context;
    }

    // "1" when the device shows a sign of rooting, else "0"
    public String checkRooting(boolean withDeviceInfo) {
        // withDeviceInfo is ignored, and each call builds a new SmartMedicJni.
        return new SmartMedicJni(context, null).check(null) ? "1" : "0";
    }

    // out[0]: the rooting app's package, "" when none is known
    public String checkRooting(boolean withDeviceInfo, String[] out) {
        // out must have at least one element; the package is always reported as "".
        out[0] = "";
        return checkRooting(withDeviceInfo);
    }

    public String scanRooting(boolean withDeviceInfo, String[] out) {
        return checkRooting(withDeviceInfo, out);
    }

    public void setScanListener(OnScanListener listener) {
        this.listener = listener;
    }

    public void setListener(OnScanListener listener) {
        setScanListener(listener);
    }

    public void setScanTarget(String target) {
        this.scanTarget = target;
    }

    public void setScanPath(String path) {
        setScanTarget(path);
    }

    public void setScanLevel(int level) {
        this.scanLevel = level;
    }

    public void setScanType(int type) {
        this.scanType = type;
    }

    public void setRealCheck(boolean realCheck) {
        this.realCheck = realCheck;
    }

    // queues each file of the scan target (a file or a folder) on the scan thread
    public void startScan() {
        List<String> paths = new ArrayList<>();
        // A null or empty target queues nothing but still starts the thread.
        if (scanTarget != null && !scanTarget.isEmpty()) {
            collectFiles(new File(scanTarget), paths);
        }
        BDScanThread thread = scanThread();
        // Ids restart at 0 on every call, so two startScan calls reuse the same ids.
        int id = 0;
        for (String path : paths) {
            // Each file gets its own scanner instance, reported under the file's name.
            thread.addScan(path, new BDOfflineAVScanner(), new File(path).getName(), id++, listener);
        }
    }

    public void startExtendedScan() {
        startScan();
    }

    public void startReportScan() {
        startScan();
    }

    public void start() {
        startScan();
    }

    // queues every installed app's package file
    public void scanAll() {
        addInstalledApps(scanThread(), listener);
    }

    public boolean isScanning() {
        // True only while queued items remain on the current thread; false once stopScan has
        // dropped it.
        return scanThread != null && scanThread.pendingCount() > 0;
    }

    public void stopScan() {
        if (scanThread != null) {
            scanThread.running = false;
            scanThread = null;
        }
    }

    public void abort() {
        stopScan();
    }

    public void finish() {
        stopScan();
    }

    // scans every installed app's package file at once; returns one "path=result" line per finding
    public String scan(String licenseKey, String siteId) {
        StringBuilder found = new StringBuilder();
        // This thread is never started; scanNext is called on the caller's thread until it returns
        // false, so scan blocks until every package is done.
        BDScanThread run = new BDScanThread();
        OnScanListener collect = (path, result) -> {
            // Only non-empty results are recorded, since "" means a clean file.
            if (!result.isEmpty()) {
                found.append(path).append('=').append(result).append('\n');
            }
        };
        addInstalledApps(run, collect);
        while (run.scanNext()) {
        }
        return found.toString();
    }

    private void addInstalledApps(BDScanThread thread, OnScanListener listener) {
        int id = 0;
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            // Each app is queued by its package file and reported under its package name.
            thread.addScan(app.sourceDir, new BDOfflineAVScanner(), app.packageName, id++, listener);
        }
    }

    // the running scan thread, started on first use
    private BDScanThread scanThread() {
        if (scanThread == null) {
            scanThread = new BDScanThread();
            // A daemon thread does not keep the process alive.
            scanThread.setDaemon(true);
            scanThread.start();
        }
        return scanThread;
    }

    private static void collectFiles(File file, List<String> paths) {
        // listFiles returns null for a plain file, which is added, and also for an unreadable or
        // missing path, which is skipped. Example: a folder holding a.apk and sub/b.apk yields
        // both paths.
        File[] children = file.listFiles();
        if (children == null) {
            if (file.isFile()) {
                paths.add(file.getPath());
            }
            return;
        }
        for (File child : children) {
            collectFiles(child, paths);
        }
    }
}
