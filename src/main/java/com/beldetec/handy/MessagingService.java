/*
 * Turns incoming push messages into system notifications that open NotificationsActivity.
 * onMessageReceived filters the message, handleNotification builds the target intent, and
 * showNotification wraps that intent in a PendingIntent and posts it. Each post uses a counter
 * that rises by one, so a later notification does not replace an earlier one while the process
 * lives.
 */
package com.beldetec.handy;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.drhanadi.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.beldetec.smart.notification.NotificationHelper;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Because it is static, the counter is shared by every instance of the service, but it starts
     * again at 0 in a new process.
     */
    private static int notificationId = 0;
    NotificationHelper notificationHelper;

    private void showNotification(Intent intent , String title , String message) {
        // The request code is a random whole number from 0 to 99.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText("dr_smith")
                .setSmallIcon(R.drawable.logo)
                .setVisibility(R.drawable.logo)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.txt_color))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH).setVisibility(R.drawable.ic_notification);
        }

        // On Android 8 and later the notification is tied to the channel whose id is second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (message != null && message.length() != 0) {
                notificationHelper = new NotificationHelper(this, title, message);
            } else {
                notificationHelper = new NotificationHelper(this, title, "msg");
            }
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setVisibility(R.drawable.ic_notification);
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
            notificationBuilder.setChannelId("second");
        }
        notificationManager.notify(notificationId, notificationBuilder.build());
        notificationId++;
    }

    private void handleNotification(String title, String message , Map<String, String> data) {

        Intent intent = new Intent(this, NotificationsActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses a NotificationsActivity already in the task and closes
        // whatever is above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showNotification(intent , title , message);

    }

    @Override
    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage remoteMessage) {
        // data-only messages carry no notification part
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        Log.d("MyFirebaseMsgService", "Message Data Payload: " + remoteMessage.getData());

        // A notification is posted only when the message carries both a data payload and a
        // notification part. The title comes from the data's title key, or Appointment when that
        // key is absent, and the text comes from the notification body.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            if (remoteMessage.getNotification() != null) {
                Log.e("@@" , String.valueOf(data.get("type")));
                handleNotification(
                        data.containsKey("title") ? data.get("title") : "Appointment",
                        remoteMessage.getNotification().getBody() ,
                        data);
            }
        }


    }
}
