package com.valtenor.sdk;

import java.util.Date;

/**
 * BCZone represents a collection of beacons.
 * <p>
 * BCZone is a virtual geofence which has:
 * <p>
 * 1. Scoped group of beacons.
 * 2. Keeps track when beacons comes into and out of range.
 * <p>
 * There are three BCZone scope criteria, which are based on the scope type:
 * <p>
 * 1. BCZone with scope - BC_ZONE_SCOPE_ALL_BEACONS_IN_SITE is associated with all beacons in the specified BCSite.
 * 2. BCZone with scope - BC_ZONE_SCOPE_ALL_BEACONS_IN_CATEGORY is associated with all beacons in the specified BCSite and Category name.
 * 3. BCZone with scope - BC_ZONE_SCOPE_ALL_BEACONS_WITH_ZONE_INDENTIFIER_CUSTOMVALUE is associated with all beacons in the specified BCSite and the zone identifier custom value.
 */
public class BCZone {

    private static final String TAG = "BCZone";

    /**
     * The value codes are not unique across states, so compare states by constant rather than by
     * getValue().
     */
    public enum BCZoneState {
        BC_ZONE_STATE_UNKNOWN(1, "BCZoneStateUnknown"),
        BC_ZONE_STATE_INSIDE(1, "BCZoneStateInside"),
        BC_ZONE_STATE_OUTSIDE(2, "BCZoneStateOutside");

        private int mValue;
        private String mName;

        BCZoneState(int value, String name) {
            this.mValue = value;
            this.mName = name;
        }

        public final int getValue() {
            return this.mValue;
        }

        public final String getName() {
            return this.mName;
        }
    }

    /**
     * Scope codes run 1 to 3; BCZoneMonitor compares scopes by these codes rather than by enum
     * identity.
     */
    public enum BCZoneScope {
        BC_ZONE_SCOPE_ALL_BEACONS_IN_SITE(1, "BCZoneScopeAllBeaconsInSite"),
        BC_ZONE_SCOPE_ALL_BEACONS_IN_CATEGORY(2, "BCZoneScopeAllBeaconsInCategory"),
        BC_ZONE_SCOPE_ALL_BEACONS_WITH_ZONE_INDENTIFIER_CUSTOMVALUE(3, "BCZoneScopeAllBeaconsWithZoneIdentifierCustomValue");

        private int mValue;
        private String mName;

        BCZoneScope(int value, String name) {
            this.mValue = value;
            this.mName = name;
        }

        public final int getValue() {
            return this.mValue;
        }

        public final String getName() {
            return this.mName;
        }
    }

    /**
     * Every accessor is synchronized on this zone, so a value set on one thread is seen by readers
     * on another. The returned Date objects are the stored ones, not copies.
     */
    private BCZoneState zoneState;

    private Date enteredZoneAt;

    private Date reenteredZoneAt;

    private Date exitedZoneAt;

    private Date lastRangedBeaconsInZoneAt;

    private Integer entryCount;

    private BCZoneScope zoneScope;

    private BCSite zoneSite;

    private String zoneId;

    private boolean bPrefixLocationEventIdWithSiteName;

    /**
     * A new zone starts in the unknown state with no entries; scope, site, id and all timestamps
     * stay null until set.
     */
    public BCZone() {
        this.zoneState = BCZoneState.BC_ZONE_STATE_UNKNOWN;
        this.entryCount = 0;
    }

    public synchronized BCZoneState getZoneState() {
        return this.zoneState;
    }

    public synchronized void setZoneState(BCZoneState zoneState) {
        this.zoneState = zoneState;
    }

    public synchronized Date getEnteredZoneAt() {
        return this.enteredZoneAt;
    }

    public synchronized void setEnteredZoneAt(Date date) {
        this.enteredZoneAt = date;
    }

    public synchronized Date getReenteredZoneAt() {
        return this.reenteredZoneAt;
    }

    public synchronized void setReenteredZoneAt(Date date) {
        this.reenteredZoneAt = date;
    }

    public synchronized Date getExitedZoneAt() {
        return this.exitedZoneAt;
    }

    public synchronized void setExitedZoneAt(Date date) {
        this.exitedZoneAt = date;
    }

    public synchronized Date getLastRangedBeaconsInZoneAt() {
        return this.lastRangedBeaconsInZoneAt;
    }

    public synchronized void setLastRangedBeaconsInZoneAt(Date date) {
        this.lastRangedBeaconsInZoneAt = date;
    }

    public synchronized Integer getEntryCount() {
        return this.entryCount;
    }

    /**
     * Both counters run under the lock because ++ and -- on an Integer unbox, add and rebox, which
     * is not atomic. Neither counter has a bound, so decreases can take the count below zero.
     */
    public synchronized void increaseEntryCount() {
        entryCount++;
    }

    public synchronized void decreaseEntryCount() {
        entryCount--;
    }

    public synchronized BCZoneScope getZoneScope() {
        return this.zoneScope;
    }

    public synchronized void setZoneScope(BCZoneScope zoneScope) {
        this.zoneScope = zoneScope;
    }

    public synchronized BCSite getZoneSite() {
        return this.zoneSite;
    }

    /**
     * Only a copy of the site is kept, so later changes to the caller's site do not reach this
     * zone. A null site throws NullPointerException.
     */
    public synchronized void setZoneSite(BCSite zoneSite) {
        this.zoneSite = zoneSite.copy();
    }

    public synchronized String getIdentifier() {
        return this.zoneId;
    }

    public synchronized void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public synchronized boolean getPrefixLocationEventIdWithSiteName() {
        return this.bPrefixLocationEventIdWithSiteName;
    }

    public synchronized void setPrefixLocationEventIdWithSiteName(boolean b) {
        this.bPrefixLocationEventIdWithSiteName = b;
    }

    /**
     * A re-entry time takes precedence over the first entry time. The result is null if neither
     * has been set.
     */
    public synchronized Date getLastEnteredZoneAt() {
        if (reenteredZoneAt != null) return reenteredZoneAt;
        else return enteredZoneAt;
    }
}
