// Stand-in for the beacon SDK's BCManager class (not the SDK maker's code), written from its
// callers.
package com.valtenor.sdk;

public class BCManager {

    static final class InstanceHolder {
        static final BCManager instance = new BCManager();
    }

    private final BCSiteManager siteManager = new BCSiteManager();
    private final BCZoneExitNotifier zoneExitNotifier = new BCZoneExitNotifier();

    BCSiteManager getSiteManager() {
        return siteManager;
    }

    BCZoneExitNotifier getZoneExitNotifier() {
        return zoneExitNotifier;
    }
}
