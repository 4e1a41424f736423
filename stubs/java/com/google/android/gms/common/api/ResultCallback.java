// Stand-in for Google Play services base (the real one needs the Play services app and Google's servers):
// the receiver of a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
