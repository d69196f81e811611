package com.solrelia.smartmedic;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

// Finds installed remote-control apps by the engine's remote-control lists. Those lists are engine
// data that this build does not have, so nothing is found.
public final class ManagerController {

    public ManagerController(Context context) {
    }

    public static Set<String> CheckRmControl(Context context) {
        return new LinkedHashSet<>();
    }

    public static Set<String> checkRmInternal(Context context) {
        return new LinkedHashSet<>();
    }

    /**
     * licenseKey and siteId are not used, and both lookups return empty sets.
     */
    public String checkRmAllPkg(Context context, String licenseKey, String siteId) {
        Set<String> found = CheckRmControl(context);
        found.addAll(checkRmInternal(context));
        // The LinkedHashSet keeps first-seen order and drops duplicates, so {"a","b"} gives "a,b"
        // and an empty set gives "".
        return String.join(",", found);
    }

    public interface CkRmActivityListener {

        // called when a remote-control app is found while the activity resumes
        void onDetected(Activity activity, Set<String> packages);
    }
}
