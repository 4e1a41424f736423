/*
 * Tests the push handling of the messaging service and the token refresh of the instance-ID
 * service. Each test drives the service method directly on a Robolectric-created service. Posted
 * notifications are read back through the shadow NotificationManager, and the stored token through
 * SmartApplication preferences.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beldetec.smart.framework.SmartApplication;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class MessagingTest extends AppTest {

    /**
     * Every notification posted so far, in the order the shadow manager returns them.
     */
    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * The title is always sent as a data field. The body is put under the FCM key for the
     * notification part's body, so passing null sends a message with no notification part.
     */
    private static void push(String title, String body) {
        Bundle push = new Bundle();
        push.putString("title", title);
        if (body != null)
            push.putString("gcm.notification.body", body);
        // setupService creates the service and runs its onCreate, then the message is handed
        // straight to onMessageReceived.
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(push));
    }

    @Test
    public void pushMessageOpensTheNotifications() {
        push("New food schedule", "Your doctor sent you a schedule");
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("New food schedule", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your doctor sent you a schedule", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification is posted on the channel with id "second".
        assertEquals("second", notification.getChannelId());
        // The content PendingIntent's saved intent must open the notifications screen with
        // CLEAR_TOP set.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationsActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue((opens.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void pushWithoutNotificationPartPostsNothing() {
        // Without a body the message has no notification part, so nothing is posted.
        push("New food schedule", null);
        assertEquals(0, posted().size());
    }

    @Test
    public void refreshedTokenIsStored() {
        // The stored registration id must match the token FirebaseInstanceId reports.
        Robolectric.setupService(InstanceIDService.class).onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                SmartApplication.instance.getPreferences().getString("firebaseRegId", null));
    }
}
