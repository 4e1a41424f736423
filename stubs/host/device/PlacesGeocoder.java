// Stand-in for Android's Geocoder on the device (the real one asks Google's service): answers from the
// places in places.tsv beside this file (name, area, street, block, latitude, longitude). A name finds
// the places whose name contains it (ignoring case); a point finds the nearest place.
package device;

import android.location.Address;
import android.location.Geocoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class PlacesGeocoder {

    static final File PLACES = new File("stubs/host/device/places.tsv");

    private static List<String[]> places;

    /** The rows of the file, read once: name, area, street, block, latitude, longitude. */
    private static synchronized List<String[]> places() {
        if (places != null)
            return places;
        places = new ArrayList<String[]>();
        try {
            List<String> lines = Files.readAllLines(PLACES.toPath(), StandardCharsets.UTF_8);
            for (String line : lines.subList(1, lines.size())) {
                String[] place = line.split("\t");
                if (place.length == 6)
                    places.add(place);
            }
        } catch (Exception e) {
            places = null;
            throw new IllegalStateException("can't read " + PLACES, e);
        }
        return places;
    }

    /** A place as an Address filled the way the app reads it. */
    private static Address address(String[] place) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, place[3] + ", " + place[2] + ", " + place[1]);
        address.setThoroughfare(place[2]);
        address.setLocality(place[1]);
        address.setFeatureName(place[3]);
        address.setLatitude(Double.parseDouble(place[4]));
        address.setLongitude(Double.parseDouble(place[5]));
        return address;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places()) {
            double dy = Double.parseDouble(place[4]) - lat;
            double dx = (Double.parseDouble(place[5]) - lng) * Math.cos(Math.toRadians(lat));
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = place;
            }
        }
        return nearest == null || max < 1 ? Collections.<Address>emptyList() : Collections.singletonList(address(nearest));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<Address>();
        for (String[] place : places()) {
            if (found.size() < max && place[0].toLowerCase(Locale.US).contains(name.trim().toLowerCase(Locale.US)))
                found.add(address(place));
        }
        return found;
    }

    @Implementation
    protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocationName(name, max));
    }
}
