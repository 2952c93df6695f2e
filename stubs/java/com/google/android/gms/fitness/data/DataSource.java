/*
 * Stand-in for Google Fit's DataSource: data type, source type and app package; sources with
 * the same three are the same source.
 */
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {

    public static final int TYPE_RAW = 0;

    private final DataType mDataType;
    private final int mType;
    private final String mAppPackageName;

    private DataSource(Builder builder) {
        mDataType = builder.mDataType;
        mType = builder.mType;
        mAppPackageName = builder.mAppPackageName;
    }

    public DataType getDataType() {
        return mDataType;
    }

    private String key() {
        return mDataType.getName() + "/" + mType + "/" + mAppPackageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataSource && key().equals(((DataSource) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    public static final class Builder {

        private DataType mDataType;
        private int mType = TYPE_RAW;
        private String mAppPackageName;

        public Builder setDataType(DataType dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public Builder setAppPackageName(Context context) {
            mAppPackageName = context.getPackageName();
            return this;
        }

        /**
         * Builds even without a data type, unlike Google Fit, which refuses one; here key(), and
         * so equals and hashCode, would then throw NullPointerException.
         */
        public DataSource build() {
            return new DataSource(this);
        }
    }
}
