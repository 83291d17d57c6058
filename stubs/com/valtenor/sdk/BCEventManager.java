// Stand-in for the beacon SDK's BCEventManager class (not the SDK maker's code), written from its
// callers.
package com.valtenor.sdk;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BCEventManager {

    private static final BCEventManager instance = new BCEventManager();

    // A set, so a callback subscribed again is still called once per event.
    private final Set<BCEventManagerCallback> callbacks = new CopyOnWriteArraySet<>();

    public static BCEventManager getInstance() {
        return instance;
    }

    void subscribeForEvents(BCEventManagerCallback callback) {
        callbacks.add(callback);
    }

    void trigger(BCTriggeredEvent triggeredEvent) {
        for (BCEventManagerCallback callback : callbacks) {
            callback.onTriggeredEvent(triggeredEvent);
        }
    }
}
