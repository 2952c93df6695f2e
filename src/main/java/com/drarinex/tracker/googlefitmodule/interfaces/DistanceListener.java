/*
 * Callback that receives a map of distances keyed by DateActivityId.
 */
package com.drarinex.tracker.googlefitmodule.interfaces;

import com.drarinex.tracker.googlefitmodule.helpers.DateActivityId;

import java.util.Map;

public interface DistanceListener {

    void onDistanceRetrieved(Map<DateActivityId, Float> distanceMap);
}
