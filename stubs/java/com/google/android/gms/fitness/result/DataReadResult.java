/*
 * Stand-in for Google Fit's DataReadResult: the buckets of an aggregate read and the data sets
 * of a plain read.
 */
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;

public final class DataReadResult {

    private final List<Bucket> mBuckets;
    private final List<DataSet> mDataSets;

    /**
     * Carries no status, unlike Google Fit's DataReadResult, whose getStatus reports how the read
     * went.
     */
    public DataReadResult(List<Bucket> buckets, List<DataSet> dataSets) {
        mBuckets = buckets;
        mDataSets = dataSets;
    }

    public List<Bucket> getBuckets() {
        return mBuckets;
    }

    /** The read data set of the type, or null. */
    public DataSet getDataSet(DataType dataType) {
        for (DataSet dataSet : mDataSets) {
            if (dataSet.getDataType() == dataType) {
                return dataSet;
            }
        }
        return null;
    }
}
