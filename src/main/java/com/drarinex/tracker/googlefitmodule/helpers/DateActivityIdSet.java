/*
 * Lazily created, process-wide HashSet of DateActivityId keys. Only getInstance is synchronized;
 * adds and reads use HashSet's unsynchronized methods.
 */
package com.drarinex.tracker.googlefitmodule.helpers;

import java.util.HashSet;

/**
 * Every day and activity that a distance read has found.
 */
public class DateActivityIdSet extends HashSet<DateActivityId> {

    private static DateActivityIdSet sInstance;

    private DateActivityIdSet() {
    }

    public static synchronized DateActivityIdSet getInstance() {
        if (sInstance == null) {
            sInstance = new DateActivityIdSet();
        }
        return sInstance;
    }
}
