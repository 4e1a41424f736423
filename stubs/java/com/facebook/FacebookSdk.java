// Stand-in for the Facebook Android SDK (the real one talks to Facebook's servers):
// FacebookSdk.sdkInitialize, which only remembers the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
