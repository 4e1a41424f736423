// Stand-in for Google Play services location (the real one needs the Play services app and Google's servers):
// the receiver of fused location updates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
