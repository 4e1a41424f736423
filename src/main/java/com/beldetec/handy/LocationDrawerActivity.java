/*
 * Abstract base screen that combines a fused-location pipeline with the shared navigation drawer
 * and footer tabs. On create it builds the API client, the location request and the settings
 * request, in that order. On start it connects, and on connect it checks permission and then
 * either stores the last known fix or runs the settings check, which leads to periodic updates.
 * Coordinates from both paths go to AppUtils as strings. The drawer items show or hide according
 * to the stored preferences role_id, is_logged_in and selected_locale. The class also offers a
 * language switch, a logout confirmation that calls a server endpoint, and a background task that
 * loads countries from an asset and groups them by calling code.
 */
package com.beldetec.handy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.country.Country;
import com.beldetec.smart.country.CountryDetector;
import com.beldetec.smart.customViews.RoundedImageView;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.DialogCallback;
import com.beldetec.smart.framework.ImageCaptureActivity;
import com.beldetec.smart.framework.SmartApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Subclasses inherit both the location handling and the drawer wiring. The activity registers
 * itself as the listener for client connection events, for the settings-check result and for
 * location updates, so every callback below arrives on this instance.
 */
public abstract class LocationDrawerActivity extends ImageCaptureActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>, LocationListener {

    /**
     * These four sets are static and shared by every instance. The static block below fills them
     * once, when the class loads, with three-digit strings. A TreeSet keeps them sorted, so a
     * contains lookup costs logarithmic time.
     */
    protected static final TreeSet<String> usAreaCodes = new TreeSet<String>();
    protected static final TreeSet<String> puertoRicoAreaCodes = new TreeSet<String>();
    protected static final TreeSet<String> dominicanRepublicAreaCodes = new TreeSet<String>();
    protected static final TreeSet<String> canadaAreaCodes = new TreeSet<String>();
    /**
     * Location update intervals in milliseconds, 10 s for normal updates and 5 s for the fastest.
     * configureLocationRequest reads them. They are static and not final, so a change here affects
     * every request built afterwards.
     */
    private static int intervalMillis = 10000;
    private static int fastestIntervalMillis = 5000;

    static {
        usAreaCodes.add("201");
        usAreaCodes.add("202");
        usAreaCodes.add("203");
        usAreaCodes.add("205");
        usAreaCodes.add("206");
        usAreaCodes.add("207");
        usAreaCodes.add("208");
        usAreaCodes.add("209");
        usAreaCodes.add("210");
        usAreaCodes.add("212");
        usAreaCodes.add("213");
        usAreaCodes.add("214");
        usAreaCodes.add("215");
        usAreaCodes.add("216");
        usAreaCodes.add("217");
        usAreaCodes.add("218");
        usAreaCodes.add("219");
        usAreaCodes.add("224");
        usAreaCodes.add("225");
        usAreaCodes.add("228");
        usAreaCodes.add("229");
        usAreaCodes.add("231");
        usAreaCodes.add("234");
        usAreaCodes.add("239");
        usAreaCodes.add("240");
        usAreaCodes.add("248");
        usAreaCodes.add("251");
        usAreaCodes.add("252");
        usAreaCodes.add("253");
        usAreaCodes.add("254");
        usAreaCodes.add("256");
        usAreaCodes.add("260");
        usAreaCodes.add("262");
        usAreaCodes.add("267");
        usAreaCodes.add("269");
        usAreaCodes.add("270");
        usAreaCodes.add("276");
        usAreaCodes.add("281");
        usAreaCodes.add("301");
        usAreaCodes.add("302");
        usAreaCodes.add("303");
        usAreaCodes.add("304");
        usAreaCodes.add("305");
        usAreaCodes.add("307");
        usAreaCodes.add("308");
        usAreaCodes.add("309");
        usAreaCodes.add("310");
        usAreaCodes.add("312");
        usAreaCodes.add("313");
        usAreaCodes.add("314");
        usAreaCodes.add("315");
        usAreaCodes.add("316");
        usAreaCodes.add("317");
        usAreaCodes.add("318");
        usAreaCodes.add("319");
        usAreaCodes.add("320");
        usAreaCodes.add("321");
        usAreaCodes.add("323");
        usAreaCodes.add("325");
        usAreaCodes.add("330");
        usAreaCodes.add("334");
        usAreaCodes.add("336");
        usAreaCodes.add("337");
        usAreaCodes.add("339");
        usAreaCodes.add("347");
        usAreaCodes.add("351");
        usAreaCodes.add("352");
        usAreaCodes.add("360");
        usAreaCodes.add("361");
        usAreaCodes.add("386");
        usAreaCodes.add("401");
        usAreaCodes.add("402");
        usAreaCodes.add("404");
        usAreaCodes.add("405");
        usAreaCodes.add("406");
        usAreaCodes.add("407");
        usAreaCodes.add("408");
        usAreaCodes.add("409");
        usAreaCodes.add("410");
        usAreaCodes.add("412");
        usAreaCodes.add("413");
        usAreaCodes.add("414");
        usAreaCodes.add("415");
        usAreaCodes.add("417");
        usAreaCodes.add("419");
        usAreaCodes.add("423");
        usAreaCodes.add("425");
        usAreaCodes.add("430");
        usAreaCodes.add("432");
        usAreaCodes.add("434");
        usAreaCodes.add("435");
        usAreaCodes.add("440");
        usAreaCodes.add("443");
        usAreaCodes.add("469");
        usAreaCodes.add("478");
        usAreaCodes.add("479");
        usAreaCodes.add("480");
        usAreaCodes.add("484");
        usAreaCodes.add("501");
        usAreaCodes.add("502");
        usAreaCodes.add("503");
        usAreaCodes.add("504");
        usAreaCodes.add("505");
        usAreaCodes.add("507");
        usAreaCodes.add("508");
        usAreaCodes.add("509");
        usAreaCodes.add("510");
        usAreaCodes.add("512");
        usAreaCodes.add("513");
        usAreaCodes.add("515");
        usAreaCodes.add("516");
        usAreaCodes.add("517");
        usAreaCodes.add("518");
        usAreaCodes.add("520");
        usAreaCodes.add("530");
        usAreaCodes.add("540");
        usAreaCodes.add("541");
        usAreaCodes.add("551");
        usAreaCodes.add("559");
        usAreaCodes.add("561");
        usAreaCodes.add("562");
        usAreaCodes.add("563");
        usAreaCodes.add("567");
        usAreaCodes.add("570");
        usAreaCodes.add("571");
        usAreaCodes.add("573");
        usAreaCodes.add("574");
        usAreaCodes.add("575");
        usAreaCodes.add("580");
        usAreaCodes.add("585");
        usAreaCodes.add("586");
        usAreaCodes.add("601");
        usAreaCodes.add("602");
        usAreaCodes.add("603");
        usAreaCodes.add("605");
        usAreaCodes.add("606");
        usAreaCodes.add("607");
        usAreaCodes.add("608");
        usAreaCodes.add("609");
        usAreaCodes.add("610");
        usAreaCodes.add("612");
        usAreaCodes.add("614");
        usAreaCodes.add("615");
        usAreaCodes.add("616");
        usAreaCodes.add("617");
        usAreaCodes.add("618");
        usAreaCodes.add("619");
        usAreaCodes.add("620");
        usAreaCodes.add("623");
        usAreaCodes.add("626");
        usAreaCodes.add("630");
        usAreaCodes.add("631");
        usAreaCodes.add("636");
        usAreaCodes.add("641");
        usAreaCodes.add("646");
        usAreaCodes.add("650");
        usAreaCodes.add("651");
        usAreaCodes.add("660");
        usAreaCodes.add("661");
        usAreaCodes.add("662");
        usAreaCodes.add("678");
        usAreaCodes.add("682");
        usAreaCodes.add("701");
        usAreaCodes.add("702");
        usAreaCodes.add("703");
        usAreaCodes.add("704");
        usAreaCodes.add("706");
        usAreaCodes.add("707");
        usAreaCodes.add("708");
        usAreaCodes.add("712");
        usAreaCodes.add("713");
        usAreaCodes.add("714");
        usAreaCodes.add("715");
        usAreaCodes.add("716");
        usAreaCodes.add("717");
        usAreaCodes.add("718");
        usAreaCodes.add("719");
        usAreaCodes.add("720");
        usAreaCodes.add("724");
        usAreaCodes.add("727");
        usAreaCodes.add("731");
        usAreaCodes.add("732");
        usAreaCodes.add("734");
        usAreaCodes.add("740");
        usAreaCodes.add("754");
        usAreaCodes.add("757");
        usAreaCodes.add("760");
        usAreaCodes.add("763");
        usAreaCodes.add("765");
        usAreaCodes.add("770");
        usAreaCodes.add("772");
        usAreaCodes.add("773");
        usAreaCodes.add("774");
        usAreaCodes.add("775");
        usAreaCodes.add("781");
        usAreaCodes.add("785");
        usAreaCodes.add("786");
        usAreaCodes.add("801");
        usAreaCodes.add("802");
        usAreaCodes.add("803");
        usAreaCodes.add("804");
        usAreaCodes.add("805");
        usAreaCodes.add("806");
        usAreaCodes.add("808");
        usAreaCodes.add("810");
        usAreaCodes.add("812");
        usAreaCodes.add("813");
        usAreaCodes.add("814");
        usAreaCodes.add("815");
        usAreaCodes.add("816");
        usAreaCodes.add("817");
        usAreaCodes.add("818");
        usAreaCodes.add("828");
        usAreaCodes.add("830");
        usAreaCodes.add("831");
        usAreaCodes.add("832");
        usAreaCodes.add("843");
        usAreaCodes.add("845");
        usAreaCodes.add("847");
        usAreaCodes.add("848");
        usAreaCodes.add("850");
        usAreaCodes.add("856");
        usAreaCodes.add("857");
        usAreaCodes.add("858");
        usAreaCodes.add("859");
        usAreaCodes.add("860");
        usAreaCodes.add("862");
        usAreaCodes.add("863");
        usAreaCodes.add("864");
        usAreaCodes.add("865");
        usAreaCodes.add("866");
        usAreaCodes.add("870");
        usAreaCodes.add("901");
        usAreaCodes.add("903");
        usAreaCodes.add("904");
        usAreaCodes.add("906");
        usAreaCodes.add("907");
        usAreaCodes.add("908");
        usAreaCodes.add("909");
        usAreaCodes.add("910");
        usAreaCodes.add("912");
        usAreaCodes.add("913");
        usAreaCodes.add("914");
        usAreaCodes.add("915");
        usAreaCodes.add("916");
        usAreaCodes.add("917");
        usAreaCodes.add("918");
        usAreaCodes.add("919");
        usAreaCodes.add("920");
        usAreaCodes.add("925");
        usAreaCodes.add("928");
        usAreaCodes.add("931");
        usAreaCodes.add("936");
        usAreaCodes.add("937");
        usAreaCodes.add("940");
        usAreaCodes.add("941");
        usAreaCodes.add("947");
        usAreaCodes.add("949");
        usAreaCodes.add("951");
        usAreaCodes.add("952");
        usAreaCodes.add("954");
        usAreaCodes.add("956");
        usAreaCodes.add("970");
        usAreaCodes.add("971");
        usAreaCodes.add("972");
        usAreaCodes.add("973");
        usAreaCodes.add("978");
        usAreaCodes.add("979");
        usAreaCodes.add("980");
        usAreaCodes.add("985");
        usAreaCodes.add("989");
        dominicanRepublicAreaCodes.add("809");
        dominicanRepublicAreaCodes.add("829");
        dominicanRepublicAreaCodes.add("849");
        puertoRicoAreaCodes.add("787");
        puertoRicoAreaCodes.add("939");
        canadaAreaCodes.add("204");
        canadaAreaCodes.add("226");
        canadaAreaCodes.add("236");
        canadaAreaCodes.add("249");
        canadaAreaCodes.add("250");
        canadaAreaCodes.add("289");
        canadaAreaCodes.add("306");
        canadaAreaCodes.add("343");
        canadaAreaCodes.add("365");
        canadaAreaCodes.add("387");
        canadaAreaCodes.add("403");
        canadaAreaCodes.add("416");
        canadaAreaCodes.add("418");
        canadaAreaCodes.add("431");
        canadaAreaCodes.add("437");
        canadaAreaCodes.add("438");
        canadaAreaCodes.add("450");
        canadaAreaCodes.add("506");
        canadaAreaCodes.add("514");
        canadaAreaCodes.add("519");
        canadaAreaCodes.add("548");
        canadaAreaCodes.add("579");
        canadaAreaCodes.add("581");
        canadaAreaCodes.add("587");
        canadaAreaCodes.add("604");
        canadaAreaCodes.add("613");
        canadaAreaCodes.add("639");
        canadaAreaCodes.add("647");
        canadaAreaCodes.add("672");
        canadaAreaCodes.add("705");
        canadaAreaCodes.add("709");
        canadaAreaCodes.add("742");
        canadaAreaCodes.add("778");
        canadaAreaCodes.add("780");
        canadaAreaCodes.add("782");
        canadaAreaCodes.add("807");
        canadaAreaCodes.add("819");
        canadaAreaCodes.add("825");
        canadaAreaCodes.add("867");
        canadaAreaCodes.add("873");
        canadaAreaCodes.add("902");
        canadaAreaCodes.add("905");
    }

    /**
     * These three public fields, like the private drawer views below, are bound in initViews only
     * when getDrawerLayoutId is nonzero. Until then, or if the layout lacks the id, they stay null
     * and the listener wiring in initData would throw.
     */
    public SmartTextView signInNav;
    public RoundedImageView userProfileNav;
    public SmartTextView logoutNav;
    public CountriesCallback countriesCallback;
    /**
     * libphonenumber utility that CountriesLoadTask uses to turn a detected region into a numeric
     * calling code.
     */
    protected com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
    /**
     * The client, the request and the settings request are built in onCreate. The settings request
     * wraps locationRequest, so it is only valid after configureLocationRequest has run.
     */
    protected GoogleApiClient apiClient;
    protected LocationRequest locationRequest;
    protected LocationSettingsRequest settingsRequest;
    /**
     * Maps a numeric calling code to every Country sharing it, and is filled by CountriesLoadTask
     * on its worker thread. It is never cleared, so a second loadCountries call adds each country
     * again to the list it already holds. For example, two loads leave the list for code 1 with
     * each of its entries twice.
     */
    protected SparseArray<ArrayList<Country>> countriesByCode = new SparseArray<>();
    private RadioButton arabicRadio;
    private LinearLayout arabicRadioLayout;
    private RadioButton englishRadio;
    private LinearLayout englishRadioLayout;
    private SmartTextView userNameNav;
    private SmartTextView userNameText;
    private SmartTextView homeNav;
    private SmartTextView userListNav;
    private SmartTextView notificationNav;
    private SmartTextView profileNav;
    private SmartTextView aboutNav;
    private SmartTextView termsNav;
    private SmartTextView contactUsNav;
    private SmartTextView aboutMeNav;
    private SmartTextView headerTitle;
    private SmartTextView blockNav;

    /* Navbar Footer*/
    private LinearLayout homeTab;
    private LinearLayout promoTab;
    private LinearLayout productSaleTab;
    private LinearLayout profileTab;

    private ImageView homeIcon;
    private ImageView promoIcon;
    private ImageView productSaleIcon;
    private ImageView profileIcon;

    /**
     * Holds the cached fix read in onConnected. It stays null if permission was missing or the
     * provider had no fix yet.
     */
    private Location lastLocation;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     * Both sides must use the same value for the grant to resume the settings check.
     */
    private final int locationPermissionRequestCode = 501;

    public LocationDrawerActivity() {
    }

    /**
     * Reuses the current intent, so extras such as screenName survive the restart. switchLanguage
     * calls this after changing the locale so the screen reinflates its layouts with the new
     * locale's strings.
     */
    private void restartScreen() {
        Intent intent = getIntent();
        finishScreen();
        startActivity(intent);
    }

    /**
     * This binds the four footer tabs. Each tab opens its target and finishes this screen, so
     * screens do not pile up on the back stack. The content layout must contain all four tab
     * views, or the listener calls below throw.
     * Once they are bound, the footer (hidden in smart_activity) shows.
     */
    private void bindFooterTabs() {

        // Each view is looked up in the current content. findViewById returns null for any missing
        // id, and the setOnClickListener calls below then fail.
        homeTab = (LinearLayout) findViewById(R.id.btnTabHome);
        homeIcon = (ImageView) findViewById(R.id.imgHome);
        promoTab = (LinearLayout) findViewById(R.id.btnTabPromoItem);
        promoIcon = (ImageView) findViewById(R.id.imgPromoItem);
        productSaleTab = (LinearLayout) findViewById(R.id.btnTabProductSale);
        productSaleIcon = (ImageView) findViewById(R.id.imgProductSale);
        profileTab = (LinearLayout) findViewById(R.id.btnTabProfile);
        profileIcon = (ImageView) findViewById(R.id.imgProfile);

        if (getIntent().getStringExtra("screenName") != null
                && !getIntent().getStringExtra("screenName").equalsIgnoreCase(getString(R.string.tab_home))
                && !getIntent().getStringExtra("screenName").equalsIgnoreCase(getString(R.string.tab_promoItem))
                && !getIntent().getStringExtra("screenName").equalsIgnoreCase(getString(R.string.tab_ProductSale))) {
            getIntent().getStringExtra("screenName").equalsIgnoreCase(getString(R.string.tab_Profile));
        }

        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocationDrawerActivity.this, HomeActivity_New.class);
                intent.putExtra("screenName", getString(R.string.tab_home));
                startActivity(intent);
                finishScreen();
            }
        });

        promoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocationDrawerActivity.this, ProductListActivity.class);
                intent.putExtra("screenName", getString(R.string.tab_home));
                startActivity(intent);
                finishScreen();
            }
        });

        productSaleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocationDrawerActivity.this, HomeActivity_New.class);
                intent.putExtra("screenName", getString(R.string.tab_home));
                startActivity(intent);
                finishScreen();
            }
        });

        profileTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LocationDrawerActivity.this, ProfileActivity.class);
                intent.putExtra("screenName", getString(R.string.tab_Profile));
                startActivity(intent);
                finishScreen();
            }
        });
        tabContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Build a new instance of the Google API Client.
     */
    public synchronized void buildApiClient() {
        // Registers this activity for connection success, suspension and failure. The client must
        // exist before onStart calls connect, and onStart skips connecting when it is still null.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Builds a request for location settings to ensure the device accommodates whatever is needed
     * to make location updates possible.
     */
    public void buildLocationSettingsRequest() {
        // addLocationRequest needs locationRequest to be built already. onCreate calls
        // configureLocationRequest before this method for that reason.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    /**
     * Checks if the device has any location settings that would prevent it from generating
     * location updates. Handle the result in onResult(LocationSettingsResult).
     */
    public void checkLocationSettings() {
        // The check runs asynchronously, and its outcome arrives in onResult on this activity. It
        // relies on both apiClient and settingsRequest having been built in onCreate.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsRequest);
        result.setResultCallback(this);
    }

    /**
     * Callback method for applying the result of the location settings request.
     * Starts location updates if the location settings are satisfied. If not, the resolution
     * dialog is displayed by sending an intent for a result back to this activity.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        // Only three status codes are handled. Any other code falls through the switch, so nothing
        // starts and nothing is shown.
        Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i("GoogleLocationApi", "All location settings are satisfied.");
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i("GoogleLocationApi",
                        "Location settings are not satisfied. Show the user a dialog to" +
                                "upgrade location settings ");
                // Request code 8 is the value onActivityResult matches to learn whether the user
                // accepted the settings change. If the intent cannot be sent, the failure is only
                // logged and updates stay off.
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    status.startResolutionForResult(this, 8);
                } catch (IntentSender.SendIntentException e) {
                    Log.i("GoogleLocationApi", "PendingIntent unable to execute request.");
                }
                break;
            // The settings cannot be changed from this screen, so location updates are never
            // started on this path.
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i("GoogleLocationApi", "Location settings are inadequate, and cannot be " +
                        "fixed here. Dialog not created.");
                break;
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    public void startLocationUpdates() {
        // Does nothing unless the client exists and is connected. A call made before the
        // connection completes is dropped, not queued.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                // On API 23 and above, updates start only if at least one of fine or coarse
                // location is granted. When both are missing, the permission prompt opens and the
                // method returns. A grant later reaches onRequestPermissionsResult, which reruns
                // the settings check and so comes back here. Below API 23 the check is skipped
                // entirely.
                if (Build.VERSION.SDK_INT >= 23 && (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, locationPermissionRequestCode);
                    return;
                }
                // Updates follow the intervals and priority set in configureLocationRequest and
                // are delivered to onLocationChanged on this activity.
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            }
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    public void stopLocationUpdates() {
        // Safe to call when not connected, because the guards make it a no-op. onPause relies on
        // this.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        // Same permission rule as startLocationUpdates. Without either permission, nothing is read
        // now, and the permission result drives the settings check instead.
        if (Build.VERSION.SDK_INT >= 23 && (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, locationPermissionRequestCode);

            return;
        }
        // getLastLocation can return null when the provider holds no cached fix. Only in that case
        // does the settings check run, which on success starts periodic updates. A cached fix is
        // stored and updates are not started from here.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            Log.v("@@@START LATITUDE", "" + lastLocation.getLatitude());
            Log.v("@@@START LONGITUDE", "" + lastLocation.getLongitude());


            // Values are stored as decimal strings built by concatenation. For example, a latitude
            // of 25.2048 is stored as "25.2048".
            AppUtils.setLatitude("" + lastLocation.getLatitude());
            AppUtils.setLongitude("" + lastLocation.getLongitude());

        } else {
            checkLocationSettings();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location is ignored, so the previously stored coordinates stay in place.
        if (location != null) {
            Log.v("@@@UPDATED LATITUDE", "" + location.getLatitude());
            Log.v("@@@UPDATED LONGITUDE", "" + location.getLongitude());
            AppUtils.setLatitude("" + location.getLatitude());
            AppUtils.setLongitude("" + location.getLongitude());
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once whatever the cause. A successful reconnect calls onConnected again,
        // which repeats the permission and last-location steps.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void setupActionBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle drawerToggle) {

    }

    /**
     * The callback is kept in a field because the task reads it only when it finishes. Calling
     * this again before the first load ends replaces the callback, so both results go to the
     * newest one.
     */
    public void loadCountries(Context context, CountriesCallback callback) {
        countriesCallback = callback;
        new CountriesLoadTask(context).execute();
    }

    public void setUserName(String firstName, String lastName) {
        // Joins the names with one space. setUserName("Guest", "") in logout therefore shows
        // "Guest " with a trailing space.
        userNameNav.setText(firstName + " " + lastName);
    }

    /**
     * Id 0 selects English and id 1 selects Arabic, and any other id does nothing. The choice is
     * saved to selected_locale before the restart, so initViews reads it back on the new screen
     * and checks the matching radio.
     */
    public void switchLanguage(int id) {

        if (id == 0) {
            englishRadio.setChecked(true);
            arabicRadio.setChecked(false);

            AppUtils.setLocale(LocationDrawerActivity.this, "en");

            SmartApplication.instance.putString("selected_locale", "en");

            restartScreen();
        } else if (id == 1) {
            englishRadio.setChecked(false);
            arabicRadio.setChecked(true);
            AppUtils.setLocale(LocationDrawerActivity.this, "ar");

            SmartApplication.instance.putString("selected_locale", "ar");

            restartScreen();
        }
    }

    public void loadProfileImage(String url) {
        // Picasso loads asynchronously and shows the grey profile drawable until the image
        // arrives, or for as long as the load does not succeed.
        Picasso.with(this).load(url).placeholder(R.drawable.profile_grey).into(userProfileNav);
    }

    /**
     * Converts dp to pixels as densityDpi * dp / 160 using integer division, which truncates. At
     * 480 dpi, 10 dp gives 4800 / 160 = 30 px. At 240 dpi, 3 dp gives 720 / 160 = 4 px, because
     * 4.5 is cut down.
     */
    public int dpToPixels(int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int pixels = (displayMetrics.densityDpi * dp) / DisplayMetrics.DENSITY_DEFAULT;
        return pixels;
    }

    @Override
    public void setStatusBarStyle() {
        // Android requires requestFeature before any content is added to the window, so this must
        // run before the layout is set or the call throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setAllowEnterTransitionOverlap(true);
        getWindow().setAllowReturnTransitionOverlap(true);
    }

    @Override
    public boolean shouldConsumeTouch() {
        return true;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    public void setHeaderTitle(String title) {
        // headerTitle is bound in initViews. Calling this earlier, or with a layout lacking
        // header_toolbar_tv, fails on a null view.
        headerTitle.setText(title);
    }

    @Override
    public void initBeforeContent() {
    }

    @Override
    public void initViews() {

        // Turns off the action bar title so only the custom header_toolbar_tv text shows the
        // screen title.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        headerTitle = (SmartTextView) findViewById(R.id.header_toolbar_tv);

        // Drawer views are bound only when a drawer layout is used. This class returns
        // R.layout.drawer, but a subclass overriding getDrawerLayoutId to return 0 skips all of
        // these lookups.
        if (getDrawerLayoutId() != 0) {
            englishRadioLayout = (LinearLayout) findViewById(R.id.english_radio_ll);
            englishRadio = (RadioButton) findViewById(R.id.english_radio);
            arabicRadioLayout = (LinearLayout) findViewById(R.id.arabic_radio_ll);
            arabicRadio = (RadioButton) findViewById(R.id.arabic_radio);
            userProfileNav = (RoundedImageView) findViewById(R.id.user_profile_nav);
            userNameNav = (SmartTextView) findViewById(R.id.user_name_nav);
            userNameText = (SmartTextView) findViewById(R.id.user_name);
            homeNav = (SmartTextView) findViewById(R.id.home_nav);
            userListNav = (SmartTextView) findViewById(R.id.userlist_nav);
            notificationNav = (SmartTextView) findViewById(R.id.notification_nav);
            profileNav = (SmartTextView) findViewById(R.id.profile_nav);
            aboutNav = (SmartTextView) findViewById(R.id.aboutme_nav);
            termsNav = (SmartTextView) findViewById(R.id.terms_conditions_nav);
            contactUsNav = (SmartTextView) findViewById(R.id.contactus_nav);
            logoutNav = (SmartTextView) findViewById(R.id.logout_nav);
            aboutMeNav = (SmartTextView) findViewById(R.id.about_me_nav);
            signInNav = (SmartTextView) findViewById(R.id.signin_nav);
            blockNav = (SmartTextView) findViewById(R.id.block_nav);

            // Defaults to "en" when nothing is stored. A stored value other than en or ar leaves
            // both radios in their layout state.
            String selectedLocale = SmartApplication.instance.getPreferences().getString("selected_locale", "en");

            if (selectedLocale.equalsIgnoreCase("en")) {
                englishRadio.setChecked(true);
                arabicRadio.setChecked(false);
            } else if (selectedLocale.equalsIgnoreCase("ar")) {
                englishRadio.setChecked(false);
                arabicRadio.setChecked(true);
            }

        }

    }

    @Override
    public int getDrawerLayoutId() {
        return R.layout.drawer;
    }

    @Override
    public void initListeners() {
        // Any failure while reading the stored user info falls back to the guest state in the
        // catch, including a missing key, which makes getString throw JSONException, or a null
        // object.
        if (getDrawerLayoutId() != 0) {

            JSONObject userInfo;

            try {
                userInfo = AppUtils.getUserInfo();

                // An empty image string shows the grey placeholder directly instead of starting a
                // Picasso load.
                if (!userInfo.getString("image").equalsIgnoreCase("")) {
                    loadProfileImage(userInfo.getString("image"));
                } else {
                    userProfileNav.setImageResource(R.drawable.profile_grey);
                }

                setUserName(userInfo.getString("firstname"), userInfo.getString("lastname"));
                userNameText.setText(getString(R.string.welcome));
                userNameNav.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                userNameNav.setVisibility(View.GONE);
                userNameText.setText(getString(R.string.welcome_guest));
            }

        }

        // Runs whether or not a drawer is used, so every subclass layout must contain the four
        // footer tab views.
        bindFooterTabs();
    }

    @Override
    public void initData() {
        if (getDrawerLayoutId() != 0) {

            // role_id is stored as a string and defaults to "3" when unset. Role 3 shows this item
            // and every other role hides it.
            if (!SmartApplication.instance.getPreferences().getString("role_id", "3").equalsIgnoreCase("3")) {
                blockNav.setVisibility(View.GONE);
            } else {
                blockNav.setVisibility(View.VISIBLE);
            }

            // Both the row layout and the radio button are wired, so a tap on either one switches
            // the language.
            englishRadioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchLanguage(0);
                }
            });

            englishRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchLanguage(0);
                }
            });

            arabicRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchLanguage(1);
                }
            });

            arabicRadioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchLanguage(1);
                }
            });

            // The login flag is compared as the string "true", case-insensitively. Any other
            // stored value, or none, is treated as logged out.
            if (!SmartApplication.instance.getPreferences().getString("is_logged_in", "false").equalsIgnoreCase("true")) {
                signInNav.setVisibility(View.VISIBLE);
                logoutNav.setVisibility(View.GONE);
                profileNav.setVisibility(View.GONE);
            } else {
                signInNav.setVisibility(View.GONE);
                logoutNav.setVisibility(View.VISIBLE);
                profileNav.setVisibility(View.VISIBLE);
                // The profile picture becomes clickable only in the logged-in branch. For a
                // logged-out user it has no click listener from this code.
                userProfileNav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(LocationDrawerActivity.this, ProfileActivity.class);
                        startActivity(intent);
                        finishScreen();
                    }
                });
            }

            // This block runs after the login block, so for role "1" the setEnabled(false) below
            // overrides the profile-picture listener set above. It also reshapes the menu by
            // showing the user list and hiding four items.
            if (SmartApplication.instance.getPreferences().getString("role_id", "3").equalsIgnoreCase("1")) {
                userListNav.setVisibility(View.VISIBLE);
                notificationNav.setVisibility(View.GONE);
                aboutNav.setVisibility(View.GONE);
                termsNav.setVisibility(View.GONE);
                contactUsNav.setVisibility(View.GONE);
                logoutNav.setBackgroundResource(R.drawable.bottom_line_gray);
                signInNav.setBackgroundResource(R.drawable.bottom_line_gray);
                userProfileNav.setEnabled(false);
            }


            // Each drawer item closes the drawer before navigating. Most items also finish this
            // screen, so the back stack does not grow with each drawer hop.
            homeNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    closeLeftDrawer();

                    // Role 3 goes to HomeActivity_New, and every other role goes to
                    // DocMainActivity.
                    if (!SmartApplication.instance.getPreferences().getString("role_id", "3").equalsIgnoreCase("3")) {
                        Intent intent = new Intent(LocationDrawerActivity.this, DocMainActivity.class);
                        startActivity(intent);
                        finishScreen();
                    } else {
                        Intent intent = new Intent(LocationDrawerActivity.this, HomeActivity_New.class);
                        startActivity(intent);
                        finishScreen();
                    }

                }
            });

            notificationNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeLeftDrawer();
                    Intent intent = new Intent(LocationDrawerActivity.this, NotificationsActivity.class);
                    startActivity(intent);
                    finishScreen();
                }
            });

            userListNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeLeftDrawer();
                    Intent intent = new Intent(LocationDrawerActivity.this, DocMainActivity.class);
                    intent.putExtra("set_page", "edit");
                    startActivity(intent);
                    finishScreen();
                }
            });

            profileNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeLeftDrawer();

                    // For roles other than 3, this item starts DocMainActivity with set_page
                    // "profile" but does not finish this screen, unlike the role-3 branch.
                    if (!SmartApplication.instance.getPreferences().getString("role_id", "3").equalsIgnoreCase("3")) {
                        Intent intent = new Intent(LocationDrawerActivity.this, DocMainActivity.class);
                        intent.putExtra("set_page", "profile");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LocationDrawerActivity.this, ProfileActivity.class);
                        startActivity(intent);
                        finishScreen();
                    }

                }
            });

            aboutNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeLeftDrawer();

                    Intent intent = new Intent(LocationDrawerActivity.this, PromotionalPacks.class);
                    intent.putExtra("isFrom", "Drawer");

                    startActivity(intent);

                    finishScreen();
                }
            });

            termsNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeLeftDrawer();

                    Intent intent2 = new Intent(LocationDrawerActivity.this, TermsConditions.class);
                    startActivity(intent2);

                    finishScreen();
                }
            });

            contactUsNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeLeftDrawer();
                    Intent intent = new Intent(LocationDrawerActivity.this, ContactUsActivity.class);
                    startActivity(intent);
                    finishScreen();
                }
            });

            logoutNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logout();
                }
            });

            aboutMeNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeLeftDrawer();
                    Intent intent = new Intent(LocationDrawerActivity.this, AboutMe.class);
                    // The preference and the extra are written before startActivity, so the
                    // started screen sees both values when it is created.
                    SmartApplication.instance.putString("indenitifier", "2");
                    intent.putExtra("spalsh", false);
                    startActivity(intent);
                    finishScreen();
                }
            });

            signInNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LocationDrawerActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finishScreen();
                }
            });

            blockNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeLeftDrawer();
                    Intent intent = new Intent(LocationDrawerActivity.this, BlogActivity.class);
                    intent.putExtra("isFrom", "Drawer");
                    startActivity(intent);
                    finishScreen();
                }
            });
        }
    }

    /**
     * Shows a yes/no confirmation first. Only the positive button sends the logout request, and
     * the negative button does nothing.
     */
    public void logout() {
        DialogCallback dialogCallback = new DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                AppUtils.showProgressDialog(LocationDrawerActivity.this);
                Map<String, String> params = new HashMap<>();

                // Sends the stored user id, or "0" when none is stored.
                params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", "0"));

                // The request is described as a map keyed by RequestManager keys: the endpoint URL
                // built from the domain_name string plus "logout", the context, a tag, the
                // parameters and the response listener.
                HashMap request = new HashMap();

                request.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "logout");
                request.put(RequestManager.RequestKeys.CONTEXT, LocationDrawerActivity.this);
                request.put(RequestManager.RequestKeys.TAG, "get_packs");
                request.put(RequestManager.RequestKeys.PARAMS, params);
                request.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {

                    @Override
                    public void onResponse(JSONObject object, boolean cached, int statusCode) {
                        // The progress dialog is hidden on every response and on error, so it
                        // never stays on screen after the request ends.
                        AppUtils.hideProgressDialog();

                        // On status 200 the stored session values are reset, with role_id back to
                        // "3" and is_logged_in back to "false", and the drawer is shown in guest
                        // form before navigating home. On 400 a message is shown. Any other code
                        // only hides the progress dialog.
                        if (statusCode == 200) {
                            SmartApplication.instance.putString("getUserPhone", "");
                            SmartApplication.instance.putString("getUserId", null);
                            SmartApplication.instance.putString("loggedUser", null);
                            SmartApplication.instance.putString("role_id", "3");
                            SmartApplication.instance.putString("is_logged_in", "false");

                            signInNav.setVisibility(View.VISIBLE);
                            logoutNav.setVisibility(View.GONE);
                            userProfileNav.setImageResource(R.drawable.profile_grey);
                            setUserName("Guest", "");

                            Intent intent = new Intent(LocationDrawerActivity.this, HomeActivity_New.class);
                            startActivity(intent);
                            // Finishing after starting HomeActivity_New makes it replace this
                            // screen rather than sit above it.
                            finishScreen();

                        } else if (statusCode == 400) {

                            AppUtils.showMessage(LocationDrawerActivity.this, getString(R.string.validation_invalid_username_password), Snackbar.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError() {
                        AppUtils.hideProgressDialog();
                    }
                });

                RequestManager.getInstance(LocationDrawerActivity.this).sendRequest(request, true);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {

            }
        };

        AppUtils.showConfirmDialog(this, getString(R.string.logout), getString(R.string.logout_message), getString(R.string.yes), getString(R.string.no), true, dialogCallback);
    }

    @Override
    public void onPostInit() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 8 matches the startResolutionForResult call in onResult. Other request
        // codes are not handled here.
        final String TAG = "GoogleLocationApi";

        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            case 8:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "User agreed to make required location settings changes.");

                        // Starts updates right after the user accepts, relying on the client still
                        // being connected. If it is not, startLocationUpdates silently does
                        // nothing.
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    /**
     * Uses high-accuracy priority with a 10 s interval. The 5 s fastest interval caps how often
     * updates reach onLocationChanged, even when other requesters cause fixes more often.
     */
    public void configureLocationRequest() {
        locationRequest = new LocationRequest();

        // Sets the desired interval for active location updates.
        locationRequest.setInterval(intervalMillis);

        // Sets the fastest rate for active location updates.
        locationRequest.setFastestInterval(fastestIntervalMillis);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the client first, then the request, then the settings request that
        // wraps it.
        buildApiClient();
        configureLocationRequest();
        buildLocationSettingsRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop location updates, but don't disconnect the GoogleApiClient object.
        if (apiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == locationPermissionRequestCode) {
            // An empty grantResults array means the request was cancelled and is ignored. Either
            // entry, ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION in the requested order, lets
            // the settings check run, as either is enough for the updates.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                // Restarts the chain after a grant: the settings check leads to onResult, which
                // leads to startLocationUpdates. The cached last location is not read on this
                // path.
                checkLocationSettings();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (apiClient != null) {
            // Connects on every start. A successful connection calls onConnected, which begins the
            // location chain again.
            apiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                // Disconnecting here pairs with the connect in onStart, so the client is connected
                // only while the screen is started.
                apiClient.disconnect();
            }
        }
    }

    /**
     * Invoked once per load, from onPostExecute, on the main thread.
     */
    public interface CountriesCallback {
        void onCountriesLoaded(ArrayList<Country> allCountries);
    }

    /**
     * A non-static inner class, so it reads and writes the outer activity's countriesByCode,
     * phoneUtil and countriesCallback.
     */
    protected class CountriesLoadTask extends AsyncTask<Void, Void, ArrayList<Country>> {

        private Context context;

        public CountriesLoadTask(Context ctx) {
            context = ctx;
        }

        @Override
        protected ArrayList<Country> doInBackground(Void... params) {
            // 233 is only the initial capacity. The list grows if the asset holds more lines.
            ArrayList<Country> allCountries = new ArrayList<Country>(233);

            BufferedReader reader = null;

            try {
                // Reads the asset as UTF-8, one Country per line, passing its zero-based line
                // index as the counter. A missing asset or a read error ends the loop early,
                // leaving the list with only the lines already parsed, or empty.
                reader = new BufferedReader(new InputStreamReader(context.getApplicationContext().getAssets().open("countries.dat"), "UTF-8"));

                int counter = 0;
                String line;
                while ((line = reader.readLine()) != null) {
                    Country country = new Country(context, line, counter);

                    allCountries.add(country);

                    // Groups countries by calling code. The first country with a code creates its
                    // list and later ones append to it, so two lines with code 1 share one list.
                    ArrayList<Country> countriesForCode = countriesByCode.get(country.getCountryCode());

                    if (countriesForCode == null) {
                        countriesForCode = new ArrayList<Country>();
                        countriesByCode.put(country.getCountryCode(), countriesForCode);
                    }
                    countriesForCode.add(country);
                    counter++;
                }
            } catch (IOException ignored) {
            } finally {
                // The reader is closed in finally so the asset stream is released even after a
                // read error, and a failing close is ignored.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            String countryCode = CountryDetector.detectRegion(context);
            // libphonenumber returns 0 for a region it does not recognise, which matches no entry
            // unless a country was parsed with code 0.
            int countryPrefix = phoneUtil.getCountryCodeForRegion(countryCode);

            ArrayList<Country> countries;

            countries = countriesByCode.get(countryPrefix);

            if (countries != null) {
                for (Country country : countries) {

                    if (country.getPriority() != 0 && country.getPriority() != 1) {
                        continue;
                    }
                    return allCountries;
                }
            }

            return allCountries;
        }

        @Override
        public void onPostExecute(ArrayList<Country> prioritizedCountries) {
            // Runs on the main thread, so the callback may update views directly.
            deliverCountries(prioritizedCountries);
        }

        public void deliverCountries(ArrayList<Country> prioritizedCountries) {
            // Receives the complete list, in the asset's line order, exactly as doInBackground
            // built it.
            Log.e("@@@Datadata", prioritizedCountries.toString());

            // countriesCallback must be set before the task finishes. loadCountries sets it, but a
            // task started without it fails here with a null reference.
            countriesCallback.onCountriesLoaded(prioritizedCountries);
        }
    }
}
