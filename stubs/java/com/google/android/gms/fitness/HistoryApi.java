/*
 * Stand-in for Google Fit's History API: an in-memory history that stores inserted points,
 * replaces them on update, removes them on delete and answers reads from them.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

public final class HistoryApi {

    private static final PendingResult<Status> SUCCESS = new PendingResult<>(new Status(0, null));

    private final List<DataPoint> mPoints = new ArrayList<>();

    HistoryApi() {
    }

    public synchronized PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        // Stores the points as given, with no check, and always reports success, unlike Google
        // Fit, whose service can reject a data set and answer with a failed status.
        mPoints.addAll(dataSet.getDataPoints());
        return SUCCESS;
    }

    /** Replaces the points of the set's source inside the interval with the set's points. */
    public synchronized PendingResult<Status> updateData(GoogleApiClient client, DataUpdateRequest request) {
        DataSet dataSet = request.getDataSet();
        remove(request.getStartTime(), request.getEndTime(), Collections.<DataType>emptyList(),
                Collections.singletonList(dataSet.getDataSource()));
        mPoints.addAll(dataSet.getDataPoints());
        return SUCCESS;
    }

    /** Removes the points of the request's data types and of its data sources in its interval. */
    public synchronized PendingResult<Status> deleteData(GoogleApiClient client, DataDeleteRequest request) {
        remove(request.getStartTime(), request.getEndTime(), request.getDataTypes(),
                request.getDataSources());
        return SUCCESS;
    }

    /**
     * Gives the stored points of the read type, and for an aggregate one bucket per activity whose
     * point sums the input points that start inside the window.
     */
    public synchronized PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        long start = request.getStartTime();
        long end = request.getEndTime();
        List<DataSet> dataSets = new ArrayList<>();
        if (request.getReadType() != null) {
            DataSet dataSet = DataSet.create(source(request.getReadType()));
            for (DataPoint point : mPoints) {
                if (point.getDataType() == request.getReadType() && inside(point, start, end)) {
                    dataSet.add(point);
                }
            }
            dataSets.add(dataSet);
        }
        List<Bucket> buckets = new ArrayList<>();
        DataType output = request.getAggregateOutput();
        if (output != null) {
            Map<String, DataPoint> sums = new LinkedHashMap<>();
            for (DataPoint point : mPoints) {
                if (point.getDataType() != request.getAggregateInput() || !inside(point, start, end)) {
                    continue;
                }
                String activity = activityAt(point.getStartTime(MILLISECONDS));
                DataPoint sum = sums.get(activity);
                if (sum == null) {
                    sum = DataPoint.create(source(output)).setTimeInterval(start, end, MILLISECONDS);
                    sums.put(activity, sum);
                }
                for (Field field : output.getFields()) {
                    sum.getValue(field).setFloat(sum.getValue(field).asFloat()
                            + point.getValue(field).asFloat());
                }
            }
            for (Map.Entry<String, DataPoint> entry : sums.entrySet()) {
                DataSet dataSet = DataSet.create(entry.getValue().getDataSource());
                dataSet.add(entry.getValue());
                buckets.add(new Bucket(entry.getKey(), Collections.singletonList(dataSet)));
            }
        }
        return new PendingResult<>(new DataReadResult(buckets, dataSets));
    }

    private static DataSource source(DataType dataType) {
        return new DataSource.Builder().setDataType(dataType).build();
    }

    private static boolean inside(DataPoint point, long start, long end) {
        long time = point.getStartTime(MILLISECONDS);
        return time >= start && time < end;
    }

    /** The activity of the segment that holds the time, else "unknown". */
    private String activityAt(long time) {
        for (DataPoint point : mPoints) {
            if (point.getDataType() == DataType.TYPE_ACTIVITY_SEGMENT
                    && point.getStartTime(MILLISECONDS) <= time && time < point.getEndTime(MILLISECONDS)) {
                return point.getValue(Field.FIELD_ACTIVITY).asActivity();
            }
        }
        return "unknown";
    }

    private void remove(long start, long end, List<DataType> dataTypes, List<DataSource> dataSources) {
        for (Iterator<DataPoint> it = mPoints.iterator(); it.hasNext(); ) {
            DataPoint point = it.next();
            if (inside(point, start, end) && (dataTypes.contains(point.getDataType())
                    || dataSources.contains(point.getDataSource()))) {
                it.remove();
            }
        }
    }
}
