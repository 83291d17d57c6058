// Stand-in for the beacon SDK's BCMicroLocationManager class (not the SDK maker's code), written
// from its callers.
package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Works out the micro-location from the beacons in range. Callbacks run on the thread the radio
 * reports on.
 */
public class BCMicroLocationManager {

    private static final BCMicroLocationManager instance = new BCMicroLocationManager();

    private final Map<String, BCBeacon> beaconsInRange = new LinkedHashMap<>();
    private BCMicroLocationManagerCallback callback;
    // The app token ranging was started with.
    String appToken;

    public static BCMicroLocationManager getInstance() {
        return instance;
    }

    /**
     * One callback at a time: a later screen's callback replaces the earlier one.
     */
    public void startUpdatingMicroLocation(BCMicroLocationManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * Passes over a beacon of another account's site. Syncs the beacon's site, enters the site
     * with its first beacon in range, reports the micro-location and triggers an event with all
     * beacons in range.
     */
    synchronized void didSightBeacon(BCBeacon beacon) {
        if (appToken == null || !appToken.equals(beacon.getSite().appToken)) return;
        BCSiteManager siteManager = BCManager.InstanceHolder.instance.getSiteManager();
        siteManager.syncSite(beacon.getSite());
        BCSite site = siteManager.getSite(beacon.getSiteID());
        boolean siteEntered = !currentMicroLocation().getBeaconsForSiteID().containsKey(site.getSiteID());
        boolean visitBegins = beaconsInRange.put(beacon.getSerialNumber(), beacon) == null;
        BCMicroLocation microLocation = currentMicroLocation();

        if (visitBegins && callback != null) {
            callback.didBeginVisitForBeaconsWithSerialNumbers(Collections.singletonList(beacon.getSerialNumber()));
        }
        if (siteEntered) {
            siteManager.enteredSite(site);
            if (callback != null) callback.onDidEnterSite(site);
        }
        report(microLocation);
        if (callback != null) {
            callback.onDidRangeBeaconsForSiteID(site, microLocation.getBeaconsForSiteID().get(site.getSiteID()));
        }
        BCEventManager.getInstance().trigger(new BCTriggeredEvent(microLocation));
    }

    /**
     * Ends the beacon's visit, lets the zone exit checkers drop it, and exits its site when it was
     * the site's last beacon in range.
     */
    synchronized void didLoseBeacon(String serialNumber) {
        BCBeacon beacon = beaconsInRange.remove(serialNumber);
        if (beacon == null) return;
        List<String> serialNumbers = Collections.singletonList(serialNumber);
        BCMicroLocation microLocation = currentMicroLocation();

        if (callback != null) callback.didEndVisitForBeaconsWithSerialNumbers(serialNumbers);
        BCManager.InstanceHolder.instance.getZoneExitNotifier().notifyZoneExit(serialNumbers);
        if (!microLocation.getBeaconsForSiteID().containsKey(beacon.getSiteID())) {
            BCSiteManager siteManager = BCManager.InstanceHolder.instance.getSiteManager();
            BCSite site = siteManager.getSite(beacon.getSiteID());
            siteManager.exitedSite(site);
            if (callback != null) callback.onDidExitSite(site);
        }
        report(microLocation);
    }

    private BCMicroLocation currentMicroLocation() {
        return new BCMicroLocation(new ArrayList<>(beaconsInRange.values()));
    }

    private void report(BCMicroLocation microLocation) {
        if (callback == null) return;
        callback.onDidUpdateMicroLocation(Collections.singletonList(microLocation));
        // Nearby sites are the sites with beacons in range, each with its count of them.
        callback.onDidUpdateNearbySites(microLocation.getSites());
    }
}
