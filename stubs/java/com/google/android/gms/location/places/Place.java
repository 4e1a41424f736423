// Stand-in for Google Play services places (the real one needs the Play services app and Google's servers):
// a place picked in the PlaceAutocompleteFragment.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
