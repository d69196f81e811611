/*
 * Launches BackgroundScanActivity by class name from an AsyncTask, passing the options bundle as
 * the intent's extras.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

/** Starts the background scan screen with the given options as its extras. */
final class MiniScanTask extends AsyncTask<Void, Void, Void> {
    /**
     * The activity is named by string, so renaming that class breaks the launch without a compile
     * error.
     */
    static final String SCAN_ACTIVITY = "com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity";

    private final Context context;
    private final Bundle options;

    MiniScanTask(Context context, Bundle options) {
        this.context = context;
        this.options = options;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        Intent intent = new Intent().setClassName(context, SCAN_ACTIVITY);
        intent.putExtras(options);
        // Needed because the context may be a receiver or application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return null;
    }
}
