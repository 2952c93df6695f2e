/*
 * Stand-in for Google Fit's DataDeleteRequest: data types and data sources to delete in an
 * interval.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataDeleteRequest {

    private final Builder mBuilder;

    private DataDeleteRequest(Builder builder) {
        mBuilder = builder;
    }

    public List<DataType> getDataTypes() {
        return mBuilder.mDataTypes;
    }

    public List<DataSource> getDataSources() {
        return mBuilder.mDataSources;
    }

    public long getStartTime() {
        return mBuilder.mStartMillis;
    }

    public long getEndTime() {
        return mBuilder.mEndMillis;
    }

    public static final class Builder {

        private final List<DataType> mDataTypes = new ArrayList<>();
        private final List<DataSource> mDataSources = new ArrayList<>();
        private long mStartMillis;
        private long mEndMillis;

        public Builder addDataType(DataType dataType) {
            mDataTypes.add(dataType);
            return this;
        }

        public Builder addDataSource(DataSource dataSource) {
            mDataSources.add(dataSource);
            return this;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            mStartMillis = unit.toMillis(start);
            mEndMillis = unit.toMillis(end);
            return this;
        }

        /**
         * Builds without checks, unlike Google Fit, which refuses a request with no valid interval
         * or with nothing marked for deletion.
         */
        public DataDeleteRequest build() {
            return new DataDeleteRequest(this);
        }
    }
}
