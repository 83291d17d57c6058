package com.valtenor.sdk;

import java.util.Date;
import java.util.List;

/**
 * Forwards zone monitoring events to the monitor's callback.
 */
class BCZoneMonitor$InternalCallback {

    /**
     * The monitor and this object reference each other; neither outlives the other through this
     * link.
     */
    final BCZoneMonitor zoneMonitor;

    BCZoneMonitor$InternalCallback(BCZoneMonitor zoneMonitor) {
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
