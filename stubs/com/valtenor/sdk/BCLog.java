// Stand-in for the beacon SDK's BCLog class (not the SDK maker's code), written from its callers.
package com.valtenor.sdk;

class BCLog {

    static class Log {

        static void d(String tag, String message) {
            android.util.Log.d(tag, message);
        }
    }
}
