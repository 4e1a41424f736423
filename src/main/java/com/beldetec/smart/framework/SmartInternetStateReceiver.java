/*
 * Relays each broadcast it receives as a NetworkState broadcast, after initialising AppUtils with
 * the given context, so resumed BaseDrawerActivity screens refresh their offline banner.
 */
package com.beldetec.smart.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmartInternetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.initialize(context);
        Intent intentStateReceiver = new Intent("NetworkState");
        context.sendBroadcast(intentStateReceiver);
    }

}
