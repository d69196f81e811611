/*
 * Receives Firebase Cloud Messaging callbacks: a new registration token is only passed to the base
 * class, and incoming messages are ignored.
 */
package kr.co.milalor.pp.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseInstanceIdService extends FirebaseMessagingService {

    public static final String TAG = "kr.co.milalor.pp.MyFirebaseInstanceIdService";
    public String token;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);    //token 갱신시
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

}
