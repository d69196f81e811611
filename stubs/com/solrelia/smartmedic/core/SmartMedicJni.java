// Stand-in for the scan engine's native library (its JNI bridge), which cannot be had here:
// nothing is loaded; the called members do plain work in Java.
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.ArrayList;

public class SmartMedicJni {

    // nothing to load
    public static boolean loaded = true;
    public static int checkSUFile;
    public static int rooting_DelayExit;

    // where a rooted device has its su binary
    static String[] suDirectories = {"/sbin", "/system/bin", "/system/xbin", "/system/sbin",
            "/su/bin", "/vendor/bin", "/data/local", "/data/local/bin", "/data/local/xbin"};

    private final Context context;
    private final PkgInfoListener listener;

    public SmartMedicJni(Context context, Object unused) {
        this(context, unused, null);
    }

    public SmartMedicJni(Context context, Object unused, PkgInfoListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // rooting check: true when an su binary is present
    public boolean check(String mode) {
        for (String dir : suDirectories) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    // hands the installed packages' names to the listener
    public void callNatvieGetPkgInfo() {
        ArrayList<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        if (listener != null) {
            listener.onPkgInfo(names);
        }
    }

    public interface PkgInfoListener {
        void onPkgInfo(ArrayList list);
    }
}
