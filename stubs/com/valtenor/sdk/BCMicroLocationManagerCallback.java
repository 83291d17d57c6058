// Stand-in for the beacon SDK's BCMicroLocationManagerCallback (not the SDK maker's code),
// written from its callers.
package com.valtenor.sdk;

import java.util.List;

public interface BCMicroLocationManagerCallback {

    void didBeginVisitForBeaconsWithSerialNumbers(List<String> serialNumbers);

    void didEndVisitForBeaconsWithSerialNumbers(List<String> serialNumbers);

    void onDidUpdateMicroLocation(List<BCMicroLocation> microLocations);

    void onDidEnterSite(BCSite site);

    void onDidExitSite(BCSite site);

    void onDidUpdateNearbySites(List<BCSite> sites);

    void onDidRangeBeaconsForSiteID(BCSite site, List<BCBeacon> beacons);
}
