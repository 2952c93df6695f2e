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

import tracker.commons.TimeHelper;

@RunWith(RobolectricTestRunner.class)
public class LSGoogleFitDistanceTest {

    private static final long HOUR = 3600_000L;

    private final long[] mDays = new long[4];

    /** Midnight of day -1 .. today (index 0 .. 3). */
    private long day(int i) {
        return mDays[i];
    }

    private void insert(DataType type, long start, long end, String activity, float meters) {
        DataSource source = new DataSource.Builder().setDataType(type)
                .setAppPackageName(LSGoogleFitManager.getLsGoogleFitManager().getContext()).build();
        DataPoint point = DataPoint.create(source).setTimeInterval(start, end, MILLISECONDS);
        if (activity != null) {
            point.getValue(Field.FIELD_ACTIVITY).setActivity(activity);
        } else {
            point.getValue(Field.FIELD_DISTANCE).setFloat(meters);
        }
        DataSet set = DataSet.create(source);
        set.add(point);
        Fitness.HistoryApi.insertData(LSGoogleFitManager.getLsGoogleFitManager().getClient(), set)
                .await(1, MILLISECONDS);
    }

    private void segment(int day, int hour, String activity) {
        insert(DataType.TYPE_ACTIVITY_SEGMENT, day(day) + hour * HOUR, day(day) + (hour + 1) * HOUR, activity, 0);
    }

    private void distance(int day, int hour, int minute, float meters) {
        long t = day(day) + hour * HOUR + minute * 60_000L;
        insert(DataType.TYPE_DISTANCE_DELTA, t, t + 60_000L, null, meters);
    }

    @Test
    public void readsDistancePerDayAndKnownActivity() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(new TimeHelper().getTimeMidnight(System.currentTimeMillis()));
        cal.add(Calendar.DAY_OF_MONTH, -3);
        for (int i = 0; i < 4; i++) {
            mDays[i] = cal.getTimeInMillis();
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        segment(0, 10, "walking");
        distance(0, 10, 5, 999f);            // before the start day
        segment(1, 10, "walking");
        distance(1, 10, 5, 1000f);
        distance(1, 10, 30, 500f);
        segment(2, 8, "running");
        distance(2, 8, 0, 3000f);
        segment(2, 12, "skiing");            // not an app activity
        distance(2, 12, 0, 700f);
        distance(2, 20, 0, 50f);             // no segment: "unknown"
        segment(3, 1, "walking");
        distance(3, 1, 0, 200f);

        final Map<DateActivityId, Float> result = new HashMap<>();
        // The start is mid-afternoon: the whole start day is read.
        new LSGoogleFitDistance(result::putAll, day(1) + 15 * HOUR).run();

        Map<DateActivityId, Float> expected = new HashMap<>();
        expected.put(new DateActivityId(new Date(day(1)), 1), 1500f);
        expected.put(new DateActivityId(new Date(day(2)), 2), 3000f);
        expected.put(new DateActivityId(new Date(day(3)), 1), 200f);
        assertEquals(expected, result);
        assertTrue(DateActivityIdSet.getInstance().containsAll(expected.keySet()));
    }
}
