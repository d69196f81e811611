package com.solrelia.smartmedic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

// Finds installed remote-control apps by the engine's lists (one package name a line), which
// engine updates put in the app's files directory; without a list nothing is found.
public final class ManagerController {

    static final String RM_LIST = "rmcontrol.list";
    static final String RM_INTERNAL_LIST = "rminternal.list";

    public ManagerController(Context context) {
    }

    public static Set<String> CheckRmControl(Context context) {
        return installedFromList(context, RM_LIST);
    }

    public static Set<String> checkRmInternal(Context context) {
        return installedFromList(context, RM_INTERNAL_LIST);
    }

    public String checkRmAllPkg(Context context, String licenseKey, String siteId) {
        Set<String> found = CheckRmControl(context);
        found.addAll(checkRmInternal(context));
        return String.join(",", found);
    }

    private static Set<String> installedFromList(Context context, String listName) {
        Set<String> listed = new HashSet<>();
        File list = new File(context.getFilesDir(), listName);
        if (list.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(list))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    listed.add(line.trim());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Set<String> found = new LinkedHashSet<>();
        if (!listed.isEmpty()) {
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                if (listed.contains(info.packageName)) {
                    found.add(info.packageName);
                }
            }
        }
        return found;
    }

    public interface CkRmActivityListener {

        // called when a remote-control app is found while the activity resumes
        void onDetected(Activity activity, Set<String> packages);
    }
}
