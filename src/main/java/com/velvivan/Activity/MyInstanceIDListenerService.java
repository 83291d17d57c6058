package com.velvivan.Activity;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Starts the registration service again when the instance ID token is refreshed.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if the token has been updated by Google Play Services.
     */
    @Override
    public void onTokenRefresh() {
        Log.e("onTokenRefresh",  "MyInstanceIDListenerService onTokenRefresh");
        // The refresh is handed to RegistrationIntentService instead of being handled here, so
        // registration work runs in that service.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
