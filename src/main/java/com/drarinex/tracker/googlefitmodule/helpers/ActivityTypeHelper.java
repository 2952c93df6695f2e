/*
 * Static, shared, mutable map from Google Fit activity names to app ids: walking 1, running 2,
 * biking 3; any other name has no entry.
 */
package com.drarinex.tracker.googlefitmodule.helpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Fit activity names mapped to the app's activity ids.
 */
public class ActivityTypeHelper {

    public static final Map<String, Integer> sActivityMap = new HashMap<>();

    static {
        sActivityMap.put("walking", 1);
        sActivityMap.put("running", 2);
        sActivityMap.put("biking", 3);
    }
}
