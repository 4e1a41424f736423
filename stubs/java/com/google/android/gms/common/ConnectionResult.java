// Stand-in for Google Play services base (the real one needs the Play services app and Google's servers):
// the result handed to GoogleApiClient.OnConnectionFailedListener. The stand-in client always connects,
// so no failure is ever reported and the class carries nothing.
package com.google.android.gms.common;

public final class ConnectionResult {
}
