package com.valtenor.sdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * BCZoneMonitor monitors BCZone based on particular zone scope criterion.
 * <p>
 * Create an instance of a BCZoneMonitor and call startMonitoringZones() to start monitoring users entering and exiting zones.
 * Then wait for your callback object to receive its callback.
 * <p>
 * BCZoneMonitor executes the call back with the BCZone object once a zone is entered or exited.
 */

public class BCZoneMonitor {

    private static final String TAG = "BCZoneMonitor";

    /**
     * A weak reference keeps the monitor from holding the callback alive. It is package-visible
     * because InternalCallback reads it directly.
     */
    WeakReference<BCZoneMonitorCallback> mCallback;
    private InternalCallback mInternalCallback;
    // keep this so that it can remove it once stopMonitoringZones()
    private BCZoneMonitorInternal mZoneMonitorInternal;
    // if empty, forward all zone updates
    // otherwise zones scoped by zone identifier custom value are only forwarded for keys in this list
    private List<String> mZoneIdentifierKeys;


    public BCZoneMonitor(BCZoneMonitorCallback callback) {
        mInternalCallback = new InternalCallback(this);
        mCallback = new WeakReference<>(callback);
        mZoneIdentifierKeys = new ArrayList<>();
    }

    /**
     * The keys are copied, so later edits to the caller's list are ignored. A null list throws
     * NullPointerException.
     */
    public BCZoneMonitor(BCZoneMonitorCallback callback, List<String> keys) {
        this(callback);
        mZoneIdentifierKeys.addAll(keys);
    }

    /**
     * Start monitoring zones.
     */
    public void startMonitoringZones() {
        // register listener
        initZoneMonitorInternal();
    }

    /**
     * Call this function to explicitly stop monitoring changes to zones.
     * <p>
     * This function clears the zone identifier keys and the callback after it finishes.
     */
    public void stopMonitoringZones() {
        // unregister listener
        mZoneMonitorInternal.removeZoneMonitoringListener(mInternalCallback);
        // Forwarding is disabled only after the listener is removed.
        removeZoneMonitoringHandler();
    }

    /**
     * Disables forwarding and releases the key filter and callback.
     */
    private void removeZoneMonitoringHandler() {
        mIsZoneMonitoringEnabled = false;
        // release memory
        mZoneIdentifierKeys.clear();
        // The reference stays cleared. A later startMonitoringZones therefore re-subscribes with
        // an empty filter but delivers nothing to the callback.
        mCallback.clear();
    }

    /**
     * This is false until startMonitoringZones runs. While false, every zone event is dropped.
     */
    private boolean mIsZoneMonitoringEnabled;

    /**
     * Resumes all suspended sites
     */
    public void resumeMonitoringZones() {
        // This does nothing before startMonitoringZones has run.
        if (mZoneMonitorInternal != null) mZoneMonitorInternal.resumeAllSuspendedZones();
    }

    private void initZoneMonitorInternal() {
        // init BCZoneMonitorInternal
        mZoneMonitorInternal = BCZoneMonitorInternal.getInstance();
        // subscribe to all location updates for the given zone identifier keys
        mZoneMonitorInternal.subscribeAllLocationUpdates(mZoneIdentifierKeys);
        // The flag is set before the listener is added, so the first events already pass the
        // filter.
        mIsZoneMonitoringEnabled = true;
        // register listener
        mZoneMonitorInternal.addZoneMonitoringListener(mInternalCallback);
    }

    /**
     * Determines callback according to the filter we have on mZoneIdentifierKeys
     *
     * @param zone         current BCZone to check if we could forward callback
     * @param customValues zone identifier key of the event
     * @return true if we could forward callback
     */
    final boolean shouldForwardToCallbackWithZone(BCZone zone, String customValues) {
        // A disabled monitor forwards nothing, whatever the scope.
        boolean shouldFwd = false;
        if (mIsZoneMonitoringEnabled) {
            // The zone's scope must be set; a null scope throws NullPointerException here. A null
            // customValues matches only if the key list holds null.
            if (zone.getZoneScope().getValue() == BCZone.BCZoneScope.BC_ZONE_SCOPE_ALL_BEACONS_WITH_ZONE_INDENTIFIER_CUSTOMVALUE.getValue()) {
                // forward zone event only if the filter is empty or the filter contains the event key
                if (mZoneIdentifierKeys.size() == 0) shouldFwd = true;
                else if (mZoneIdentifierKeys.contains(customValues)) shouldFwd = true;
            } else {
                // forward zones of any other scope
                shouldFwd = true;
            }
        }
        return shouldFwd;
    }

    /**
     * Forwards zone monitoring events to the monitor's callback.
     */
    static class InternalCallback {

        /**
         * The monitor and this object reference each other; neither outlives the other through this
         * link.
         */
        final BCZoneMonitor zoneMonitor;

        InternalCallback(BCZoneMonitor zoneMonitor) {
            this.zoneMonitor = zoneMonitor;
        }

        /**
         * Site events and suspend/resume events skip shouldForwardToCallbackWithZone. They reach the
         * callback whenever it is still referenced, even while zone forwarding is disabled.
         */
        public void forwardEnterSite(final BCSite site) {
            if (zoneMonitor.mCallback != null && zoneMonitor.mCallback.get() != null) {
                zoneMonitor.mCallback.get().didEnterSite(site);
            }
        }

        public void forwardExitSite(final BCSite site) {
            if (zoneMonitor.mCallback != null && zoneMonitor.mCallback.get() != null) {
                zoneMonitor.mCallback.get().didExitSite(site);
            }
        }

        public void forwardEnterZone(final BCZone zone, final String customValues) {
            if (zoneMonitor.shouldForwardToCallbackWithZone(zone, customValues)) {
                if (zoneMonitor.mCallback != null && zoneMonitor.mCallback.get() != null) {
                    zoneMonitor.mCallback.get().didEnterZone(zone);
                }
            }
        }

        /**
         * customValues is used only for filtering. The Integer customValue is what the callback
         * receives.
         */
        public void forwardDwellInZone(final BCZone zone, final Integer customValue, String customValues) {
            if (zoneMonitor.shouldForwardToCallbackWithZone(zone, customValues)) {
                if (zoneMonitor.mCallback != null && zoneMonitor.mCallback.get() != null) {
                    zoneMonitor.mCallback.get().didDwellInZone(zone, customValue);
                }
            }
        }

        public void forwardExitZone(final BCZone zone, final String customValues) {
            if (zoneMonitor.shouldForwardToCallbackWithZone(zone, customValues)) {
                if (zoneMonitor.mCallback != null && zoneMonitor.mCallback.get() != null) {
                    zoneMonitor.mCallback.get().didExitZone(zone);
                }
            }
        }

        public void forwardReenterZone(final BCZone zone, final String customValues) {
            if (zoneMonitor.shouldForwardToCallbackWithZone(zone, customValues)) {
                if (zoneMonitor.mCallback != null && zoneMonitor.mCallback.get() != null) {
                    zoneMonitor.mCallback.get().didReenterZone(zone);
                }
            }
        }

        /**
         * The beacon list is handed on as received, not copied.
         */
        public void forwardRangeBeacons(final List<BCBeacon> beacons, final BCZone zone, final String customValues) {
            if (zoneMonitor.shouldForwardToCallbackWithZone(zone, customValues)) {
                if (zoneMonitor.mCallback != null && zoneMonitor.mCallback.get() != null) {
                    zoneMonitor.mCallback.get().didRangeBeacons(beacons, zone);
                }
            }
        }

        public void forwardSuspendMonitoringInSite(final BCSite site, final Date date) {
            if (zoneMonitor.mCallback != null && zoneMonitor.mCallback.get() != null) {
                zoneMonitor.mCallback.get().willSuspendMonitoringInSite(site, date);
            }
        }

        public void forwardResumeMonitoringInSite(final BCSite site) {
            if (zoneMonitor.mCallback != null && zoneMonitor.mCallback.get() != null) {
                zoneMonitor.mCallback.get().willResumeMonitoringInSite(site);
            }
        }
    }
}
