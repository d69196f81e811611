/*
 * Robolectric tests for MyFirebaseMessagingService. receive starts the service with an intent
 * whose extras the base service turns into a RemoteMessage, and each test checks whether
 * MainActivity was started or a notification was posted on an existing channel. Shadow state set
 * earlier in a test, such as the task list, keyguard and screen, stays in force for every later
 * message in that test.
 */
package kr.co.milalor.pp.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.Collections;

import kr.co.milalor.pp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Replaces the shadow ActivityManager's task list with a single task whose top activity is in
     * packageName.
     */
    private void topPackage(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * startCommand(0, 1) runs onStartCommand, which in the stub base class hands the extras to
     * onMessageReceived.
     */
    private void receive(Bundle message) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(message);
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
    }

    /**
     * Builds a data-only message; the tests expect notification_id to become the notification's
     * id, so "6" is read back with notificationTitle(6).
     */
    private static Bundle message(String title, String body, String notificationId) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("body", body);
        data.putString("notification_id", notificationId);
        return data;
    }

    /**
     * The stub RemoteMessage reads the nested "notification" Bundle as the notification part; with
     * no notification_id, the tests expect id 0.
     */
    private static Bundle notificationOnly(String title, String body) {
        Bundle message = new Bundle();
        Bundle part = new Bundle();
        part.putString("title", title);
        part.putString("body", body);
        message.putBundle("notification", part);
        return message;
    }

    /** The title of notification id, which must be on an existing channel to be shown. */
    private String notificationTitle(int id) {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification gives null when nothing was posted under id, and the next line then
        // fails with a NullPointerException.
        Notification notification = shadowOf(notifications).getNotification(id);
        assertNotNull(notifications.getNotificationChannel(String.valueOf(notification.getChannelId())));
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void messageWhileAppIsOnTopOpensTheAppsDialog() {
        // The app's own package is on top, and the screen is interactive and unlocked by default;
        // this is the one case in these tests expected to open the app rather than notify.
        topPackage(context.getPackageName());

        receive(notificationOnly("Outage", "Power back at 6"));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("GCM", started.getStringExtra("type"));
        assertEquals("Outage", started.getStringExtra("title"));
        assertEquals("Power back at 6", started.getStringExtra("message"));
    }

    @Test
    public void messageInOtherScreenStatesBecomesNotification() {
        // No task list is set yet, so the app is not on top.
        receive(message("Usage", "No task of the app", "6"));
        assertEquals("Usage", notificationTitle(6));

        topPackage("com.example.other");
        receive(message("Bill", "Your bill is ready", "7"));
        assertEquals("Bill", notificationTitle(7));
        receive(notificationOnly("Outage", "Power back at 6"));
        assertEquals("Outage", notificationTitle(0));

        topPackage(context.getPackageName());
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        receive(message("Locked", "Screen locked", "8"));
        assertEquals("Locked", notificationTitle(8));

        // The keyguard stays restricted from the step above while the screen goes off; the wake
        // lock must also be held.
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);
        receive(message("Night", "Screen off", "9"));
        assertEquals("Night", notificationTitle(9));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Nothing read the started-activity queue earlier in this test, so none of the five
        // messages may have opened an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
