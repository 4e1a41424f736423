// Stand-in for Google Play services places (the real one needs the Play services app and Google's servers):
// PlaceAutocompleteFragment, a framework fragment. Its view holds a search EditText with the app id
// place_autocomplete_search_input; submitted text (IME action or Enter) is looked up with Android's
// Geocoder, and the first match is reported as the Place, or onError when nothing matches.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class PlaceAutocompleteFragment extends Fragment {
    // CommonStatusCodes values: NETWORK_ERROR when the Geocoder fails, ERROR when nothing matches.
    private static final int NETWORK_ERROR = 7;
    private static final int ERROR = 13;

    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String packageName = getActivity().getPackageName();
        final EditText input = new EditText(inflater.getContext());
        input.setId(getResources().getIdentifier("place_autocomplete_search_input", "id", packageName));
        int hint = getResources().getIdentifier("place_autocomplete_search_hint", "string", packageName);
        if (hint != 0) {
            input.setHint(hint);
        }
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Enter comes as a key down and a key up; the search runs once, on the down.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    search(input.getText().toString());
                }
                return true;
            }
        });
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.addView(input);
        return layout;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void search(String text) {
        if (listener == null) {
            return;
        }
        Geocoder geocoder = new Geocoder(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the answer comes to a listener, on another thread; it is handed to the
            // main looper, where the real fragment reports too.
            final Handler main = new Handler(Looper.getMainLooper());
            geocoder.getFromLocationName(text, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> addresses) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            report(addresses);
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            report(null);
                        }
                    });
                }
            });
        } else {
            try {
                report(geocoder.getFromLocationName(text, 1));
            } catch (IOException e) {
                report(null);
            }
        }
    }

    /**
     * Reports the first address found as the place; null means the lookup itself failed.
     */
    private void report(List<Address> found) {
        if (found == null) {
            listener.onError(new Status(NETWORK_ERROR));
        } else if (found.isEmpty() || !found.get(0).hasLatitude() || !found.get(0).hasLongitude()) {
            listener.onError(new Status(ERROR));
        } else {
            final LatLng latLng = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
            listener.onPlaceSelected(new Place() {
                @Override
                public LatLng getLatLng() {
                    return latLng;
                }
            });
        }
    }
}
