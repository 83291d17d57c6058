// Stand-in for the beacon SDK's ZoneExitChecker (not the SDK maker's code), written from its
// callers.
package com.valtenor.sdk;

import java.util.List;

interface ZoneExitChecker {

    void checkExitZone(List<String> serialNumbers);
}
