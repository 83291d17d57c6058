// Stand-in for the beacon SDK's BCTriggeredEvent class (not the SDK maker's code), written from its
// callers.
package com.valtenor.sdk;

/**
 * Triggered at each sighting; its micro-location holds every beacon in range.
 */
public class BCTriggeredEvent {

    private final BCMicroLocation filteredMicroLocation;

    BCTriggeredEvent(BCMicroLocation filteredMicroLocation) {
        this.filteredMicroLocation = filteredMicroLocation;
    }

    public BCMicroLocation getFilteredMicroLocation() {
        return filteredMicroLocation;
    }
}
