// Stand-in for the beacon SDK's BCCategory class (not the SDK maker's code), written from its
// callers.
package com.valtenor.sdk;

public class BCCategory {

    private final BCCustomValue[] customValues;

    public BCCategory(BCCustomValue... customValues) {
        this.customValues = customValues;
    }

    public BCCustomValue[] getCustomValues() {
        return customValues;
    }
}
