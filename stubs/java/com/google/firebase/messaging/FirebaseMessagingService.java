// Stand-in for Firebase Cloud Messaging (the real one receives pushes through Google's servers):
// FirebaseMessagingService. No push arrives by itself; a host builds the service and calls
// onMessageReceived(new RemoteMessage(bundle)).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
