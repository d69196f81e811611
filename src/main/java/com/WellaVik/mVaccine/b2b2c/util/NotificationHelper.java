/*
 * Builds scan notifications on one fixed channel and cancels them by id. create forwards to
 * buildNotification with the same values in a different parameter order, and cancel and update
 * both only cancel.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.WellaVik.mVaccine.b2b2c.data.ScanOption;

/** Builds and cancels the scan's notifications. */
public final class NotificationHelper {
    static final String CHANNEL_ID = "scan";

    public static Notification buildNotification(Context context, PendingIntent intent, String title, String text, String ticker,
                                                 int icon, boolean sound, boolean silent) {
        // Channels exist only from Android O; creating the channel again with the same id is
        // allowed, so every build does it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, ScanOption.decode(""), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(intent)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setSmallIcon(icon)
                .setSilent(silent);
        // DEFAULT_SOUND governs sound before Android O; from O the channel's importance does, and
        // setSilent above mutes the notification either way.
        if (sound) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        return builder.build();
    }

    public static Notification create(Context context, PendingIntent intent, String ticker, String text, String title,
                                      int icon, boolean sound, boolean silent) {
        // ticker comes before title here but after text in buildNotification, so callers must
        // match this order.
        return buildNotification(context, intent, title, text, ticker, icon, sound, silent);
    }

    public static void cancelNotification(Context context, int id) {
        context.getSystemService(NotificationManager.class).cancel(id);
    }

    public static void cancel(Context context, int id) {
        cancelNotification(context, id);
    }

    /** Called after the exit result: the notification goes. */
    public static void update(Context context, int id) {
        // Same as cancelNotification.
        cancelNotification(context, id);
    }
}
