// Stand-in for Google Play services base (the real one needs the Play services app and Google's servers):
// the pending answer of an API call, handed to a ResultCallback.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
