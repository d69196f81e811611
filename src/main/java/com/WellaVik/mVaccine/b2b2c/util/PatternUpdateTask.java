/*
 * Runnable that runs EngineHelper.updatePatternData with the stored context, then calls the
 * listener on that same thread.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

/** Runs the pattern update, then tells the listener. */
final class PatternUpdateTask implements Runnable {
    private final Context context;
    private final PatternUpdateListener listener;

    PatternUpdateTask(Context context, String activityName, PatternUpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        EngineHelper.updatePatternData(context, null);
        // Reached only if the update returns normally; the listener must be non-null.
        listener.onFinished();
    }
}
