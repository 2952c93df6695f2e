/*
 * Reads distance history from Google Fit one day at a time, from midnight of a given start date
 * through the end of today, and hands the collected totals to a listener. run() builds a per-day
 * aggregate request bucketed by activity type, blocks for each result, and passes it to
 * collectDistanceData. That method keeps only activities found in ActivityTypeHelper.sActivityMap.
 * extractDistance keys each data point by its midnight date and mapped activity, records the key
 * in the shared DateActivityIdSet singleton, and stores the distance in mDistanceMap. The map is
 * passed to the listener once the loop ends.
 */
package com.drarinex.tracker.googlefitmodule.main;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.drarinex.tracker.googlefitmodule.helpers.ActivityTypeHelper;
import com.drarinex.tracker.googlefitmodule.helpers.DateActivityId;
import com.drarinex.tracker.googlefitmodule.helpers.DateActivityIdSet;
import com.drarinex.tracker.googlefitmodule.interfaces.DistanceListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tracker.commons.Logger;
import tracker.commons.TimeHelper;

public class LSGoogleFitDistance implements Runnable{

    public static final String TAG = LSGoogleFitDistance.class.getSimpleName();
    private DistanceListener mDistanceListener;

    private long mStartTimeInMillis;
    private long mEndTimeInMillis;

    /**
     * One Calendar is reused for every data point in extractDistance rather than created per
     * point.
     */
    private Calendar mCal;
    /**
     * Keyed by day and activity; a later point with an equal key replaces the earlier value rather
     * than adding to it.
     */
    private Map<DateActivityId, Float> mDistanceMap;
    private TimeHelper mTimeHelper;

    public LSGoogleFitDistance(DistanceListener distanceListener, long startDateInMillis) {
        mDistanceListener = distanceListener;
        mDistanceMap = new HashMap<>();
        mTimeHelper = new TimeHelper();
        // The start is moved to midnight so every window read in run() covers a whole day.
        mStartTimeInMillis = mTimeHelper.getTimeMidnight(startDateInMillis);
        mEndTimeInMillis = mTimeHelper.getTodayEnd();
        mCal = Calendar.getInstance(Locale.US);
    }

    @Override
    public void run() {
        Logger.d(TAG, "DISTANCE");
        Calendar startCal = Calendar.getInstance(Locale.US);
        startCal.setTimeInMillis(mStartTimeInMillis);
        int i = 0;
        DataReadResult dataReadResult;
        GoogleApiClient googleApiClient = LSGoogleFitManager.getLsGoogleFitManager().getClient();
        long startMillis = startCal.getTimeInMillis();
        // The first window runs from the start midnight to the next midnight; adding one
        // DAY_OF_WEEK advances a single day and rolls over month and year ends.
        startCal.add(Calendar.DAY_OF_WEEK, 1);
        long endMillis = startCal.getTimeInMillis();
        // Read one day at a time until the end of today
        while (endMillis <= mEndTimeInMillis) {
            i++;
            Logger.d(TAG + "i", String.valueOf(i));
            DataReadRequest readRequest = queryFitnessData(startMillis, endMillis);
            // await blocks the thread running run() for up to ten seconds per day.
            dataReadResult =
                    Fitness.HistoryApi.readData(googleApiClient, readRequest).await(10, TimeUnit
                            .SECONDS);
            collectDistanceData(dataReadResult);
            // Each new window starts where the previous one ended, so windows neither overlap nor
            // leave gaps.
            startMillis = startCal.getTimeInMillis();
            startCal.add(Calendar.DAY_OF_WEEK, 1);
            endMillis = startCal.getTimeInMillis();
        }
        Logger.d(TAG, "HashMap-Distance");
        for (Map.Entry<DateActivityId, Float> entry : mDistanceMap.entrySet())
            Logger.d(TAG, entry.getKey().toString() + "----" + entry.getValue());

        // The listener receives the internal map itself, filled across all days.
        notifyDistanceRetrieved(mDistanceMap);
    }

    private DataReadRequest queryFitnessData(long startTime, long endTime) {

        return new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                .bucketByActivityType(1, TimeUnit.MILLISECONDS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();
    }

    private void collectDistanceData(DataReadResult dataReadResult) {


        if (dataReadResult.getBuckets().size() > 0) {
            Logger.d(TAG, "Number of returned buckets of DataSets is: "
                    + dataReadResult.getBuckets().size());
            for (Bucket bucket : dataReadResult.getBuckets()) {
                List<DataSet> dataSets = bucket.getDataSets();
                String activityName = bucket.getActivity();
                Logger.d(TAG, "Activity : " + activityName);
                // Buckets whose activity is missing from sActivityMap are dropped and never reach
                // the map.
                if (ActivityTypeHelper.sActivityMap.containsKey(activityName)) {
                    for (DataSet dataSet : dataSets) {
                        extractDistance(dataSet, activityName);
                    }
                }

            }
        }
    }

    private void extractDistance(DataSet dataSet, String activity) {
        Logger.d(TAG, "Data returned for Data type: " + dataSet.getDataType().getName());

        for (DataPoint dp : dataSet.getDataPoints()) {
            // The point's start time is reduced to midnight so the key holds the day, not the
            // exact timestamp.
            mCal.setTimeInMillis(mTimeHelper.getTimeMidnight(dp.getStartTime(TimeUnit.MILLISECONDS)));
            Date date = mCal.getTime();
            DateActivityId dateActivityId = new DateActivityId(date, ActivityTypeHelper.sActivityMap.get(activity));
            DateActivityIdSet.getInstance().add(dateActivityId);
            mDistanceMap.put(dateActivityId, dp.getValue(Field.FIELD_DISTANCE).asFloat());
            Logger.d(TAG, "Data point:");
            Logger.d(TAG, "\tType: " + dp.getDataType().getName());
            for (Field field : dp.getDataType().getFields()) {
                Logger.d(TAG, "Activity" + "\tField: " + field.getName() +
                        " Value: " + dp.getValue(field));
            }
        }
    }

    public void notifyDistanceRetrieved(Map<DateActivityId, Float> distanceMap) {
        // With no listener the collected map is discarded.
        if (mDistanceListener != null)
            mDistanceListener.onDistanceRetrieved(distanceMap);
    }
}
