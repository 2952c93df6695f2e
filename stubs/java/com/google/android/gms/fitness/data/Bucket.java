/*
 * Stand-in for Google Fit's Bucket: the aggregated data sets of one activity.
 */
package com.google.android.gms.fitness.data;

import java.util.List;

public final class Bucket {

    private final String mActivity;
    private final List<DataSet> mDataSets;

    /**
     * Keeps no time span, unlike Google Fit's Bucket.
     */
    public Bucket(String activity, List<DataSet> dataSets) {
        mActivity = activity;
        mDataSets = dataSets;
    }

    public String getActivity() {
        return mActivity;
    }

    public List<DataSet> getDataSets() {
        return mDataSets;
    }
}
