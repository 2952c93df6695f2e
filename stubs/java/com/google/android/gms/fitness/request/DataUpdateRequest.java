/*
 * Stand-in for Google Fit's DataUpdateRequest: a data set and the interval it replaces.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;

import java.util.concurrent.TimeUnit;

public final class DataUpdateRequest {

    private final Builder mBuilder;

    private DataUpdateRequest(Builder builder) {
        mBuilder = builder;
    }

    public DataSet getDataSet() {
        return mBuilder.mDataSet;
    }

    public long getStartTime() {
        return mBuilder.mStartMillis;
    }

    public long getEndTime() {
        return mBuilder.mEndMillis;
    }

    public static final class Builder {

        private DataSet mDataSet;
        private long mStartMillis;
        private long mEndMillis;

        public Builder setDataSet(DataSet dataSet) {
            mDataSet = dataSet;
            return this;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            mStartMillis = unit.toMillis(start);
            mEndMillis = unit.toMillis(end);
            return this;
        }

        /**
         * Builds without checks, unlike Google Fit, which needs a data set and a valid interval.
         */
        public DataUpdateRequest build() {
            return new DataUpdateRequest(this);
        }
    }
}
