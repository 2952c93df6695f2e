/*
 * Value key joining a Date and an activity id for maps and sets. equals and hashCode both use the
 * two fields, and Date compares whole milliseconds, so two times on the same day give distinct
 * keys unless the date was truncated first. A null date fails equals, hashCode and toString.
 */
package com.drarinex.tracker.googlefitmodule.helpers;

import java.util.Date;

/**
 * A day and an app activity id: the key of the distance map.
 */
public class DateActivityId {

    private final Date mDate;
    private final int mActivityId;

    public DateActivityId(Date date, int activityId) {
        mDate = date;
        mActivityId = activityId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DateActivityId)) {
            return false;
        }
        DateActivityId other = (DateActivityId) o;
        return mActivityId == other.mActivityId && mDate.equals(other.mDate);
    }

    @Override
    public int hashCode() {
        return 31 * mDate.hashCode() + mActivityId;
    }

    @Override
    public String toString() {
        return DateFormatHelper.DATE_FORMAT.format(mDate) + " " + mActivityId;
    }
}
