/*
 * Serializable water-intake record: a timestamp held as a double of milliseconds and a volume in
 * liters.
 */
package com.drarinex.tracker.googlefitmodule.models;

import java.io.Serializable;

/**
 * One water entry: its time stamp in milliseconds and its volume in liters.
 */
public class HydrationInfo implements Serializable {

    private final double mTimeStamp;
    private final float mWaterInLiters;

    public HydrationInfo(double timeStamp, float waterInLiters) {
        mTimeStamp = timeStamp;
        mWaterInLiters = waterInLiters;
    }

    public double getTimeStamp() {
        return mTimeStamp;
    }

    public float getWaterInLiters() {
        return mWaterInLiters;
    }
}
