// Stand-in for the device's Bluetooth radio (not a class of the beacon SDK): a test or a host
// makes beacons come into range and go out of range through it.
package com.valtenor.sdk;

public class BluetoothRadio {

    // Null until the SDK starts ranging; sightings before that reach nobody.
    private static BCMicroLocationManager scanner;

    static void startScanning(BCMicroLocationManager manager) {
        scanner = manager;
    }

    /**
     * The beacon comes into range, or is sighted again while in range, as ranging repeats. Its
     * site, with the site's custom values, and its categories, with theirs, come along with it.
     */
    public static void beaconInRange(BCBeacon beacon) {
        if (scanner != null) scanner.didSightBeacon(beacon);
    }

    public static void beaconOutOfRange(BCBeacon beacon) {
        if (scanner != null) scanner.didLoseBeacon(beacon.getSerialNumber());
    }
}
