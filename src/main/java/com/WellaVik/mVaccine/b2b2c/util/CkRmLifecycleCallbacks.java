/*
 * Runs a remote-control app check on every activity resume, inline or on a new worker thread as
 * the option says, and acts on the result on the UI thread. The constructor may start an update of
 * the check's data on its own thread, which the resume checks do not wait for.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.app.Application;

import com.WellaVik.mVaccine.b2b2c.data.CheckRemoteOption;
import com.solrelia.smartmedic.ManagerController;

import java.util.Set;

/**
 * Checks for remote-control apps whenever an activity resumes; when some are found, blacks out the window
 * if the option says so and tells the listener.
 */
final class CkRmLifecycleCallbacks extends ResumeCallbacks {
    private final CheckRemoteOption option;
    private final ManagerController.CkRmActivityListener listener;

    CkRmLifecycleCallbacks(final CheckRemoteOption option, final Application application, ManagerController.CkRmActivityListener listener) {
        this.option = option;
        this.listener = listener;
        if (option.isUseCkRmUpdate()) {
            // the app information update the option asks for, from its address
            new Thread(() -> DeviceSecurityUtil.updateEngine(application, option.getCkRmUpdateUrl())).start();
        }
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // Async checks use a new thread per resume and post back with runOnUiThread, because
        // setActivitySecure and the listener work on the activity.
        if (option.isAsyncCheck()) {
            new Thread(() -> {
                final Set found = CommonUtil.checkRm(activity, option.isInternalCheck());
                activity.runOnUiThread(() -> onChecked(activity, found));
            }).start();
        } else {
            onChecked(activity, CommonUtil.checkRm(activity, option.isInternalCheck()));
        }
    }

    private void onChecked(Activity activity, Set found) {
        // An empty set means nothing was detected, so nothing is changed.
        if (found.isEmpty()) {
            return;
        }
        // The window is secured before the listener runs, so the listener already sees it secured.
        if (option.isUseBlackWindow()) {
            CommonUtil.setActivitySecure(activity);
        }
        // The listener may be null; then only the window flag applies.
        if (listener != null) {
            listener.onDetected(activity, found);
        }
    }
}
