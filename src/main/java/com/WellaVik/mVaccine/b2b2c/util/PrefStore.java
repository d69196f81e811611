/*
 * Reads and writes the about screen's banner state in the private SharedPreferences file named by
 * PREFS. Every call opens the preferences through prefs(context).
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Banner settings of the about screen. get() decodes hidden strings: it decodes nothing and
 * returns its argument unchanged.
 */
public final class PrefStore {
    static final String PREFS = "banner";
    static final String COUNT = "count";
    static final String INDEX = "index";

    public static String get(String s) {
        return s;
    }

    public static int getBannerCount(Context context) {
        // Zero when no count has been stored; this class never writes COUNT.
        return prefs(context).getInt(COUNT, 0);
    }

    /** The index of the banner shown first last time, -1 before any. */
    public static int getBannerOffset(Context context) {
        return prefs(context).getInt(INDEX, -1);
    }

    public static void setBannerIndex(Context context, int index) {
        // apply() writes in the background; getBannerOffset reads this same INDEX key back.
        prefs(context).edit().putInt(INDEX, index).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
