// Stand-in for the beacon SDK's BCPredicate (not the SDK maker's code), written from its callers.
package com.valtenor.sdk;

interface BCPredicate {

    boolean apply(Object t);
}
