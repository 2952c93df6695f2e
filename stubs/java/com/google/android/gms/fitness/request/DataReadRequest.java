/*
 * Stand-in for Google Fit's DataReadRequest: a time range with a plain read type or an aggregate.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class DataReadRequest {

    private final Builder mBuilder;

    private DataReadRequest(Builder builder) {
        mBuilder = builder;
    }

    public DataType getReadType() {
        return mBuilder.mReadType;
    }

    public DataType getAggregateInput() {
        return mBuilder.mAggregateInput;
    }

    public DataType getAggregateOutput() {
        return mBuilder.mAggregateOutput;
    }

    public long getStartTime() {
        return mBuilder.mStartMillis;
    }

    public long getEndTime() {
        return mBuilder.mEndMillis;
    }

    public static final class Builder {

        private DataType mReadType;
        private DataType mAggregateInput;
        private DataType mAggregateOutput;
        private long mStartMillis;
        private long mEndMillis;

        public Builder read(DataType dataType) {
            mReadType = dataType;
            return this;
        }

        public Builder aggregate(DataType input, DataType output) {
            mAggregateInput = input;
            mAggregateOutput = output;
            return this;
        }

        /** The stand-in buckets every aggregate by activity. */
        public Builder bucketByActivityType(int minDuration, TimeUnit unit) {
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            mStartMillis = unit.toMillis(start);
            mEndMillis = unit.toMillis(end);
            return this;
        }

        /**
         * Builds without checks, unlike Google Fit, which refuses a request with no read or
         * aggregate, or an aggregate with no bucketing.
         */
        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
