/*
 * Turns beacon ranging events into zone enter, re-enter, dwell, exit and range callbacks, and
 * pauses that tracking per site for a set time. A single shared instance registers a site listener
 * and an exit checker when it is built. subscribeAllLocationUpdates adds the custom value keys
 * that mark a beacon's zone and subscribes the event callback. Each triggered event walks the
 * filtered beacons, creates or updates an entry in zoneInfo keyed by the lowercased custom value,
 * records the beacon in beaconsByZone and fires callbacks; the exit checker drops beacons and
 * moves emptied zones outside, and both run under lock. Site loads and updates fill dwellTimes and
 * suspensionInfo from site custom values, which the enter, dwell and suspend steps then read.
 */
package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  @class BCZoneMonitorInternal
 *  @brief A class that helps monitor zone changes based on customValues in BCSites and BCBeacon.
 */
final class BCZoneMonitorInternal {

    /**
     *  Holds the singleton instance of BCZoneMonitorInternal.
     *
     */

    static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first touched, so the first getInstance call runs the
         * constructor and its registrations with the site manager and the zone exit notifier.
         */
        public static BCZoneMonitorInternal instance = new BCZoneMonitorInternal();
    }


    /**
     * Defines the dwell status of the monitoring object.
     *
     */

    public enum BCZoneDwellStatus {

        /**
         * Zone monitoring status hasn't called dwell yet.
         *
         */
        BC_ZONE_MONITOR_NOT_CALLED_DWELL_CALLBACK(1),
        /**
         * Zone monitoring status called dwell.
         *
         */
        BC_ZONE_MONITOR_CALLED_DWELL_CALLBACK(2)
        ;

        /**
         * Numeric code of each status; the monitor compares statuses through this value, 1 for not
         * yet called and 2 for called.
         */
        private int mValue;

        BCZoneDwellStatus(int value) {
            mValue = value;
        }

        public final int getValue() {
            return mValue;
        }
    }


    /**
     * Callbacks told of every zone and site event; each notifier copies this set into a list
     * before looping, so listeners can be added or removed while callbacks run.
     */
    Set<BCZoneMonitor.InternalCallback> zoneListeners;
    /**
     * Zone entries keyed by the lowercased zone custom value; each map holds the BCZone under
     * BCZoneObjectKey, the custom value's key under BCZoneIdentifierKey and the dwell status under
     * BCZoneMonitorDwellStatusKey.
     */
    Map<String, Map<String, Object>> zoneInfo;
    /**
     * Held by onTriggeredEvent and checkExitZone, so changes to zone state and beaconsByZone from
     * those two paths happen one at a time.
     */
    Object lock = new Object();
    /**
     * Custom value keys that name a zone on a beacon; CustomValuePredicate keeps only values whose
     * key matches one of these exactly.
     */
    List<String> customValueKeys;
    BCEventManager eventManager;
    BCEventManagerCallback eventCallback;
    /**
     * Dwell threshold in seconds per zone identifier, filled from site custom values such as
     * lobby_dwelltime.
     */
    Map<String, Integer> dwellTimes;
    private BCSiteManager siteManager;
    private SiteEventListener siteEventListener;
    /**
     * Per site ID: BCIsSuspendedKey, the zone that triggers suspension, its length in seconds, and
     * the BCResumeAfterKey and BCSuspendAfterKey dates.
     */
    Map<String, Map<String, Object>> suspensionInfo;
    /**
     * Beacons seen so far per zone; checkExitZone removes them, and the list becoming empty is
     * what marks an exit. It is a plain HashMap, read and written inside lock by checkExitZone and
     * onTriggeredEvent.
     */
    Map<String, List<BCBeacon>> beaconsByZone;
    private ZoneExitChecker zoneExitChecker;

    private BCZoneMonitorInternal() {
        // The exit checker is registered with the zone exit notifier at the end of the
        // constructor, after every map it reads has been created.
        zoneExitChecker = new ZoneExitChecker() {
            /**
             * Moves inside zones to outside once none of their ranged beacons remain.
             *
             * @param serialNumbers serial numbers of beacons to drop from the zones
             */
            @Override
            public void checkExitZone(List<String> serialNumbers) {
                // Works on copies of the zone keys and listeners, so zoneInfo can change and
                // listeners can be removed during callbacks. A zone exits only if it is inside,
                // has been ranged at least once, and isZoneEmptied removes its last beacon. For
                // example, beacons [A, B] with serials [A] leave [B] and no exit; a later call
                // with [B] empties the list and fires one exit.
                BCLog.Log.d("BCZoneMonitorInternal", "checkExitZone " + serialNumbers.size());
                synchronized (lock) {
                    // 1- Iterate over zones
                    List<String> zoneIds = new ArrayList(zoneInfo.keySet());
                    List<BCZoneMonitor.InternalCallback> listeners = new ArrayList(zoneListeners);
                    for (String zoneId : zoneIds) {
                        Map<String, Object> zoneMap = zoneInfo.get(zoneId);
                        if (zoneMap == null) continue;
                        BCZone zone = (BCZone) zoneMap.get("BCZoneObjectKey");
                        if (zone == null) continue;

                        // 2- Check if the zone state is inside
                        if (zone.getZoneState().getValue() != BCZone.BCZoneState.BC_ZONE_STATE_INSIDE.getValue())
                            continue;
                        if (zone.getLastRangedBeaconsInZoneAt() == null) continue;

                        // 3- Check if the zone is no longer in range
                        if (isZoneEmptied(zoneId, serialNumbers)) {

                            String identifier = (String) zoneMap.get("BCZoneIdentifierKey");
                            BCLog.Log.d("BCZoneMonitorInternal", "exit zone " + identifier);

                            // 4- Notify listeners
                            for (BCZoneMonitor.InternalCallback callback : listeners) {
                                if (callback != null) {
                                    callback.forwardExitZone(zone, identifier);
                                }
                            }

                            // 5- Update zone state
                            zone.setZoneState(BCZone.BCZoneState.BC_ZONE_STATE_OUTSIDE);
                            // Resetting the dwell status lets the dwell callback fire again after
                            // the next entry; the entry stays in zoneInfo, so the next sighting
                            // counts as a re-enter rather than a first enter.
                            zoneMap.put("BCZoneMonitorDwellStatusKey", BCZoneDwellStatus.BC_ZONE_MONITOR_NOT_CALLED_DWELL_CALLBACK);
                        }
                    }
                }
            }
        };
        // Both helpers keep a reference back to this instance; the site listener is handed to the
        // site manager right away.
        siteEventListener = new SiteEventListener(this);
        eventCallback = new EventCallback(this);
        zoneInfo = new ConcurrentHashMap<>();
        dwellTimes = new ConcurrentHashMap<>();
        zoneListeners = Collections.synchronizedSet(new HashSet<BCZoneMonitor.InternalCallback>());
        customValueKeys = Collections.synchronizedList(new ArrayList<String>());
        this.eventManager = BCEventManager.getInstance();
        this.siteManager = BCManager.InstanceHolder.instance.getSiteManager();
        siteManager.addSiteEventListener(siteEventListener);
        beaconsByZone = new HashMap<>();
        suspensionInfo = new ConcurrentHashMap<>();
        BCManager.InstanceHolder.instance.getZoneExitNotifier().addZoneExitChecker(getClass().getName(), zoneExitChecker);
    }

    static BCZoneMonitorInternal getInstance() {
        return InstanceHolder.instance;
    }

    // Listeners

    /**
     * The keys of every monitor are kept together in customValueKeys. The event manager keeps each
     * callback once, so later subscriptions add only their keys.
     */
    void subscribeAllLocationUpdates(List<String> keys) {
        // Keys already present are skipped, so repeated calls with overlapping lists keep one copy
        // of each key.
        for (String key : keys) {
            if (!customValueKeys.contains(key)) customValueKeys.add(key);
        }
        eventManager.subscribeForEvents(eventCallback);
    }

    void addZoneMonitoringListener(BCZoneMonitor.InternalCallback callback) {
        zoneListeners.add(callback);
    }

    void removeZoneMonitoringListener(BCZoneMonitor.InternalCallback callback) {
        zoneListeners.remove(callback);
    }

    void resumeAllSuspendedZones() {
        // Iterates a copy of the site IDs; each resume uses leavingSite false, which clears
        // BCSuspendAfterKey so the site's suspension zone can suspend it again on its next entry.
        for (String siteID : new ArrayList<>(suspensionInfo.keySet())) {
            resumeZoneMonitoring(siteID, false);
        }
    }

    // Suspension

    boolean isZoneSuspended(String siteID, boolean checkResumeTime) {
        // With checkResumeTime false this only reports the flag. With it true, a missing resume
        // date or one already passed resumes the site and reports false; for example, a resume
        // date ten minutes ahead keeps returning true until those minutes have gone.
        if (BCAccountManager.isNullOrEmpty(siteID)) return false;
        Map<String, Object> suspensions = suspensionInfo.get(siteID);
        if (suspensions == null) return false;

        Boolean isSuspended = (Boolean) suspensions.get("BCIsSuspendedKey");
        if (isSuspended == null || !isSuspended) return false;

        if (checkResumeTime) {
            Date resumeAfter = (Date) suspensions.get("BCResumeAfterKey");
            if (resumeAfter != null && (new Date()).getTime() <= resumeAfter.getTime()) {
                return true;
            } else {
                resumeZoneMonitoring(siteID, false);
                return false;
            }
        }

        return true;
    }

    /**
     * Does nothing unless the site is currently suspended. Leaving the site sets BCSuspendAfterKey
     * to now plus the suspension time, so shouldSuspendZoneMonitoringForZone keeps returning false
     * for that long; for example, 600 seconds gives a 600000 ms grace period. Any other resume
     * removes that date, so suspension can trigger at once.
     */
    void resumeZoneMonitoring(String siteID, boolean leavingSite) {
        Map<String, Object> suspensions = suspensionInfo.get(siteID);
        if (suspensions != null) {
            Boolean isSuspended = (Boolean) suspensions.get("BCIsSuspendedKey");
            if (isSuspended != null && isSuspended) {
                // The site may be null here; the log falls back to the ID, and listeners receive
                // whatever getSite returned.
                BCSite site = siteManager.getSite(siteID);
                BCLog.Log.d("BCZoneMonitorInternal", "Resuming zone monitoring for site: " + (site != null ? site.getName() : siteID));

                List<BCZoneMonitor.InternalCallback> listeners = new ArrayList(zoneListeners);

                // Notify listeners
                for (BCZoneMonitor.InternalCallback callback : listeners) {
                    if (callback != null) {
                        callback.forwardResumeMonitoringInSite(site);
                    }
                }

                if (leavingSite) {

                    Long suspensionTime = (Long) suspensions.get("BCSuspensionTimeKey");
                    if (suspensionTime != null) {
                        suspensions.put("BCSuspendAfterKey", new Date((suspensionTime * 1000) + System.currentTimeMillis()));
                    } else {
                        suspensions.remove("BCSuspendAfterKey");
                    }

                } else {
                    suspensions.remove("BCSuspendAfterKey");
                }
                // The resume date is read only while the flag is true, so it is dropped when the
                // flag is cleared.
                suspensions.remove("BCResumeAfterKey");

                suspensions.put("BCIsSuspendedKey", false);

            } else {
                BCLog.Log.d("BCZoneMonitorInternal", "site is not suspended at this moment");
            }
        }
    }

    /**
     * True only when the site has suspension info, is not already suspended, the zone equals the
     * registered suspension zone, and any BCSuspendAfterKey date has passed. A missing flag also
     * gives false.
     */
    boolean shouldSuspendZoneMonitoringForZone(String zoneIdentifier, String siteID) {
        BCLog.Log.d("BCZoneMonitorInternal", "shouldSuspendZoneMonitoringForZone");
        Map<String, Object> suspensions = suspensionInfo.get(siteID);
        if (suspensions == null) return false;

        Boolean isSuspended = (Boolean) suspensions.get("BCIsSuspendedKey");
        if (isSuspended == null || isSuspended) return false;

        String registeredZoneIdentifier = (String) suspensions.get("BCZoneIdentifierKey");
        if (registeredZoneIdentifier != null && registeredZoneIdentifier.equals(zoneIdentifier)) {

            Date suspendAfter = (Date) suspensions.get("BCSuspendAfterKey");
            if (suspendAfter != null) {

                if ((new Date()).getTime() <= suspendAfter.getTime()) {
                    return false;
                }

            }

            return true;
        }

        return false;
    }

    /**
     * Suspends only a known site that is not yet suspended and whose BCSite can be found. The
     * resume date is now plus BCSuspensionTimeKey seconds; for example, 300 gives now + 300000 ms.
     * Listeners get that date before the state is stored.
     */
    void suspendZoneMonitoringInSiteID(String siteID) {
        BCLog.Log.d("BCZoneMonitorInternal", "suspendZoneMonitoringInSiteID");
        Map<String, Object> suspensions = suspensionInfo.get(siteID);
        if (suspensions == null) return;

        Boolean isSuspended = (Boolean) suspensions.get("BCIsSuspendedKey");
        if (isSuspended == null || isSuspended) return;

        BCSite site = siteManager.getSite(siteID);
        if (site != null) {
            Long suspensionTime = (Long) suspensions.get("BCSuspensionTimeKey");

            Date resumeDate = new Date((suspensionTime * 1000) + System.currentTimeMillis());
            BCLog.Log.d("BCZoneMonitorInternal", "suspend site " + site.getName() + " until " + resumeDate.toString());

            List<BCZoneMonitor.InternalCallback> listeners = new ArrayList(zoneListeners);

            // Notify listeners
            for (BCZoneMonitor.InternalCallback callback : listeners) {
                if (callback != null) {
                    callback.forwardSuspendMonitoringInSite(site, resumeDate);
                }
            }

            // From here isZoneSuspended returns true for this site until resumeDate, so
            // onTriggeredEvent skips its beacons.
            suspensions.put("BCIsSuspendedKey", true);
            suspensions.put("BCResumeAfterKey", resumeDate);
            suspensions.remove("BCSuspendAfterKey");

            // Suspension actions
            String siteZoneIdentifier = (String) suspensions.get("BCZoneIdentifierKey");
            if (!BCAccountManager.isNullOrEmpty(siteZoneIdentifier)) {
                // Dropping the suspension zone's entry makes its next sighting after resuming a
                // first enter again, with a fresh BCZone and dwell status. Its beaconsByZone list
                // is kept, but range callbacks skip it while no entry exists.
                zoneInfo.remove(siteZoneIdentifier);
                BCLog.Log.d("BCZoneMonitorInternal", "reset zone info for: " + siteZoneIdentifier);
            }
        }
    }

    // Zone

    /**
     * Removes the given beacons from the zone's ranged beacons and checks whether the zone is left empty.
     *
     * @param zoneId zone identifier
     * @param serialNumbers serial numbers of beacons to drop from the zone
     * @return true if the zone had beacons and none remain, false otherwise
     */
    boolean isZoneEmptied(String zoneId, List<String> serialNumbers) {
        // Returns false for a zone with no list and for one already empty, so each emptying is
        // reported once. Beacons without a serial number are never removed.
        List<BCBeacon> beacons = beaconsByZone.get(zoneId);
        if (beacons == null) return false;
        if (!beacons.isEmpty()) {
            Iterator<BCBeacon> i = beacons.iterator();
            while(i.hasNext()){
                BCBeacon beacon = i.next();
                String serialNumber = beacon.getSerialNumber();
                if (serialNumber != null && serialNumbers.contains(serialNumber)) {
                    i.remove();
                }
            }
            return beacons.isEmpty();
        }
        return false;
    }

    /**
     * Receives events from the event manager and drives the enter, re-enter, dwell and range
     * callbacks for the monitor it was built with.
     */
    static final class EventCallback implements BCEventManagerCallback {

        BCZoneMonitorInternal zoneMonitor;

        EventCallback(final BCZoneMonitorInternal zoneMonitor) {
            this.zoneMonitor = zoneMonitor;
        }

        /**
         * One event time is used for every zone this event touches. The listener list is copied
         * before taking lock, so it stays fixed for the whole event.
         */
        @Override
        public void onTriggeredEvent(BCTriggeredEvent triggeredEvent) {
            final Date eventTime = new Date();
            final BCSiteManager siteManager = BCManager.InstanceHolder.instance.getSiteManager();
            final List<BCBeacon> filteredBeacons = triggeredEvent.getFilteredMicroLocation().getBeacons();
            final List<BCZoneMonitor.InternalCallback> listeners = new ArrayList(zoneMonitor.zoneListeners);

            // Create a custom predicate to filter only the zone keys
            BCPredicate customValuePredicate = new CustomValuePredicate(this);

            synchronized (zoneMonitor.lock) {

                // A second beacon of an already entered zone in the same event finds the zone
                // inside and only reaches the dwell check.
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
                        // Only custom values whose key is in customValueKeys survive the filter;
                        // their values name the zone.
                        List<BCCustomValue> customValues = BCAccountManager.filter(Arrays.asList(category.getCustomValues()), customValuePredicate);

                        for (BCCustomValue customValue : customValues) {
                            if (BCAccountManager.isNullOrEmpty(customValue.getValue()))
                                continue;

                            // Lowercasing with Locale.US makes Lobby and LOBBY the same zone and
                            // matches the lowercased names taken from site keys for dwellTimes.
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
                                // The first entry time is set only here; later entries only set
                                // the re-entry time in handleEnter.
                                zone.setEnteredZoneAt(eventTime);

                                // Add this to our cache of zones
                                zoneMap = new HashMap<String, Object>();
                                // Stores the custom value's key, not its value, as the identifier
                                // passed to listeners.
                                zoneMap.put("BCZoneIdentifierKey", customValue.getKey());
                                zoneMap.put("BCZoneMonitorDwellStatusKey", BCZoneDwellStatus.BC_ZONE_MONITOR_NOT_CALLED_DWELL_CALLBACK);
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

                            // Stamping the ranged time makes the zone eligible for the exit check.
                            zone.setLastRangedBeaconsInZoneAt(eventTime);
                            BCLog.Log.d("BCZoneMonitorInternal", "beacon ranged " + beacon.getSerialNumber());
                            // The beacon list grows across events; a beacon is added once, by
                            // equals, and leaves only through isZoneEmptied.
                            List<BCBeacon> beacons = zoneMonitor.beaconsByZone.get(zone.getIdentifier());
                            if (beacons == null) {
                                beacons = new ArrayList<>();
                                zoneMonitor.beaconsByZone.put(zone.getIdentifier(), beacons);
                            }
                            if (beacons != null && !beacons.contains(beacon)) {
                                beacons.add(beacon);
                            }
                        }
                    }

                }

                // After all beacons, each zone with a recorded list and a live zoneInfo entry
                // reports its whole accumulated list, not only this event's beacons; zones dropped
                // by suspension are skipped.
                for (String key : zoneMonitor.beaconsByZone.keySet()) {
                    Map<String, Object> zoneMap = zoneMonitor.zoneInfo.get(key);
                    if (zoneMap == null) continue;

                    BCZone zone = (BCZone) zoneMap.get("BCZoneObjectKey");
                    String identifier = (String) zoneMap.get("BCZoneIdentifierKey");
                    List<BCBeacon> beacons = zoneMonitor.beaconsByZone.get(key);
                    for (BCZoneMonitor.InternalCallback callback : listeners) {
                        if (callback != null) {
                            callback.forwardRangeBeacons(beacons, zone, identifier);
                        }
                    }
                }
            }

        }

        /**
         * Fires at most once per stay, only when the zone has a dwell time and the status is not
         * yet called. Example: a dwell time of 30 and a last entry at 10:00:00; an event at
         * 10:00:20 gives 20000 ms, not over 30000, while one at 10:00:31 gives 31000 and fires.
         */
        private void handleDwell(BCZone zone, String zoneIdentifier, Map<String, Object> zoneMap, Date eventTime, List<BCZoneMonitor.InternalCallback> listeners) {
            Integer dwellTime = zoneMonitor.dwellTimes.get(zoneIdentifier);
            BCZoneDwellStatus monitorDwellTimerState = (BCZoneDwellStatus) zoneMap.get("BCZoneMonitorDwellStatusKey");

            if (dwellTime != null && (monitorDwellTimerState.getValue() == BCZoneDwellStatus.BC_ZONE_MONITOR_NOT_CALLED_DWELL_CALLBACK.getValue())) {
                Date lastEnteredZoneAt = zone.getLastEnteredZoneAt();

                BCLog.Log.d("BCZoneMonitorInternal", "dwell - lastEntered at " + lastEnteredZoneAt.toString() + " now: " + eventTime.toString());

                if (eventTime.getTime() - lastEnteredZoneAt.getTime() > (dwellTime * 1000)) {
                    String identifier = (String) zoneMap.get("BCZoneIdentifierKey");
                    BCLog.Log.d("BCZoneMonitorInternal", "dwell in zone " + identifier);

                    // Notify listeners
                    for (BCZoneMonitor.InternalCallback callback : listeners) {
                        if (callback != null) {
                            callback.forwardDwellInZone(zone, dwellTime, identifier);
                        }
                    }
                    // The called status blocks further dwell callbacks until checkExitZone resets
                    // it on exit.
                    zoneMap.put("BCZoneMonitorDwellStatusKey", BCZoneDwellStatus.BC_ZONE_MONITOR_CALLED_DWELL_CALLBACK);
                }
            }
        }

        /**
         * Runs for a first sighting and for a zone seen again while not inside; the state becomes
         * inside and the entry count rises before listeners are told. isFirstZone picks between
         * forwardEnterZone and forwardReenterZone, and only a re-enter records a re-entry time.
         */
        private void handleEnter(BCZone zone, List<BCZoneMonitor.InternalCallback> listeners, Map<String, Object> zoneMap, boolean isFirstZone, Date eventTime) {
            zone.setZoneState(BCZone.BCZoneState.BC_ZONE_STATE_INSIDE);
            zone.increaseEntryCount();

            String zoneIdentifier = (String) zoneMap.get("BCZoneIdentifierKey");

            if (!isFirstZone) {
                zone.setReenteredZoneAt(eventTime);
                BCLog.Log.d("BCZoneMonitorInternal", "reenter zone " + zoneIdentifier +  " @ " + eventTime.toString());
                // Notify listeners
                for(BCZoneMonitor.InternalCallback callback : listeners){
                    if(callback != null){
                        callback.forwardReenterZone(zone, zoneIdentifier);
                    }
                }
            }else {
                BCLog.Log.d("BCZoneMonitorInternal", "enter zone " + zoneIdentifier);
                // Notify listeners
                for(BCZoneMonitor.InternalCallback callback : listeners){
                    if(callback != null){
                        callback.forwardEnterZone(zone, zoneIdentifier);
                    }
                }
            }

            // Suspend zone monitoring in the site if this zone is the site's suspension zone.
            if (zoneMonitor.shouldSuspendZoneMonitoringForZone(zone.getIdentifier(), zone.getZoneSite().getSiteID())) {
                // Suspending here removes this zone's zoneInfo entry, while onTriggeredEvent goes
                // on to stamp and record the beacon on the local zone object.
                zoneMonitor.suspendZoneMonitoringInSiteID(zone.getZoneSite().getSiteID());
            }

        }

        /**
         * Filter used by onTriggeredEvent; a null value is rejected, and others pass when their
         * key is one of the monitor's customValueKeys.
         */
        static final class CustomValuePredicate implements BCPredicate {

            private EventCallback eventCallback;

            CustomValuePredicate(EventCallback eventCallback) {
                this.eventCallback = eventCallback;
            }

            @Override
            public boolean apply(Object t) {
                BCCustomValue customValue = (BCCustomValue)t;
                return customValue == null ? false : eventCallback.zoneMonitor.customValueKeys.contains(customValue.getKey());
            }
        }
    }

    /**
     * Receives site callbacks from the site manager; loads and updates rebuild dwellTimes and
     * suspensionInfo from each site's custom values, and leaving a site resumes its suspension.
     */
    static class SiteEventListener {

        final BCZoneMonitorInternal zoneMonitor;

        SiteEventListener(BCZoneMonitorInternal zoneMonitor) {
            this.zoneMonitor = zoneMonitor;
        }

        /**
         * Keys are lowercased and split on underscores, and a key with one part is skipped. The
         * part before dwelltime names the zone, so lobby_dwelltime with 30 stores 30 for lobby. A
         * key starting with dwelltime gives index 0 and is ignored.
         */
        public void onSitesLoaded(List<BCSite> sites) {
            for (BCSite site : sites) {
                boolean foundSuspension = false;
                for (BCCustomValue customValue : site.getCustomValues()) {
                    // Sync dwell times/suspensions from site custom values
                    String[] key_components = customValue.getKey().toLowerCase(Locale.US).split("_");
                    if (key_components == null || key_components.length <= 1) {
                        continue;
                    }
                    List<String> key_components_list = Arrays.asList(key_components);
                    int loc = key_components_list.indexOf("dwelltime");
                    if (loc > 0) {
                        String zoneIdentifier = key_components_list.get(loc-1);
                        String dwellTimeString = customValue.getValue();
                        try {
                            // An unparsable dwell value is dropped, and any earlier value for that
                            // zone stays.
                            Integer dwellTime = Integer.valueOf(dwellTimeString);
                            synchronized (zoneMonitor.dwellTimes) {
                                zoneMonitor.dwellTimes.put(zoneIdentifier, dwellTime);
                                BCLog.Log.d("BCZoneMonitorInternal", "dwellTime: " + dwellTime);
                            }
                        }catch(NumberFormatException e){ };
                    }else {
                        // Checked only when the dwelltime branch was not taken;
                        // entrance_suspensiontime with 600 registers zone entrance with 600
                        // seconds for this site.
                        int nloc = key_components_list.indexOf("suspensiontime");
                        if (nloc > 0) {
                            String zoneIdentifier = key_components_list.get(nloc-1);
                            String suspensionTimeString = customValue.getValue();
                            Long suspensionTime;
                            try {
                                suspensionTime = Long.valueOf(suspensionTimeString);
                            }catch(NumberFormatException e){
                                continue;
                            };

                            synchronized (zoneMonitor.suspensionInfo) {
                                Map<String, Object> siteSuspensions = zoneMonitor.suspensionInfo.get(site.getSiteID());
                                // A new entry starts unsuspended; an existing one keeps its flag
                                // and dates and only has its zone and time replaced, so a later
                                // suspensiontime key in the same site overwrites an earlier one.
                                if (siteSuspensions == null) {
                                    siteSuspensions = new HashMap<String, Object>();
                                    siteSuspensions.put("BCIsSuspendedKey", false);
                                }

                                siteSuspensions.put("BCZoneIdentifierKey", zoneIdentifier);
                                siteSuspensions.put("BCSuspensionTimeKey", suspensionTime);

                                zoneMonitor.suspensionInfo.put(site.getSiteID(), siteSuspensions);
                                BCLog.Log.d("BCZoneMonitorInternal", "suspension_time: " + suspensionTime);
                                foundSuspension = true;
                            }
                        }
                    }

                }

                // A site with no valid suspensiontime key loses its suspension info, including any
                // running suspension.
                if (!foundSuspension) {
                    synchronized (zoneMonitor.suspensionInfo) {
                        zoneMonitor.suspensionInfo.remove(site.getSiteID());
                    }
                }
            }
        }

        /**
         * Applies the same parsing as onSitesLoaded to updated sites, so a changed key or value
         * replaces the stored dwell time or suspension settings.
         */
        public void onSitesUpdated(List<BCSite> sites) {
            for (BCSite site : sites) {
                boolean foundSuspension = false;
                for (BCCustomValue customValue : site.getCustomValues()) {
                    // Sync dwell times/suspensions from site custom values
                    String[] key_components = customValue.getKey().toLowerCase(Locale.US).split("_");
                    if (key_components == null || key_components.length <= 1) {
                        continue;
                    }
                    List<String> key_components_list = Arrays.asList(key_components);
                    int loc = key_components_list.indexOf("dwelltime");
                    if (loc > 0) {
                        String zoneIdentifier = key_components_list.get(loc-1);
                        String dwellTimeString = customValue.getValue();
                        try {
                            Integer dwellTime = Integer.valueOf(dwellTimeString);
                            synchronized (zoneMonitor.dwellTimes) {
                                zoneMonitor.dwellTimes.put(zoneIdentifier, dwellTime);
                                BCLog.Log.d("BCZoneMonitorInternal", "dwellTime: " + dwellTime);
                            }
                        }catch(NumberFormatException e){ };
                    }else {
                        int nloc = key_components_list.indexOf("suspensiontime");
                        if (nloc > 0) {
                            String zoneIdentifier = key_components_list.get(nloc-1);
                            String suspensionTimeString = customValue.getValue();
                            Long suspensionTime;
                            try {
                                suspensionTime = Long.valueOf(suspensionTimeString);
                            }catch(NumberFormatException e){
                                continue;
                            };

                            synchronized (zoneMonitor.suspensionInfo) {
                                Map<String, Object> siteSuspensions = zoneMonitor.suspensionInfo.get(site.getSiteID());
                                if (siteSuspensions == null) {
                                    siteSuspensions = new HashMap<String, Object>();
                                    siteSuspensions.put("BCIsSuspendedKey", false);
                                }

                                siteSuspensions.put("BCZoneIdentifierKey", zoneIdentifier);
                                siteSuspensions.put("BCSuspensionTimeKey", suspensionTime);

                                zoneMonitor.suspensionInfo.put(site.getSiteID(), siteSuspensions);
                                BCLog.Log.d("BCZoneMonitorInternal", "suspension_time: " + suspensionTime);
                                foundSuspension = true;
                            }
                        }
                    }
                }

                if (!foundSuspension) {
                    synchronized (zoneMonitor.suspensionInfo) {
                        zoneMonitor.suspensionInfo.remove(site.getSiteID());
                    }
                }
            }
        }

        public void onEnteredSite(BCSite site) {
            // Only forwards the site to listeners; zone state is left as it is.
            List<BCZoneMonitor.InternalCallback> listeners = new ArrayList(zoneMonitor.zoneListeners);

            // Notify listeners
            for (BCZoneMonitor.InternalCallback callback : listeners) {
                if (callback != null) {
                    callback.forwardEnterSite(site);
                }
            }
        }

        public void onExitedSite(BCSite site) {
            // Resumes before listeners hear of the exit, with leavingSite true, so the grace
            // period held in BCSuspendAfterKey starts now.
            zoneMonitor.resumeZoneMonitoring(site.getSiteID(), true);
            List<BCZoneMonitor.InternalCallback> listeners = new ArrayList(zoneMonitor.zoneListeners);

            // Notify listeners
            for (BCZoneMonitor.InternalCallback callback : listeners) {
                if (callback != null) {
                    callback.forwardExitSite(site);
                }
            }
        }

    }
}
