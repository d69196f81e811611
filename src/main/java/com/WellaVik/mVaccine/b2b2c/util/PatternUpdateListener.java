/*
 * Single callback that PatternUpdateTask invokes once the engine's pattern update has returned.
 */
package com.WellaVik.mVaccine.b2b2c.util;

/** Told when CommonUtil.updatePattern(Context, String, PatternUpdateListener) has finished. */
public interface PatternUpdateListener {

    void onFinished();
}
