/*
 * Names the two weight units and gives each its short label, such as kg for KILOGRAMS.
 */
package com.drarinex.tracker.utils;

public class MeasurementUtil {

    public enum WeightUnit {
        POUNDS("lb"), KILOGRAMS("kg");

        private final String mAbbreviation;

        WeightUnit(String abbreviation) {
            mAbbreviation = abbreviation;
        }

        public String getUnitsAbbrvSingular() {
            return mAbbreviation;
        }
    }
}
