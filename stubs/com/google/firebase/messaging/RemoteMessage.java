/*
 * Stand-in for the push-messaging client's message (com.google.firebase.messaging), which can't be
 * had here. Built from a Bundle: its string entries are the data; a nested Bundle under
 * "notification" (keys "title", "body") is the notification part.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Firebase drops reserved keys such as "from" from getData; here every string entry
            // stays.
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        // Firebase reads this part from flat data keys, not from a nested Bundle.
        Bundle part = bundle.getBundle("notification");
        notification = part == null ? null : new Notification(part.getString("title"), part.getString("body"));
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
