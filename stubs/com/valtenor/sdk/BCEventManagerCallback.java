// Stand-in for the beacon SDK's BCEventManagerCallback (not the SDK maker's code), written from its
// callers.
package com.valtenor.sdk;

public interface BCEventManagerCallback {

    void onTriggeredEvent(BCTriggeredEvent triggeredEvent);
}
