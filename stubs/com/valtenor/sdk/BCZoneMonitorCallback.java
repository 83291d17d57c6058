// Stand-in for the beacon SDK's BCZoneMonitorCallback (not the SDK maker's code), written from its
// callers.
package com.valtenor.sdk;

import java.util.Date;
import java.util.List;

public interface BCZoneMonitorCallback {

    void didEnterSite(BCSite site);

    void didExitSite(BCSite site);

    void didEnterZone(BCZone zone);

    void didReenterZone(BCZone zone);

    void didDwellInZone(BCZone zone, Integer dwellTime);

    void didExitZone(BCZone zone);

    void didRangeBeacons(List<BCBeacon> beacons, BCZone zone);

    void willSuspendMonitoringInSite(BCSite site, Date resumeDate);

    void willResumeMonitoringInSite(BCSite site);
}
