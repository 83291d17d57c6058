// Stand-in for the beacon SDK's BCBeacon class (not the SDK maker's code), written from its callers.
package com.valtenor.sdk;

import java.util.Arrays;
import java.util.List;

public class BCBeacon {

    /**
     * Closest first.
     */
    public enum BCProximity {
        BC_PROXIMITY_IMMEDIATE, BC_PROXIMITY_NEAR, BC_PROXIMITY_FAR, BC_PROXIMITY_UNKNOWN
    }

    private final String serialNumber;
    private final BCSite site;
    private final BCProximity proximity;
    private final List<BCCategory> categories;

    public BCBeacon(String serialNumber, BCSite site, BCProximity proximity, BCCategory... categories) {
        this.serialNumber = serialNumber;
        this.site = site;
        this.proximity = proximity;
        this.categories = Arrays.asList(categories);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public BCSite getSite() {
        return site;
    }

    public String getSiteID() {
        return site.getSiteID();
    }

    public BCProximity getProximity() {
        return proximity;
    }

    public List<BCCategory> getCategories() {
        return categories;
    }

    /**
     * A beacon is known by its serial number, so a new sighting of it equals the earlier one.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BCBeacon && serialNumber.equals(((BCBeacon) o).serialNumber);
    }

    @Override
    public int hashCode() {
        return serialNumber.hashCode();
    }
}
