// Stand-in for Firebase instance id (the real one gets its token from Google's servers):
// FirebaseInstanceIdService, the service told when the token changes. No server changes it here, so a
// host calls onTokenRefresh itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
