/*
 * Stand-in for the push-messaging client (com.google.firebase.messaging), which can't be had here.
 * getToken() gives a token it issues once for this install and keeps in the app's preferences;
 * it reads them through ActivityThread.currentApplication(), the host's current application.
 * Task comes from the real play-services-tasks.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * This stub completes at once with a random UUID kept in preferences, unlike Firebase, which
     * fetches the registration token from its servers asynchronously.
     */
    public synchronized Task<String> getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences("push_messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return Tasks.forResult(token);
    }
}
