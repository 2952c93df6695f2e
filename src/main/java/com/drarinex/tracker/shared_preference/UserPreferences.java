/*
 * Reads and writes the weight unit as an enum name in preferences through Utils. When nothing is
 * stored, it falls back to POUNDS.
 */
package com.drarinex.tracker.shared_preference;

import com.drarinex.tracker.utils.MeasurementUtil.WeightUnit;
import com.drarinex.tracker.utils.Utils;

/** The user's display settings; weights show in pounds until another unit is chosen. */
public class UserPreferences {

    private static final String PREF_WEIGHT_UNITS = "PREF_WEIGHT_UNITS";

    public static WeightUnit getPrefWeightUnits() {
        // valueOf throws IllegalArgumentException if the stored text is not a WeightUnit constant
        // name.
        return WeightUnit.valueOf(Utils.getPref(PREF_WEIGHT_UNITS, WeightUnit.POUNDS.name()));
    }

    public static void setPrefWeightUnits(WeightUnit unit) {
        Utils.setPref(PREF_WEIGHT_UNITS, unit.name());
    }
}
