/*
 * Runs a full scan of installed apps on a background thread while a progress layout is shown, then
 * switches UiScanActivity to the result or finish state. The scanner's listener stores each
 * non-empty result in the DBManager v-list when its path matches an installed app's APK. After the
 * scan, renewalVList drops rows of uninstalled packages and the remaining count chooses the next
 * state. The whole scan runs under UiScanActivity.LOCK with CommonUtil.isRunFromUiScanActivity
 * set, and finally resets both even when the scan throws.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.WellaVik.mVaccine.b2b2c.StringTable;
import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.data.ScanOption;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

/**
 * UiScanActivity's scanning screen: scans the installed apps, then shows the result or the finish screen.
 */
public class UiScanningFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UiScanActivity.resolveResId(getActivity(), ScanOption.value(""), StringTable.get("")), container, false);
        // Captured before the thread starts, because getActivity() returns null once the fragment
        // is detached while the scan may still be running.
        final UiScanActivity activity = (UiScanActivity) getActivity();
        new Thread() {
            // scans every installed app, then shows the result screen while the database holds findings for installed apps
            @Override
            public void run() {
                final int count;
                // Locked before the try, so finally never unlocks a lock this thread does not
                // hold.
                UiScanActivity.LOCK.lock();
                CommonUtil.isRunFromUiScanActivity = true;
                try {
                    final DBManager dbManager = DBManager.getInstance(activity.getApplicationContext(), ScanOption.value(""), null, 2);
                    SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(activity.getApplicationContext());
                    scanner.setListener(new OnScanListener() {
                        @Override
                        public void onScanResult(String path, String result) {
                            // An empty result is not stored.
                            if (result.isEmpty()) {
                                return;
                            }
                            // Maps the scanned APK path back to its package; a path matching no
                            // installed app's sourceDir stores nothing.
                            for (ApplicationInfo app : activity.getPackageManager().getInstalledApplications(0)) {
                                if (path.equals(app.sourceDir)) {
                                    dbManager.insertVList(path, result, app.packageName, ScanOption.value(""));
                                }
                            }
                        }
                    });
                    scanner.scanAll();
                    // Polls every 100 ms until the scanner stops; an interrupt is printed and the
                    // wait goes on.
                    while (scanner.isScanning()) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    scanner.finish();
                    // Counts only findings of packages still installed; renewalVList deletes rows
                    // of removed packages, so rows from earlier scans for those packages do not
                    // count.
                    count = dbManager.renewalVList(activity.getPackageManager(), dbManager.getVList()).size();
                } finally {
                    CommonUtil.isRunFromUiScanActivity = false;
                    UiScanActivity.LOCK.unlock();
                }
                // Posted to the UI thread because fragment switching must run there; count is
                // final so the Runnable can read it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A count of 3 shows the result screen with 3, a count of 0 the finish
                        // screen; no index array is passed.
                        activity.setFragment(count > 0 ? UiScanActivity.STATE_RESULT : UiScanActivity.STATE_FINISH, count, null);
                    }
                });
            }
        }.start();
        return view;
    }
}
