/*
 * Sets up process-wide state in onCreate. It stores the instance in a static field, then sets up
 * the Facebook SDK, a Picasso singleton, AppUtils, a private preferences file, the asset-backed
 * database and two typefaces. Other code reaches these through the static instance and the
 * getters.
 */
package com.beldetec.smart.framework;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.drhanadi.R;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.picasso.Picasso;

import java.util.concurrent.Executors;

public class SmartApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    public static SmartApplication instance;
    private SharedPreferences preferences;

    private AssetSqlHelper database;
    public Typeface fontNormal;
    public Typeface fontBold;


    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();

    }

    public AssetSqlHelper getDatabase() {
        return database;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());

        FirebaseCrash.report(new Exception());
        instance = this;
        // Picasso resizes its own pool on each network change, core before maximum, which Android 7+ refuses; this pool keeps its size.
        Picasso.setSingletonInstance(new Picasso.Builder(this).executor(Executors.newFixedThreadPool(3)).build());
        AppUtils.initialize(this);
        // The preferences file is named after app_name.
        preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // A RuntimeException while opening the database is only printed, which leaves getDatabase
        // returning null.
        try {
            database = new AssetSqlHelper(getApplicationContext(), getString(R.string.app_name), 1, getString(R.string.app_name) + ".sql");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Both font asset paths come from string resources.
        fontNormal = Typeface.createFromAsset(getAssets(), getString(R.string.font_normal));
        fontBold = Typeface.createFromAsset(getAssets(), getString(R.string.font_bold));
    }


}
