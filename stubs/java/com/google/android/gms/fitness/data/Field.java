/*
 * Stand-in for Google Fit's Field: a named field of a data type.
 */
package com.google.android.gms.fitness.data;

public final class Field {

    public static final Field FIELD_DISTANCE = new Field("distance");
    public static final Field FIELD_VOLUME = new Field("volume");
    public static final Field FIELD_ACTIVITY = new Field("activity");

    private final String mName;

    private Field(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
