package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns each triggered ranging event into zone enter, reenter, dwell and range notifications.
 */
final class BCZoneMonitorInternal$2 implements BCEventManagerCallback {

    BCZoneMonitorInternal zoneMonitor;

    BCZoneMonitorInternal$2(final BCZoneMonitorInternal zoneMonitor) {
        this.zoneMonitor = zoneMonitor;
    }

    @Override
    public void onTriggeredEvent(BCTriggeredEvent triggeredEvent) {
        // One timestamp for the whole event, so the entry, dwell and last-ranged times of a batch
        // agree.
        final Date eventTime = new Date();
        final BCSiteManager siteManager = BCManager.InstanceHolder.instance.getSiteManager();
        final List<BCBeacon> filteredBeacons = triggeredEvent.getFilteredMicroLocation().getBeacons();
        final List<BCZoneMonitor$InternalCallback> listeners = new ArrayList(zoneMonitor.zoneListeners);

        // Create a custom predicate to filter only the zone keys
        BCPredicate customValuePredicate = new BCZoneMonitorInternal$2$1(this);

        // Held for the whole batch, so the exit checker can't move a zone outside midway.
        synchronized (zoneMonitor.lock) {

            for(BCBeacon beacon : filteredBeacons){

                // Don't do anything if the zone (site) is suspended
                if (zoneMonitor.isZoneSuspended(beacon.getSiteID(), true)) continue;

                // Get the site for the getSiteID
                BCSite site = siteManager.getSite(beacon.getSiteID());
                // Don't do anything if the site isn't synced
                if (!site.isSynced()) {
                    continue;
                }

                // Iterate through custom values of the beacon to get the zone identifier
                for (BCCategory category : beacon.getCategories()){
                    // Only custom values whose key is in customValueKeys name a zone.
                    List<BCCustomValue> customValues = BCAccountManager$2.filter(Arrays.asList(category.getCustomValues()), customValuePredicate);

                    for (BCCustomValue customValue : customValues) {
                        if (BCAccountManager$2.isNullOrEmpty(customValue.getValue()))
                            continue;

                        // A fixed locale keeps the cache key independent of the device locale.
                        String zoneIdentifier = customValue.getValue().toLowerCase(Locale.US);
                        // NOTE: use the zoneIdentifier for mutable zone caches
                        boolean isFirstZone = false;
                        Map<String, Object> zoneMap = zoneMonitor.zoneInfo.get(zoneIdentifier);
                        if (zoneMap == null) {
                            isFirstZone = true;
                        }

                        // If this is the first time the zone is found in a beacon then initialize the zone
                        if (isFirstZone) {
                            // Get the zone object with the identifier and the site it's in
                            BCZone zone = new BCZone();
                            zone.setZoneSite(site);
                            zone.setZoneScope(BCZone.BCZoneScope.BC_ZONE_SCOPE_ALL_BEACONS_WITH_ZONE_INDENTIFIER_CUSTOMVALUE);
                            zone.setZoneId(zoneIdentifier);
                            zone.setEnteredZoneAt(eventTime);

                            // Add this to our cache of zones
                            zoneMap = new HashMap<String, Object>();
                            // The key of the custom value, not its value, is stored as the
                            // identifier handed to listeners.
                            zoneMap.put("BCZoneIdentifierKey", customValue.getKey());
                            zoneMap.put("BCZoneMonitorDwellStatusKey", BCZoneMonitorInternal.BCZoneDwellStatus.BC_ZONE_MONITOR_NOT_CALLED_DWELL_CALLBACK);
                            zoneMap.put("BCZoneObjectKey",zone);

                            // Add the zoneIdentifier and its properties to our cache of observed zones
                            zoneMonitor.zoneInfo.put(zoneIdentifier, zoneMap);
                        }

                        BCZone zone = (BCZone) zoneMap.get("BCZoneObjectKey");
                        // If the zone was previously entered and is still inside, only the dwell check applies
                        if (!isFirstZone && zone.getZoneState().getValue() == BCZone.BCZoneState.BC_ZONE_STATE_INSIDE.getValue()) {

                            // Check if the user is in the zone for longer than the dwell time, and notify the listeners if so
                            handleDwell(zone, zoneIdentifier, zoneMap, eventTime, listeners);

                        }else {

                            // This may be a re-enter as well
                            handleEnter(zone, listeners, zoneMap, isFirstZone, eventTime);

                        }

                        // checkExitZone ignores zones without this date, so a zone becomes
                        // exitable only once it has been ranged.
                        zone.setLastRangedBeaconsInZoneAt(eventTime);
                        BCLog.Log.d("BCZoneMonitorInternal", "beacon ranged " + beacon.getSerialNumber());
                        List<BCBeacon> beacons = zoneMonitor.beaconsByZone.get(zone.getIdentifier());
                        if (beacons == null) {
                            beacons = new ArrayList<>();
                            zoneMonitor.beaconsByZone.put(zone.getIdentifier(), beacons);
                        }
                        // Each beacon is listed once per zone, even when it is ranged repeatedly
                        // or through several categories.
                        if (beacons != null && !beacons.contains(beacon)) {
                            beacons.add(beacon);
                        }
                    }
                }

            }

            // Every tracked zone's beacon list is forwarded on each event, including zones not
            // seen in this one.
            for (String key : zoneMonitor.beaconsByZone.keySet()) {
                Map<String, Object> zoneMap = zoneMonitor.zoneInfo.get(key);
                if (zoneMap == null) continue;

                BCZone zone = (BCZone) zoneMap.get("BCZoneObjectKey");
                String identifier = (String) zoneMap.get("BCZoneIdentifierKey");
                List<BCBeacon> beacons = zoneMonitor.beaconsByZone.get(key);
                for (BCZoneMonitor$InternalCallback callback : listeners) {
                    if (callback != null) {
                        callback.forwardRangeBeacons(beacons, zone, identifier);
                    }
                }
            }
        }

    }

    /**
     * Fires dwell at most once per stay. The status flips to called and is reset only on exit. For
     * example, a dwell time of 30 fires once more than 30 000 ms have passed since the last entry.
     */
    private void handleDwell(BCZone zone, String zoneIdentifier, Map<String, Object> zoneMap, Date eventTime, List<BCZoneMonitor$InternalCallback> listeners) {
        Integer dwellTime = zoneMonitor.dwellTimes.get(zoneIdentifier);
        BCZoneMonitorInternal.BCZoneDwellStatus monitorDwellTimerState = (BCZoneMonitorInternal.BCZoneDwellStatus) zoneMap.get("BCZoneMonitorDwellStatusKey");

        if (dwellTime != null && (monitorDwellTimerState.getValue() == BCZoneMonitorInternal.BCZoneDwellStatus.BC_ZONE_MONITOR_NOT_CALLED_DWELL_CALLBACK.getValue())) {
            Date lastEnteredZoneAt = zone.getLastEnteredZoneAt();

            BCLog.Log.d("BCZoneMonitorInternal", "dwell - lastEntered at " + lastEnteredZoneAt.toString() + " now: " + eventTime.toString());

            if (eventTime.getTime() - lastEnteredZoneAt.getTime() > (dwellTime * 1000)) {
                String identifier = (String) zoneMap.get("BCZoneIdentifierKey");
                BCLog.Log.d("BCZoneMonitorInternal", "dwell in zone " + identifier);

                // Notify listeners
                for (BCZoneMonitor$InternalCallback callback : listeners) {
                    if (callback != null) {
                        callback.forwardDwellInZone(zone, dwellTime, identifier);
                    }
                }
                zoneMap.put("BCZoneMonitorDwellStatusKey", BCZoneMonitorInternal.BCZoneDwellStatus.BC_ZONE_MONITOR_CALLED_DWELL_CALLBACK);
            }
        }
    }

    /**
     * Every entry is counted. The first fires enter and later ones fire reenter. Entering the
     * site's suspension zone may suspend the site, which also clears this zone's cached entry.
     */
    private void handleEnter(BCZone zone, List<BCZoneMonitor$InternalCallback> listeners, Map<String, Object> zoneMap, boolean isFirstZone, Date eventTime) {
        zone.setZoneState(BCZone.BCZoneState.BC_ZONE_STATE_INSIDE);
        zone.increaseEntryCount();

        String zoneIdentifier = (String) zoneMap.get("BCZoneIdentifierKey");

        if (!isFirstZone) {
            zone.setReenteredZoneAt(eventTime);
            BCLog.Log.d("BCZoneMonitorInternal", "reenter zone " + zoneIdentifier +  " @ " + eventTime.toString());
            // Notify listeners
            for(BCZoneMonitor$InternalCallback callback : listeners){
                if(callback != null){
                    callback.forwardReenterZone(zone, zoneIdentifier);
                }
            }
        }else {
            BCLog.Log.d("BCZoneMonitorInternal", "enter zone " + zoneIdentifier);
            // Notify listeners
            for(BCZoneMonitor$InternalCallback callback : listeners){
                if(callback != null){
                    callback.forwardEnterZone(zone, zoneIdentifier);
                }
            }
        }

        // Suspend zone monitoring in the site if this zone is the site's suspension zone.
        if (zoneMonitor.shouldSuspendZoneMonitoringForZone(zone.getIdentifier(), zone.getZoneSite().getSiteID())) {
            zoneMonitor.suspendZoneMonitoringInSiteID(zone.getZoneSite().getSiteID());
        }

    }
}
