/*
 * Single-method callback, so a lambda can be passed.
 */
package com.WellaVik.mVaccine.b2b2c.util;

/** Gets the result of CommonUtil.isEmulator(Context, EmulatorCheckListener). */
public interface EmulatorCheckListener {

    void onResult(boolean emulator);
}
