// Stand-in for the beacon SDK's ValteNorSDK class (not the SDK maker's code), written from its callers.
package com.valtenor.sdk;

import android.content.Context;

public class ValteNorSDK {

    /**
     * Starts ranging: from now on the radio's sightings of the app token's account's sites reach
     * the micro-location manager. Calling it again, as the app's alarm does every minute, keeps
     * ranging on.
     */
    public static void startPurringWithAppToken(Context context, String appToken) {
        BCLog.Log.d("ValteNorSDK", "ranging with app token " + appToken);
        BCMicroLocationManager.getInstance().appToken = appToken;
        BluetoothRadio.startScanning(BCMicroLocationManager.getInstance());
    }

    /**
     * The stand-in radio has no scan rate to change, so the app's state is only logged; ranging
     * goes on in the background.
     */
    public static void didEnterForeground() {
        BCLog.Log.d("ValteNorSDK", "app in foreground");
    }

    public static void didEnterBackground() {
        BCLog.Log.d("ValteNorSDK", "app in background");
    }
}
