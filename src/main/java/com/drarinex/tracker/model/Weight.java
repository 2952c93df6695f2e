/*
 * Stores a weight in kilograms only and converts to pounds whenever pounds are read or set.
 * Comparison is by kilograms. toString rounds the value in the user's preferred unit. Only the
 * kilogram double is parceled.
 */
package com.drarinex.tracker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarinex.tracker.shared_preference.UserPreferences;
import com.drarinex.tracker.utils.MeasurementUtil.WeightUnit;
import com.drarinex.tracker.utils.Utils;

import java.math.BigDecimal;

/** A body weight, kept in kilograms and read or set in either unit. */
public class Weight implements Parcelable, Comparable<Weight> {

    /**
     * Kilograms to pounds factor; both conversions use it, so setPounds(getPounds()) returns the
     * same kilograms up to floating error.
     */
    private static final double POUNDS_PER_KILOGRAM = 2.20462262;

    private double mKilograms;

    public Weight(double kilograms) {
        mKilograms = kilograms;
    }

    public Weight(Weight weight) {
        this(weight.mKilograms);
    }

    public double getKilograms() {
        return mKilograms;
    }

    public void setKilograms(double kilograms) {
        mKilograms = kilograms;
    }

    public double getPounds() {
        // 70 kg gives 70 × 2.20462262 = 154.3235834 lb.
        return mKilograms * POUNDS_PER_KILOGRAM;
    }

    public void setPounds(double pounds) {
        // 154.3235834 lb divides back to 70 kg.
        mKilograms = pounds / POUNDS_PER_KILOGRAM;
    }

    @Override
    public int compareTo(Weight other) {
        // Ordering uses the kilograms alone, so a weight set in pounds compares equal to the same
        // mass set in kilograms.
        return Double.compare(mKilograms, other.mKilograms);
    }

    /** The number in the preferred unit, to two places. */
    @Override
    public String toString() {
        // Reads the preference on every call, so the output follows a unit change without
        // rebuilding the object.
        double value = UserPreferences.getPrefWeightUnits() == WeightUnit.POUNDS ? getPounds() : mKilograms;
        // Rounded half up to two places. 70 kg shown in pounds gives 154.32.
        return Double.toString(Utils.round(value, 2, BigDecimal.ROUND_HALF_UP));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the kilograms travel. The Creator rebuilds the weight from that one double.
        dest.writeDouble(mKilograms);
    }

    public static final Creator<Weight> CREATOR = new Creator<Weight>() {
        @Override
        public Weight createFromParcel(Parcel in) {
            return new Weight(in.readDouble());
        }

        @Override
        public Weight[] newArray(int size) {
            return new Weight[size];
        }
    };
}
