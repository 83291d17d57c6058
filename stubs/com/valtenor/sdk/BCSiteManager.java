// Stand-in for the beacon SDK's BCSiteManager class (not the SDK maker's code), written from its
// callers.
package com.valtenor.sdk;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the sites of the beacons sighted, by site ID, and tells its listeners of them.
 */
public class BCSiteManager {

    private final Map<String, BCSite> sites = new ConcurrentHashMap<>();
    private final List<BCZoneMonitorInternal.SiteEventListener> listeners = new CopyOnWriteArrayList<>();

    public BCSite getSite(String siteID) {
        return sites.get(siteID);
    }

    void addSiteEventListener(BCZoneMonitorInternal.SiteEventListener listener) {
        listeners.add(listener);
    }

    /**
     * A site ID seen for the first time is loaded. A new site object for a known ID carries fresh
     * data, so it replaces the kept one and is reported updated.
     */
    void syncSite(BCSite site) {
        BCSite kept = sites.put(site.getSiteID(), site);
        if (kept == site) return;
        site.synced = true;
        for (BCZoneMonitorInternal.SiteEventListener listener : listeners) {
            if (kept == null) listener.onSitesLoaded(Collections.singletonList(site));
            else listener.onSitesUpdated(Collections.singletonList(site));
        }
    }

    void enteredSite(BCSite site) {
        for (BCZoneMonitorInternal.SiteEventListener listener : listeners) listener.onEnteredSite(site);
    }

    void exitedSite(BCSite site) {
        for (BCZoneMonitorInternal.SiteEventListener listener : listeners) listener.onExitedSite(site);
    }
}
