/*
 * Stand-in for Google Fit's Value: the value of one field of a data point.
 */
package com.google.android.gms.fitness.data;

public final class Value {

    private float mFloat;
    private String mActivity;

    Value() {
    }

    public void setFloat(float value) {
        mFloat = value;
    }

    public float asFloat() {
        return mFloat;
    }

    public void setActivity(String activity) {
        mActivity = activity;
    }

    public String asActivity() {
        return mActivity;
    }
}
