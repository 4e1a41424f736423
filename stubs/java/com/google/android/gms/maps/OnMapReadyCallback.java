// Stand-in for Google Play services maps (the real one needs the Play services app and Google's servers):
// the receiver of SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
