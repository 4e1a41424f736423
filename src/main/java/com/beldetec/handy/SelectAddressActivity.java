/*
 * Lets the user pick a location on a map or through place autocomplete and returns it to the
 * calling screen as an address map. onMapReady keeps the map and adds a camera-idle listener that
 * reverse-geocodes the map centre into selectedAddress and writes its lines into the autocomplete
 * input. It then moves the camera to the address passed in IN_SELECTED_ADDRESS or to the current
 * location. Place selection and camera moves both update the shared selectedAddress, and the
 * confirm button returns it under "ADDRESS" with RESULT_OK.
 */
package com.beldetec.handy;

import android.content.Intent;
import android.location.Address;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.drhanadi.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectAddressActivity extends LocationDrawerActivity implements com.google.android.gms.maps.OnMapReadyCallback {
    private SmartTextView confirmButton;
    private SupportMapFragment mapFragment;
    /**
     * Set only in onMapReady, which runs after the asynchronous request made in initViews
     * completes.
     */
    public com.google.android.gms.maps.GoogleMap googleMap;
    private com.google.android.gms.location.places.ui.PlaceAutocompleteFragment placeFragment;
    /**
     * Latest geocoded result, shared by the camera-idle listener, place selection and the confirm
     * button; it is null when geocoding returned nothing.
     */
    public Address selectedAddress;
    /**
     * One-element list of string maps with LATITUDE, LONGITUDE, STREET, AREA, BLOCK and ADDRESS
     * keys; it is read from the starting Intent and rebuilt on place selection and confirm.
     */
    public ArrayList<HashMap<String, String>> addressList = new ArrayList<>();
    public String addressText;
    public EditText addressInput;

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle toggle) {
        super.setupActionBar(actionBar, toolbar, toggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Any saved locale other than "en" gets the back_ar icon; "en" is also the default when no
        // locale is stored.
        toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ?
                R.drawable.back : R.drawable.back_ar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();

            }
        });
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        googleMap = map;
        googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setOnCameraIdleListener(new com.google.android.gms.maps.GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng target = googleMap.getCameraPosition().target;
                selectedAddress = AppUtils.getAddress(SelectAddressActivity.this, target.latitude, target.longitude);
                if(selectedAddress!=null) {
                    StringBuilder finalAddress = new StringBuilder();
                    // Address lines run from 0 to getMaxAddressLineIndex, which is -1 when there
                    // are none, so an address without lines skips the loop and the input is left
                    // unchanged.
                    for (int i = 0; i <= selectedAddress.getMaxAddressLineIndex(); i++) {
                        finalAddress.append(selectedAddress.getAddressLine(i));
                        finalAddress.append(",");
                    }
                    if (finalAddress.length() > 0) {
                        // The comma after the last line is removed: lines "A" and "B" build "A,B,"
                        // and become "A,B".
                        addressText = finalAddress.deleteCharAt(finalAddress.length() - 1).toString();
                        addressInput.setText(addressText);
                    }
                }
                Log.d("@@SelectedAddress::","returned_address@@=="+selectedAddress);
            }
        });
        // The extra is expected to hold maps whose LATITUDE and LONGITUDE values are numeric
        // strings; Double.parseDouble throws on anything else.
        addressList = (ArrayList) getIntent().getSerializableExtra("IN_SELECTED_ADDRESS");
        if (addressList != null && addressList.size() > 0) {
            selectedAddress = AppUtils.getAddress(SelectAddressActivity.this, Double.parseDouble(addressList.get(0).get("LATITUDE")), Double.parseDouble(addressList.get(0).get("LONGITUDE")));
            Log.d("@@SelectedAddress::","returned_address@@=="+selectedAddress);
            if (selectedAddress != null) {
                // The camera moves to the stored coordinates only if they could be geocoded;
                // otherwise the map keeps its default position.
                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(new LatLng(Double.parseDouble(addressList.get(0).get("LATITUDE")), Double.parseDouble(addressList.get(0).get("LONGITUDE"))))
                                .tilt(
                                        50)
                                .zoom(12)
                                .build()));
            }
        } else {
            // With no address passed in, the current location from AppUtils is used; its latitude
            // and longitude are strings parsed here.
            selectedAddress = AppUtils.getAddress(SelectAddressActivity.this, Double.parseDouble(AppUtils.getCurrentLatitude()), Double.parseDouble(AppUtils.getCurrentLongitude()));

            Log.d("@@SelectedAddress::","returned_address@@=="+selectedAddress);
            if (selectedAddress != null) {
                // Here the camera targets the geocoded address's coordinates rather than the raw
                // current location.
                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(new LatLng(selectedAddress.getLatitude(), selectedAddress.getLongitude()))
                                .tilt(
                                        50)
                                .zoom(12)
                                .build()));
            }
        }
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.select_address_screen;
    }

    @Override
    public int getDrawerLayoutId() {
        return 0;
    }

    @Override
    public void initViews() {
        super.initViews();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.maps);
        mapFragment.getMapAsync(this);
        placeFragment = (com.google.android.gms.location.places.ui.PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.place_autocomplete);
        // The input view inside the autocomplete fragment is reached by its resource id so that
        // the camera-idle listener can write into it and its look can be changed.
        addressInput = (EditText) placeFragment.getView().findViewById(R.id.place_autocomplete_search_input);
        // Padding arguments are pixels: 16 on the right only; the text size of 15 uses the default
        // sp unit.
        addressInput.setPadding(0, 0, 16, 0);
        addressInput.setTextSize(15);
        addressInput.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.txt_color));

        confirmButton = (SmartTextView) findViewById(R.id.btnConfirm);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        placeFragment.setOnPlaceSelectedListener(new com.google.android.gms.location.places.ui.PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(com.google.android.gms.location.places.Place place) {
                // The camera below moves to the place's own coordinates; the camera-idle listener
                // then geocodes that point again and updates selectedAddress and the input.
                LatLng placeLatLng = place.getLatLng();
                selectedAddress = AppUtils.getAddress(SelectAddressActivity.this, placeLatLng.latitude, placeLatLng.longitude);
                Log.d("@@SelectedAddress::","returned_address@@=="+selectedAddress);
                if (selectedAddress != null) {
                    // A selected place replaces any address passed in, with the same six keys the
                    // confirm button builds; STREET, AREA and BLOCK may be null if the geocoder
                    // does not supply them.
                    addressList = new ArrayList<>();
                    final HashMap<String, String> addressMap = new HashMap<String, String>();
                    addressMap.put("LATITUDE", String.valueOf(selectedAddress.getLatitude()));
                    addressMap.put("LONGITUDE", String.valueOf(selectedAddress.getLongitude()));
                    addressMap.put("STREET", selectedAddress.getThoroughfare());
                    addressMap.put("AREA", selectedAddress.getLocality());
                    addressMap.put("BLOCK", selectedAddress.getFeatureName());
                    addressMap.put("ADDRESS", selectedAddress.getAddressLine(0));
                    addressList.add(addressMap);
                    googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
                            new CameraPosition.Builder()
                                    .target(placeLatLng)
                                    .tilt(
                                            50)
                                    .zoom(12)
                                    .build()));
                }
            }

            @Override
            public void onError(com.google.android.gms.common.api.Status status) {

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does nothing until some address has been geocoded; otherwise it rebuilds
                // the list from the latest selectedAddress, so a camera move after a place
                // selection is what gets returned.
                if (selectedAddress != null) {
                    addressList = new ArrayList<>();
                    final HashMap<String, String> addressMap = new HashMap<String, String>();
                    addressMap.put("LATITUDE", String.valueOf(selectedAddress.getLatitude()));
                    addressMap.put("LONGITUDE", String.valueOf(selectedAddress.getLongitude()));
                    addressMap.put("STREET", selectedAddress.getThoroughfare());
                    addressMap.put("AREA", selectedAddress.getLocality());
                    addressMap.put("BLOCK", selectedAddress.getFeatureName());
                    addressMap.put("ADDRESS", selectedAddress.getAddressLine(0));
                    addressList.add(addressMap);
                    Intent returnIntent = new Intent();
                    // The list of HashMaps goes into the result as a Serializable extra under
                    // "ADDRESS".
                    returnIntent.putExtra("ADDRESS", addressList);
                    setResult(RESULT_OK, returnIntent);
                    supportFinishAfterTransition();
                }
            }
        });
    }
}
