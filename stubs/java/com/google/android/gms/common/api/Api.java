// Stand-in for Google Play services base (the real one needs the Play services app and Google's servers):
// the token of an API that a GoogleApiClient is built with (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {
}
