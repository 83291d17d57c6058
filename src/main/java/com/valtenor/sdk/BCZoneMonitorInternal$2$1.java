package com.valtenor.sdk;

final class BCZoneMonitorInternal$2$1 implements BCPredicate {

    private BCZoneMonitorInternal$2 outer;

    BCZoneMonitorInternal$2$1(BCZoneMonitorInternal$2 outer) {
        this.outer = outer;
    }

    @Override
    public boolean apply(Object t) {
        BCCustomValue customValue = (BCCustomValue)t;
        // Accepts a custom value only when its key is one of the monitored zone keys. Null values
        // are rejected.
        return customValue == null ? false : outer.zoneMonitor.customValueKeys.contains(customValue.getKey());
    }
}
