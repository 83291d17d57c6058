// Stand-in for the beacon SDK's BCCustomValue class (not the SDK maker's code), written from its
// callers.
package com.valtenor.sdk;

public class BCCustomValue {

    private final String key;
    private final String value;

    public BCCustomValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
