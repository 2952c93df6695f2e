/*
 * Robolectric test for LSGoogleFitDistance. It writes activity segments and distance deltas into
 * the Fitness history through the shared LSGoogleFitManager client, then runs the reader from a
 * start time. The result has to contain per-day distance totals keyed by date and activity id, but
 * only for days from the start day on and only for activities the app maps to an id. mDay holds
 * four local midnights, and insert places every point relative to one of them.
 */
package com.drarinex.tracker.googlefitmodule.main;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarinex.tracker.googlefitmodule.helpers.DateActivityId;
import com.drarinex.tracker.googlefitmodule.helpers.DateActivityIdSet;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LSGoogleFitDistanceTest {

    /**
     * One hour in milliseconds, used to place points at an hour of the day.
     */
    private static final long HOUR = 3600_000L;
    /** Midnights of three days ago .. today. */
    private final long[] mDay = new long[4];

    /** Stores an hour-long activity segment, or a one-minute distance when activity is null. */
    private void insert(int day, int hour, String activity, float meters) {
        DataType type = activity != null ? DataType.TYPE_ACTIVITY_SEGMENT : DataType.TYPE_DISTANCE_DELTA;
        DataSource source = new DataSource.Builder().setDataType(type).build();
        // Day 2 at hour 8 starts at mDay[2] + 8 × 3,600,000 ms.
        long start = mDay[day] + hour * HOUR;
        DataPoint point = DataPoint.create(source);
        if (activity != null) {
            point.setTimeInterval(start, start + HOUR, MILLISECONDS);
            point.getValue(Field.FIELD_ACTIVITY).setActivity(activity);
        } else {
            // The distance lies one to two minutes into the hour, so it falls inside a segment
            // inserted for the same day and hour.
            point.setTimeInterval(start + 60_000L, start + 120_000L, MILLISECONDS);
            point.getValue(Field.FIELD_DISTANCE).setFloat(meters);
        }
        DataSet set = DataSet.create(source);
        set.add(point);
        // The points are written through the same client the reader uses, so the reader sees them.
        Fitness.HistoryApi.insertData(LSGoogleFitManager.getLsGoogleFitManager().getClient(), set);
    }

    @Test
    public void readsDistancePerDayAndKnownActivity() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -3);
        // cal starts three days back at the current time; each pass zeroes the time fields to get
        // that day's midnight, then moves one day on.
        for (int i = 0; i < 4; i++) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            mDay[i] = cal.getTimeInMillis();
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Day 0 lies before the start day, so its 999 m must not appear in the result.
        insert(0, 10, "walking", 0);
        insert(0, 10, null, 999f);          // before the start day
        insert(1, 10, "walking", 0);
        insert(1, 10, null, 1000f);
        insert(1, 10, null, 500f);
        insert(2, 8, "running", 0);
        insert(2, 8, null, 3000f);
        insert(2, 12, "skiing", 0);         // not an app activity
        insert(2, 12, null, 700f);
        insert(2, 20, null, 50f);           // no segment: "unknown"
        insert(3, 1, "walking", 0);
        insert(3, 1, null, 200f);

        Map<DateActivityId, Float> result = new HashMap<>();
        // A start in the afternoon still reads the whole start day.
        new LSGoogleFitDistance(result::putAll, mDay[1] + 15 * HOUR).run();

        Map<DateActivityId, Float> expected = new HashMap<>();
        // Walking on day 1 adds up to 1000 + 500 = 1500. The expected keys use id 1 for walking
        // and id 2 for running. Skiing and the distance with no segment are left out.
        expected.put(new DateActivityId(new Date(mDay[1]), 1), 1500f);
        expected.put(new DateActivityId(new Date(mDay[2]), 2), 3000f);
        expected.put(new DateActivityId(new Date(mDay[3]), 1), 200f);
        assertEquals(expected, result);
        // The reader also records every key it reports in the DateActivityIdSet singleton.
        assertTrue(DateActivityIdSet.getInstance().containsAll(expected.keySet()));
    }
}
