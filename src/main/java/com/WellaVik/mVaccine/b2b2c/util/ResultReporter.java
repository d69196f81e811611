/*
 * report passes straight to ResultHelper.sendResultCode, which saves the code and sets the
 * activity result.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;

/** The result helper under the name the dialog listeners use. */
public final class ResultReporter {

    public static void report(Activity activity, int code, String[] extra) {
        ResultHelper.sendResultCode(activity, code, extra);
    }
}
