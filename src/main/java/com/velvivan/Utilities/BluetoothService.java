package com.velvivan.Utilities;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.valtenor.sdk.ValteNorSDK;
import com.velvivan.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by ClinicDetail's alarm every minute. When Bluetooth is on and the stored clinic JSON
 * carries an Android beacon token, it starts the beacon SDK with it, so ranging goes on while the
 * app is in the background. Then it stops itself.
 */
public class BluetoothService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            SharedPreferences spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);
            try {
                JSONObject clinicDetail = new JSONObject(spf.getString("JsonData", "")).getJSONObject("clinicDetail");
                String iBeacon_Token = clinicDetail.getString("ibeacon_android_token");
                if (!iBeacon_Token.isEmpty()) {
                    ValteNorSDK.startPurringWithAppToken(getApplicationContext(), iBeacon_Token);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        stopSelf();
        return START_NOT_STICKY;
    }
}
