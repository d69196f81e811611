/*
 * Static helpers for the engine calls: the allow-list lookup answers false for every package, and
 * the pattern update hands off to DeviceSecurityUtil.updateEngine.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

/** The engine's allow-list and pattern update. */
final class EngineHelper {

    /** The engine's allow-list is engine data that this build does not have: no app is on it. */
    static boolean isWhiteApp(Context context, String packageName) {
        return false;
    }

    /** Updates the pattern data, blocking until done; the updater takes no nation, so it runs its own source. */
    static void updatePatternData(Context context, String nation) {
        DeviceSecurityUtil.updateEngine(context, null);
    }
}
