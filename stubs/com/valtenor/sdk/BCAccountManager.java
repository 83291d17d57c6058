// Stand-in for the beacon SDK's helpers that its zone monitor reaches through BCAccountManager (not
// the SDK maker's code), written from their callers.
package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.List;

final class BCAccountManager {

    static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The items the predicate accepts, in their order.
     */
    static <T> List<T> filter(List<T> items, BCPredicate predicate) {
        List<T> accepted = new ArrayList<>();
        for (T item : items) {
            if (predicate.apply(item)) accepted.add(item);
        }
        return accepted;
    }
}
