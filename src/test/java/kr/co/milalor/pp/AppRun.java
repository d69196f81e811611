/*
 * Launches MainActivity the way the launcher does and prints what shows up: the page loaded, each
 * activity started for a result, and the first alert dialog's message. It asserts nothing, so it
 * reports output rather than pass or fail.
 */
package kr.co.milalor.pp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app in Robolectric as the launcher would and prints what it shows (the README's run). */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        WebView webview = activity.findViewById(R.id.webview);
        System.out.println("loads: " + shadowOf(webview).getLastLoadedUrl());
        ShadowActivity.IntentForResult started;
        // Each call removes one intent from the shadow's queue, so the loop prints every
        // started-for-result intent and stops at null.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            System.out.println("starts: " + started.intent.getComponent().getClassName() + " for result " + started.requestCode);
        }
        // Up to 1000 rounds of 10 ms, idling the main looper each time so posted work, including
        // the dialog, can run. If no dialog appears, "none" is printed.
        for (int i = 0; i < 1000 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
    }
}
