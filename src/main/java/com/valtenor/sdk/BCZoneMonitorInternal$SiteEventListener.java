package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps dwell times and suspension settings in step with site custom values, and forwards site
 * enter and exit to zone listeners.
 */
class BCZoneMonitorInternal$SiteEventListener {

    final BCZoneMonitorInternal zoneMonitor;

    BCZoneMonitorInternal$SiteEventListener(BCZoneMonitorInternal zoneMonitor) {
        this.zoneMonitor = zoneMonitor;
    }

    /**
     * Keys are lower-cased and split on underscores. For example, "lobby_dwelltime" with "30"
     * gives zone "lobby" a 30 second dwell. "lobby_suspensiontime" with "600" makes lobby the
     * site's suspension zone for 600 seconds.
     */
    public void onSitesLoaded(List<BCSite> sites) {
        for (BCSite site : sites) {
            boolean foundSuspension = false;
            for (BCCustomValue customValue : site.getCustomValues()) {
                // Sync dwell times/suspensions from site custom values
                String[] key_components = customValue.getKey().toLowerCase(Locale.US).split("_");
                // A key without an underscore can't name a zone, so it is skipped.
                if (key_components == null || key_components.length <= 1) {
                    continue;
                }
                List<String> key_components_list = Arrays.asList(key_components);
                int loc = key_components_list.indexOf("dwelltime");
                // The keyword must follow a zone part, so a key that starts with it is ignored.
                if (loc > 0) {
                    String zoneIdentifier = key_components_list.get(loc-1);
                    String dwellTimeString = customValue.getValue();
                    try {
                        // A non-numeric value is ignored, and any earlier dwell time for the zone
                        // stays.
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
                            // A non-numeric suspension time doesn't count as a suspension found.
                            continue;
                        };

                        synchronized (zoneMonitor.suspensionInfo) {
                            Map<String, Object> siteSuspensions = zoneMonitor.suspensionInfo.get(site.getSiteID());
                            // An existing entry keeps its suspended flag and dates. Only the zone
                            // and the length are replaced.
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

            // A site without a valid suspension setting loses its suspension state, including an
            // active suspension, without notifying listeners.
            if (!foundSuspension) {
                synchronized (zoneMonitor.suspensionInfo) {
                    zoneMonitor.suspensionInfo.remove(site.getSiteID());
                }
            }
        }
    }

    /**
     * Applies the same parsing and the same rules as onSitesLoaded.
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
        List<BCZoneMonitor$InternalCallback> listeners = new ArrayList(zoneMonitor.zoneListeners);

        // Notify listeners
        for (BCZoneMonitor$InternalCallback callback : listeners) {
            if (callback != null) {
                callback.forwardEnterSite(site);
            }
        }
    }

    public void onExitedSite(BCSite site) {
        zoneMonitor.resumeZoneMonitoring(site.getSiteID(), true);
        List<BCZoneMonitor$InternalCallback> listeners = new ArrayList(zoneMonitor.zoneListeners);

        // Notify listeners
        for (BCZoneMonitor$InternalCallback callback : listeners) {
            if (callback != null) {
                callback.forwardExitSite(site);
            }
        }
    }

}
