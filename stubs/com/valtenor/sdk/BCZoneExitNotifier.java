// Stand-in for the beacon SDK's zone exit notifier (not the SDK maker's code), written from its
// callers.
package com.valtenor.sdk;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class BCZoneExitNotifier {

    // One checker per name; a later one under the same name replaces it.
    private final Map<String, ZoneExitChecker> checkers = new ConcurrentHashMap<>();

    void addZoneExitChecker(String name, ZoneExitChecker checker) {
        checkers.put(name, checker);
    }

    /**
     * Hands the serial numbers of the beacons gone out of range to every checker.
     */
    void notifyZoneExit(List<String> serialNumbers) {
        for (ZoneExitChecker checker : checkers.values()) checker.checkExitZone(serialNumbers);
    }
}
