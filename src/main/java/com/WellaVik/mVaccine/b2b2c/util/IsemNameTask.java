/*
 * Accepts a name only to match its call sites; the name is dropped before IsemTask runs the check.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

/** IsemTask for the calls that also pass a name, which the check does not use. */
class IsemNameTask extends IsemTask {

    IsemNameTask(Context context, CommonUtil.CkEmListener listener, String name) {
        super(context, listener);
    }
}
