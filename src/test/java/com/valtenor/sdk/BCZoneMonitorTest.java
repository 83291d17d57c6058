/*
 * Checks the order in which BCZoneMonitor reports site and zone entries, dwells, exits,
 * suspensions and resumptions. Each test brings its beacons in and out of range through
 * BluetoothRadio and compares the whole list of calls that Calls recorded. Before each test the
 * SDK starts with "test-token". After each test every monitor it made is stopped and every beacon
 * it made is taken out of range, so the next test begins with none in range.
 */
package com.valtenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Zone monitoring through BCZoneMonitor, with beacons brought in and out of range by the radio
 * stand-in. The SDK keeps its state for the whole run, so every test uses its own sites and zones.
 */
@RunWith(RobolectricTestRunner.class)
public class BCZoneMonitorTest {

    /**
     * Records each callback as a "kind:id" string in the order it arrives, so a test can assert a
     * whole sequence at once. Ranging reports are not recorded. The date passed on suspension is
     * kept so its distance from now can be checked.
     */
    static class Calls implements BCZoneMonitorCallback {
        final List<String> calls = new ArrayList<>();
        Date resumeDate;

        public void didEnterSite(BCSite site) { calls.add("enterSite:" + site.getSiteID()); }
        public void didExitSite(BCSite site) { calls.add("exitSite:" + site.getSiteID()); }
        public void didEnterZone(BCZone zone) { calls.add("enterZone:" + zone.getIdentifier()); }
        public void didReenterZone(BCZone zone) { calls.add("reenterZone:" + zone.getIdentifier()); }
        /**
         * The dwell time is part of the entry, for example "dwell:lobby:1".
         */
        public void didDwellInZone(BCZone zone, Integer dwellTime) { calls.add("dwell:" + zone.getIdentifier() + ":" + dwellTime); }
        public void didExitZone(BCZone zone) { calls.add("exitZone:" + zone.getIdentifier()); }
        public void didRangeBeacons(List<BCBeacon> beacons, BCZone zone) { }
        public void willSuspendMonitoringInSite(BCSite site, Date date) { calls.add("suspend:" + site.getSiteID()); resumeDate = date; }
        public void willResumeMonitoringInSite(BCSite site) { calls.add("resume:" + site.getSiteID()); }
    }

    /**
     * Every monitor and beacon made through the helpers is kept here so stopMonitors can undo it.
     */
    private final List<BCZoneMonitor> monitors = new ArrayList<>();
    private final List<BCBeacon> beacons = new ArrayList<>();

    @Before
    public void startSdk() {
        // The token is the same one that beacon() sets on each site it is given.
        ValteNorSDK.startPurringWithAppToken(RuntimeEnvironment.getApplication(), "test-token");
    }

    @After
    public void stopMonitors() {
        for (BCZoneMonitor monitor : monitors) monitor.stopMonitoringZones();
        // Monitors are stopped before the beacons leave, so the exits caused by this cleanup reach
        // no stopped monitor's Calls.
        for (BCBeacon beacon : beacons) BluetoothRadio.beaconOutOfRange(beacon);
    }

    /**
     * Only zone values stored under these keys are forwarded to this monitor as zone events. Site
     * events reach it either way, as zoneKeyNotInMonitorsListIsNotForwarded shows.
     */
    private BCZoneMonitor monitor(Calls calls, String... keys) {
        BCZoneMonitor monitor = new BCZoneMonitor(calls, Arrays.asList(keys));
        monitor.startMonitoringZones();
        monitors.add(monitor);
        return monitor;
    }

    /**
     * Gives the site the test token before building the beacon. The beacon is at near proximity,
     * and its category holds the zone values, each as a zone key and a zone name. It is not in
     * range until BluetoothRadio says so.
     */
    private BCBeacon beacon(String serial, BCSite site, BCCustomValue... zoneValues) {
        site.setAppToken("test-token");
        BCBeacon beacon = new BCBeacon(serial, site, BCBeacon.BCProximity.BC_PROXIMITY_NEAR, new BCCategory(zoneValues));
        beacons.add(beacon);
        return beacon;
    }

    @Test
    public void beaconEntersDwellsOnceExitsAndReenters() throws Exception {
        BCSite site = new BCSite("site-lobby", "Lobby", new BCCustomValue("lobby_dwelltime", "1"));
        BCBeacon beacon = beacon("b-lobby", site, new BCCustomValue("zone", "lobby"));
        Calls calls = new Calls();
        monitor(calls, "zone");

        // A second sighting after 0.5 s adds nothing: there is no re-entry and no dwell yet.
        BluetoothRadio.beaconInRange(beacon);
        Thread.sleep(500);
        BluetoothRadio.beaconInRange(beacon);
        assertEquals(Arrays.asList("enterSite:site-lobby", "enterZone:lobby"), calls.calls);

        // After about 1.2 s in range, the next sighting adds the dwell once, with the 1 from
        // "lobby_dwelltime". The sighting after it does not repeat the dwell. Leaving reports the
        // zone exit before the site exit. Coming back to the zone reports reenterZone rather than
        // enterZone.
        Thread.sleep(700);
        BluetoothRadio.beaconInRange(beacon);
        BluetoothRadio.beaconInRange(beacon);
        BluetoothRadio.beaconOutOfRange(beacon);
        BluetoothRadio.beaconInRange(beacon);
        assertEquals(Arrays.asList("enterSite:site-lobby", "enterZone:lobby", "dwell:lobby:1",
                "exitZone:lobby", "exitSite:site-lobby", "enterSite:site-lobby", "reenterZone:lobby"), calls.calls);
    }

    @Test
    public void zoneKeyNotInMonitorsListIsNotForwarded() {
        // One beacon holds a "floor" value. Both monitors see the site entry, and only the "floor"
        // monitor sees the zone "upstairs".
        BCSite site = new BCSite("site-floor", "Floor");
        Calls zoneCalls = new Calls();
        Calls floorCalls = new Calls();
        monitor(zoneCalls, "zone");
        monitor(floorCalls, "floor");

        BluetoothRadio.beaconInRange(beacon("b-floor", site, new BCCustomValue("floor", "upstairs")));
        assertEquals(Arrays.asList("enterSite:site-floor", "enterZone:upstairs"), floorCalls.calls);
        assertEquals(Arrays.asList("enterSite:site-floor"), zoneCalls.calls);
    }

    @Test
    public void suspensionZoneSuspendsSiteUntilResumed() {
        BCSite site = new BCSite("site-desk", "Desk", new BCCustomValue("desk_suspensiontime", "60"));
        // The door beacon has no zone values, so it only enters the site.
        BCBeacon door = beacon("b-door", site);
        BCBeacon desk = beacon("b-desk", site, new BCCustomValue("zone", "desk"));
        BCBeacon hall = beacon("b-hall", site, new BCCustomValue("zone", "hall"));
        Calls calls = new Calls();
        BCZoneMonitor monitor = monitor(calls, "zone");

        BluetoothRadio.beaconInRange(door);
        BluetoothRadio.beaconInRange(desk);
        // Entering "desk", whose site value "desk_suspensiontime" is 60, suspends the whole site
        // right after the zone entry. The resume date is checked against 55 s, leaving 5 s of the
        // 60 as margin.
        assertEquals(Arrays.asList("enterSite:site-desk", "enterZone:desk", "suspend:site-desk"), calls.calls);
        assertTrue(calls.resumeDate.getTime() - System.currentTimeMillis() > 55000);

        BluetoothRadio.beaconOutOfRange(desk);
        BluetoothRadio.beaconInRange(hall);
        // While the site is suspended, leaving "desk" and entering "hall" add no calls.
        assertEquals(3, calls.calls.size());

        // After the resume call, the next sighting of "hall" is reported as a first entry.
        monitor.resumeMonitoringZones();
        BluetoothRadio.beaconInRange(hall);
        assertEquals(Arrays.asList("enterSite:site-desk", "enterZone:desk", "suspend:site-desk",
                "resume:site-desk", "enterZone:hall"), calls.calls);
    }

    @Test
    public void leavingSiteLiftsSuspension() {
        BCSite site = new BCSite("site-till", "Till", new BCCustomValue("till_suspensiontime", "60"));
        BCBeacon till = beacon("b-till", site, new BCCustomValue("zone", "till"));
        Calls calls = new Calls();
        monitor(calls, "zone");

        // Leaving the only beacon of a suspended site reports resume before exitSite. On return
        // the zone comes back as enterZone and suspends nothing more in this sequence.
        BluetoothRadio.beaconInRange(till);
        BluetoothRadio.beaconOutOfRange(till);
        BluetoothRadio.beaconInRange(till);
        assertEquals(Arrays.asList("enterSite:site-till", "enterZone:till", "suspend:site-till",
                "resume:site-till", "exitSite:site-till", "enterSite:site-till", "enterZone:till"), calls.calls);
    }
}
