// Stand-in for the beacon SDK's BCMicroLocation class (not the SDK maker's code), written from its
// callers.
package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The beacons in range at one moment, in the order they came into range.
 */
public class BCMicroLocation {

    private final List<BCBeacon> beacons;

    BCMicroLocation(List<BCBeacon> beacons) {
        this.beacons = beacons;
    }

    public List<BCBeacon> getBeacons() {
        return beacons;
    }

    public Map<String, List<BCBeacon>> getBeaconsForSiteID() {
        Map<String, List<BCBeacon>> beaconsBySite = new LinkedHashMap<>();
        for (BCBeacon beacon : beacons) {
            if (!beaconsBySite.containsKey(beacon.getSiteID())) beaconsBySite.put(beacon.getSiteID(), new ArrayList<BCBeacon>());
            beaconsBySite.get(beacon.getSiteID()).add(beacon);
        }
        return beaconsBySite;
    }

    /**
     * Copies of the sites with beacons in range, each carrying the count of its beacons in range.
     */
    public List<BCSite> getSites() {
        List<BCSite> sites = new ArrayList<>();
        for (List<BCBeacon> siteBeacons : getBeaconsForSiteID().values()) {
            BCSite site = siteBeacons.get(0).getSite().copy();
            site.setBeaconCount(siteBeacons.size());
            sites.add(site);
        }
        return sites;
    }

    /**
     * The site's beacons at the given proximity or closer.
     */
    public List<BCBeacon> getBeaconsForSite(BCSite site, BCBeacon.BCProximity proximity) {
        List<BCBeacon> found = new ArrayList<>();
        for (BCBeacon beacon : beacons) {
            if (beacon.getSiteID().equals(site.getSiteID()) && beacon.getProximity().ordinal() <= proximity.ordinal()) found.add(beacon);
        }
        return found;
    }

    public List<BCCategory> getCategoriesForSite(BCSite site, BCBeacon.BCProximity proximity) {
        List<BCCategory> categories = new ArrayList<>();
        for (BCBeacon beacon : getBeaconsForSite(site, proximity)) {
            for (BCCategory category : beacon.getCategories()) {
                if (!categories.contains(category)) categories.add(category);
            }
        }
        return categories;
    }
}
