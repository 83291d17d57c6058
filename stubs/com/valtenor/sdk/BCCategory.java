// Stand-in for the beacon SDK's BCCategory class (not the SDK maker's code), written from its
// callers.
package com.valtenor.sdk;

public class BCCategory {

    private final String name;
    private final BCCustomValue[] customValues;

    public BCCategory(String name, BCCustomValue... customValues) {
        this.name = name;
        this.customValues = customValues;
    }

    public String getName() {
        return name;
    }

    public BCCustomValue[] getCustomValues() {
        return customValues;
    }
}
