// Stand-in for Firebase crash reporting (the real one sends reports to Google's servers):
// FirebaseCrash. A report is written to the Android log instead.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported non-fatal", throwable);
    }
}
