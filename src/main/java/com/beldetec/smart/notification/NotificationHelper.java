package com.beldetec.smart.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.drhanadi.R;

/**
 * Creates the notification channel "second" that MessagingService posts to on API 26 and later;
 * without it such a notification is dropped. Creating an existing channel again changes nothing.
 * The title and message belong to the notification being posted; the channel does not use them.
 */
public class NotificationHelper extends ContextWrapper {

    private static final String CHANNEL_ID = "second";

    public NotificationHelper(Context context, String title, String message) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }
}
