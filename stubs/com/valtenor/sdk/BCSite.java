// Stand-in for the beacon SDK's BCSite class (not the SDK maker's code), written from its callers.
package com.valtenor.sdk;

public class BCSite {

    private String siteID;
    private String name;
    private BCCustomValue[] customValues = new BCCustomValue[0];
    private int beaconCount;
    // The app token of the account the site belongs to; ranging passes on only its own account's sites.
    String appToken;
    // Set once the site manager has loaded the site's data.
    boolean synced;

    public BCSite() {
    }

    public BCSite(String siteID, String name, BCCustomValue... customValues) {
        this.siteID = siteID;
        this.name = name;
        this.customValues = customValues;
    }

    public String getSiteID() {
        return siteID;
    }

    public String getName() {
        return name;
    }

    public BCCustomValue[] getCustomValues() {
        return customValues;
    }

    /** Set by whoever brings the site's beacons into range. */
    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public int getBeaconCount() {
        return beaconCount;
    }

    public void setBeaconCount(int beaconCount) {
        this.beaconCount = beaconCount;
    }

    public boolean isSynced() {
        return synced;
    }

    public BCSite copy() {
        BCSite site = new BCSite(siteID, name, customValues);
        site.beaconCount = beaconCount;
        site.appToken = appToken;
        site.synced = synced;
        return site;
    }

    /**
     * Sites are the same site when their IDs are equal, whatever their counts.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BCSite && (siteID == null ? ((BCSite) o).siteID == null : siteID.equals(((BCSite) o).siteID));
    }

    @Override
    public int hashCode() {
        return siteID == null ? 0 : siteID.hashCode();
    }
}
