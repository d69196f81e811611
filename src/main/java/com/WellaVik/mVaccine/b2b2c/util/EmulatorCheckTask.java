/*
 * Adds nothing to IsemNameTask; the name goes up unchanged and the check does not use it.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

/** IsemNameTask under the name isEmulator(Context, String, CkEmListener) uses. */
final class EmulatorCheckTask extends IsemNameTask {

    EmulatorCheckTask(Context context, CommonUtil.CkEmListener listener, String name) {
        super(context, listener, name);
    }
}
