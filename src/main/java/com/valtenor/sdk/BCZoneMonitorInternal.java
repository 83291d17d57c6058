package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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
         * Created once, when the holder class is first loaded, so the constructor's registrations
         * with the site manager and the zone exit notifier are made a single time.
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

        private int mValue;

        BCZoneDwellStatus(int value) {
            mValue = value;
        }

        public final int getValue() {
            return mValue;
        }
    }


    /**
     * Every notification first copies this set to a list, so callbacks run over a snapshot and a
     * listener added or removed meanwhile doesn't disturb the loop.
     */
    Set<BCZoneMonitor$InternalCallback> zoneListeners;
    /**
     * Keyed by the lower-cased zone identifier. Each entry holds the zone object, the custom value
     * key used as its identifier, and its dwell status.
     */
    Map<String, Map<String, Object>> zoneInfo;
    /**
     * Held by both the exit check and the ranging callback, so entering and exiting a zone never
     * interleave.
     */
    Object lock = new Object();
    List<String> customValueKeys;
    BCEventManager eventManager;
    BCEventManagerCallback eventCallback;
    /**
     * Dwell time in seconds per zone identifier, taken from site custom values. A zone without an
     * entry never reports dwell.
     */
    Map<String, Integer> dwellTimes;
    private BCSiteManager siteManager;
    private BCZoneMonitorInternal$SiteEventListener siteEventListener;
    /**
     * Per site ID: the suspended flag, the suspension zone identifier, the suspension length in
     * seconds, and the resume-after and suspend-after dates.
     */
    Map<String, Map<String, Object>> suspensionInfo;
    /**
     * A plain map, read and changed only while lock is held.
     */
    Map<String, List<BCBeacon>> beaconsByZone;
    private ZoneExitChecker zoneExitChecker;

    /**
     * Private; the single instance is reached through InstanceHolder.instance.
     */
    private BCZoneMonitorInternal() {
        zoneExitChecker = new ZoneExitChecker() {
            /**
             * Moves inside zones to outside once none of their ranged beacons remain.
             *
             * @param serialNumbers serial numbers of beacons to drop from the zones
             */
            @Override
            public void checkExitZone(List<String> serialNumbers) {
                BCLog.Log.d("BCZoneMonitorInternal", "checkExitZone " + serialNumbers.size());
                synchronized (lock) {
                    // 1- Iterate over zones
                    List<String> zoneIds = new ArrayList(zoneInfo.keySet());
                    List<BCZoneMonitor$InternalCallback> listeners = new ArrayList(zoneListeners);
                    for (String zoneId : zoneIds) {
                        Map<String, Object> zoneMap = zoneInfo.get(zoneId);
                        if (zoneMap == null) continue;
                        BCZone zone = (BCZone) zoneMap.get("BCZoneObjectKey");
                        if (zone == null) continue;

                        // 2- Check if the zone state is inside
                        if (zone.getZoneState().getValue() != BCZone.BCZoneState.BC_ZONE_STATE_INSIDE.getValue())
                            continue;
                        // A zone that has never been ranged has no beacons to lose, so it can't be
                        // exited here.
                        if (zone.getLastRangedBeaconsInZoneAt() == null) continue;

                        // 3- Check if the zone is no longer in range
                        if (isZoneEmptied(zoneId, serialNumbers)) {

                            String identifier = (String) zoneMap.get("BCZoneIdentifierKey");
                            BCLog.Log.d("BCZoneMonitorInternal", "exit zone " + identifier);

                            // 4- Notify listeners
                            for (BCZoneMonitor$InternalCallback callback : listeners) {
                                if (callback != null) {
                                    callback.forwardExitZone(zone, identifier);
                                }
                            }

                            // 5- Update zone state
                            zone.setZoneState(BCZone.BCZoneState.BC_ZONE_STATE_OUTSIDE);
                            // Reset so that dwell can fire again after the next entry.
                            zoneMap.put("BCZoneMonitorDwellStatusKey", BCZoneDwellStatus.BC_ZONE_MONITOR_NOT_CALLED_DWELL_CALLBACK);
                        }
                    }
                }
            }
        };
        siteEventListener = new BCZoneMonitorInternal$SiteEventListener(this);
        eventCallback = new BCZoneMonitorInternal$2(this);
        zoneInfo = new ConcurrentHashMap<>();
        dwellTimes = new ConcurrentHashMap<>();
        zoneListeners = Collections.synchronizedSet(new HashSet<BCZoneMonitor$InternalCallback>());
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
        for (String key : keys) {
            if (!customValueKeys.contains(key)) customValueKeys.add(key);
        }
        eventManager.subscribeForEvents(eventCallback);
    }

    void addZoneMonitoringListener(BCZoneMonitor$InternalCallback callback) {
        zoneListeners.add(callback);
    }

    void removeZoneMonitoringListener(BCZoneMonitor$InternalCallback callback) {
        zoneListeners.remove(callback);
    }

    void resumeAllSuspendedZones() {
        for (String siteID : new ArrayList<>(suspensionInfo.keySet())) {
            resumeZoneMonitoring(siteID, false);
        }
    }

    // Suspension

    boolean isZoneSuspended(String siteID, boolean checkResumeTime) {
        // A null or empty site ID, a site without settings, or a missing or false flag all mean
        // not suspended.
        if (BCAccountManager$2.isNullOrEmpty(siteID)) return false;
        Map<String, Object> suspensions = suspensionInfo.get(siteID);
        if (suspensions == null) return false;

        Boolean isSuspended = (Boolean) suspensions.get("BCIsSuspendedKey");
        if (isSuspended == null || !isSuspended) return false;

        // With checkResumeTime, a suspension whose resume date has passed, or that has none, is
        // lifted here and listeners are notified. A query can therefore change state.
        if (checkResumeTime) {
            Date resumeAfter = (Date) suspensions.get("BCResumeAfterKey");
            // The site stays suspended up to and including the resume instant.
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
     * Lifts a site's suspension and notifies listeners. It does nothing if the site has no
     * settings or isn't suspended.
     */
    void resumeZoneMonitoring(String siteID, boolean leavingSite) {
        Map<String, Object> suspensions = suspensionInfo.get(siteID);
        if (suspensions != null) {
            Boolean isSuspended = (Boolean) suspensions.get("BCIsSuspendedKey");
            if (isSuspended != null && isSuspended) {
                BCSiteManager siteManager = BCManager.InstanceHolder.instance.getSiteManager();
                BCSite site = siteManager.getSite(siteID);
                BCLog.Log.d("BCZoneMonitorInternal", "Resuming zone monitoring for site: " + (site != null ? site.getName() : siteID));

                List<BCZoneMonitor$InternalCallback> listeners = new ArrayList(zoneListeners);

                // Notify listeners
                for (BCZoneMonitor$InternalCallback callback : listeners) {
                    if (callback != null) {
                        callback.forwardResumeMonitoringInSite(site);
                    }
                }

                // On leaving the site, the next suspension is deferred. For example, a suspension
                // time of 300 sets suspend-after to 300 000 ms from now. Otherwise the suspension
                // zone may suspend the site again at once.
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
                suspensions.remove("BCResumeAfterKey");

                suspensions.put("BCIsSuspendedKey", false);

            } else {
                BCLog.Log.d("BCZoneMonitorInternal", "site is not suspended at this moment");
            }
        }
    }

    /**
     * True only when the site isn't suspended, the zone is the site's suspension zone, and any
     * suspend-after date has passed.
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
     * Suspends the site for its suspension time in seconds and notifies listeners with the resume
     * date. It also drops the suspension zone's cached state.
     */
    void suspendZoneMonitoringInSiteID(String siteID) {
        BCLog.Log.d("BCZoneMonitorInternal", "suspendZoneMonitoringInSiteID");
        Map<String, Object> suspensions = suspensionInfo.get(siteID);
        if (suspensions == null) return;

        Boolean isSuspended = (Boolean) suspensions.get("BCIsSuspendedKey");
        if (isSuspended == null || isSuspended) return;

        BCSiteManager siteManager = BCManager.InstanceHolder.instance.getSiteManager();
        BCSite site = siteManager.getSite(siteID);
        if (site != null) {
            Long suspensionTime = (Long) suspensions.get("BCSuspensionTimeKey");

            // For example, a suspension time of 60 gives a resume date 60 000 ms after now.
            Date resumeDate = new Date((suspensionTime * 1000) + System.currentTimeMillis());
            BCLog.Log.d("BCZoneMonitorInternal", "suspend site " + site.getName() + " until " + resumeDate.toString());

            List<BCZoneMonitor$InternalCallback> listeners = new ArrayList(zoneListeners);

            // Notify listeners
            for (BCZoneMonitor$InternalCallback callback : listeners) {
                if (callback != null) {
                    callback.forwardSuspendMonitoringInSite(site, resumeDate);
                }
            }

            suspensions.put("BCIsSuspendedKey", true);
            suspensions.put("BCResumeAfterKey", resumeDate);
            suspensions.remove("BCSuspendAfterKey");

            // Suspension actions
            String siteZoneIdentifier = (String) suspensions.get("BCZoneIdentifierKey");
            if (!BCAccountManager$2.isNullOrEmpty(siteZoneIdentifier)) {
                // With the entry gone, the next sighting after resuming counts as a first entry
                // and fires enter, not reenter.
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
        // Called only under lock. It removes matching beacons from the shared list in place.
        List<BCBeacon> beacons = beaconsByZone.get(zoneId);
        if (beacons == null) return false;
        if (!beacons.isEmpty()) {
            Iterator i = beacons.iterator();
            while(i.hasNext()){
                BCBeacon beacon = (BCBeacon) i.next();
                String serialNumber = beacon.getSerialNumber();
                if (serialNumber != null && serialNumbers.contains(serialNumber)) {
                    i.remove();
                }
            }
            // Only a zone emptied by this call reports true. A zone that is unknown or was already
            // empty reports false.
            return beacons.isEmpty();
        }
        return false;
    }

}
