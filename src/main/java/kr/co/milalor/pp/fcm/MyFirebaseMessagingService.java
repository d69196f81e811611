/*
 * Turns incoming Firebase Cloud Messaging messages into either a dialog through MainActivity or a
 * system notification. onMessageReceived hands each message to checkStateLock, which checks
 * whether the screen is interactive; if it is not, acquireWakeLock lights the screen briefly and
 * posts a notification. With the screen on, stateLock posts a notification while the keyguard is
 * up or another app is in front. Only when this app's package owns the top task does pushDialog
 * start MainActivity with the title and body as extras. Both paths take the title and body from
 * the data map when it is non-empty, and otherwise from the notification payload.
 */
package kr.co.milalor.pp.fcm;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import kr.co.milalor.pp.MainActivity;
import kr.co.milalor.pp.R;

/**
 * FirebaseMessagingService를 상속 받아 구성함
 * FirebaseMessagingService 클래스에서 onMessageReceived 메소드를 오버라이딩하여 처리
 *
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Holds the most recent lock; each screen-off message replaces it, and the timed acquire
     * releases it on its own after five seconds.
     */
    PowerManager.WakeLock wakeLock;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) { //Firebase에서 보내준 data가 Map<String, String> 형태로 넘어옴
        checkStateLock(remoteMessage);
    }

    protected void checkStateLock(RemoteMessage remoteMessage) {
        PowerManager pm;
        pm = (PowerManager) getSystemService(this.POWER_SERVICE);
        // A non-interactive screen means the user cannot see a dialog, so the message goes to the
        // notification path with a wake lock instead.
        if (pm.isInteractive()){
            stateLock(this, remoteMessage);
        }
        else {
            acquireWakeLock(this, remoteMessage);
        }
    }

    protected void stateLock(Context context, RemoteMessage remoteMessage) {

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if(km.inKeyguardRestrictedInputMode()){
            //Keyguard 가 설정되어 있을경우
            sendNotification( remoteMessage );
        }
        else{
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            // An empty task list yields null, which never equals the package name, so the message
            // falls back to a notification.
            String runningActivity = tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
            if ( getApplicationContext().getPackageName().equals(runningActivity) ){
                pushDialog(context, remoteMessage);
            }
            else{
                sendNotification( remoteMessage );
            }
        }
    }

    protected void pushDialog(Context context, RemoteMessage remoteMessage){

        String title = "";
        String msg = "";
        // Data messages carry "title" and "body" keys; a message without data is read from its
        // notification payload instead.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            title = data.get("title");
            msg = data.get("body");
        } else {
            title = remoteMessage.getNotification().getTitle();
            msg = remoteMessage.getNotification().getBody();
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("type", "GCM");
        intent.putExtra("title", title);
        intent.putExtra("message", msg);
        // NEW_TASK is needed because a service has no activity task to start from; SINGLE_TOP
        // reuses MainActivity if it is already on top and delivers the extras as a new intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(RemoteMessage remoteMessage ) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 현재 액티비티를 최상위로 올림
        // Tapping the notification opens MainActivity without the message extras that pushDialog
        // passes; FLAG_ONE_SHOT lets the intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Map<String, String> data = remoteMessage.getData();
        String strTitle = data.size() > 0 ? data.get("title") : remoteMessage.getNotification().getTitle();
        String strMessage = data.size() > 0 ? data.get("body") : remoteMessage.getNotification().getBody();
        // Read from the data map even when it is empty, which just yields null.
        String strNotifyId = data.get("notification_id");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26; on older versions the "push" channel id
        // given to the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("push", "푸시 알림", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "push");

        notificationBuilder.setSmallIcon(R.drawable.ami_launcher)
                .setContentTitle(strTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(strMessage))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(strMessage).setAutoCancel(true);

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        notificationBuilder.setContentIntent(pendingIntent); // 실제 알림에 인텐트를 설정해주는 문구
        int number = 0;
        // An absent or empty id gives 0, so such notifications replace each other; an id of "7"
        // posts under 7 and replaces only an earlier notification 7.
        if(strNotifyId != null&& !strNotifyId.equals("")) {
            number = Integer.parseInt(strNotifyId);
        }
        notificationManager.notify(number, notificationBuilder.build());
    }

    private void acquireWakeLock(Context c, RemoteMessage remoteMessage) {
        PowerManager pm;
        pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE) ;
        wakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK |  PowerManager.ACQUIRE_CAUSES_WAKEUP, c.getClass().getName());
        // The screen is woken before the notification posts, and the timeout releases the lock
        // without an explicit release call.
        if (wakeLock != null) { wakeLock.acquire(5000); } // 5 sec
        sendNotification(remoteMessage);
    }

}
