/*
 * When Firebase issues a new instance ID token, fetches the current token and saves it in the
 * app's stored strings under firebaseRegId.
 */
package com.beldetec.handy;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.beldetec.smart.framework.SmartApplication;

public class InstanceIDService extends FirebaseInstanceIdService{
    @Override
    public void onTokenRefresh() {
    
        String token = FirebaseInstanceId.getInstance().getToken();
        
        Log.d("FirebaseIDService","@@Refreshed token");
    
        SmartApplication.instance.putString("firebaseRegId",token);
    }
}
