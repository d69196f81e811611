package com.WellaVik.mVaccine.b2b2c.util;

/** Gets the result of CommonUtil.isEmulator(Context, ScanListener). */
public interface ScanListener {

    void onResult(boolean emulator);
}
