/*
 * Writes, overwrites and removes single hydration readings in Google Fit history from a background
 * job queue. The static startAction methods put an action string and a HydrationInfo extra on an
 * intent and enqueue it under one job id. onHandleWork dispatches on that action to insert, update
 * or delete. Each handler fetches the shared client from LSGoogleFitManager and returns early if
 * it is null. It then builds a one-millisecond interval starting at the reading's timestamp
 * through getEndTime. getDataSource builds the same raw hydration source on every call, so deletes
 * target the source that inserts write to. Failed requests and exceptions are logged, not
 * rethrown.
 */
package com.drarinex.tracker.googlefitmodule.main;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.drarinex.tracker.googlefitmodule.models.HydrationInfo;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tracker.commons.Logger;

public class LSGoogleFitHydrationService extends JobIntentService {

    private static final String TAG = LSGoogleFitHydrationService.class.getSimpleName();
    /**
     * Seconds to wait for insert and delete; update waits one minute instead.
     */
    public static final int TIMEOUT = 20;
    public static final String ACTION_INSERT = "INSERT";
    public static final String ACTION_UPDATE = "UPDATE";
    public static final String ACTION_DELETE = "DELETE";
    public static final String HYDRATION_INFO = "HYDRATION_INFO";
    /**
     * All three actions share this id, so JobIntentService queues them as work for the same job.
     */
    private static final int JOB_ID = LSGoogleFitHydrationService.class.getSimpleName().hashCode();

    /**
     * Runs on the caller's thread only to enqueue; the reading travels as a Serializable extra
     * read back in the handlers.
     */
    public static void startActionInsertWater(Context context, HydrationInfo hydrationInfo) {
        Intent intent = new Intent(context, LSGoogleFitHydrationService.class);
        intent.setAction(ACTION_INSERT);
        intent.putExtra(HYDRATION_INFO, hydrationInfo);
        enqueueWork(context, LSGoogleFitHydrationService.class, JOB_ID, intent);
    }

    public static void startActionUpdateWater(Context context, HydrationInfo hydrationInfo) {
        Intent intent = new Intent(context, LSGoogleFitHydrationService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(HYDRATION_INFO, hydrationInfo);
        enqueueWork(context, LSGoogleFitHydrationService.class, JOB_ID, intent);
    }

    public static void startActionDeleteWater(Context context, HydrationInfo hydrationInfo) {
        Intent intent = new Intent(context, LSGoogleFitHydrationService.class);
        intent.setAction(ACTION_DELETE);
        intent.putExtra(HYDRATION_INFO, hydrationInfo);
        enqueueWork(context, LSGoogleFitHydrationService.class, JOB_ID, intent);
    }

    /**
     * The source is tied to the app package taken from the manager's context, giving identical
     * sources across insert, update and delete.
     */
    private static DataSource getDataSource() {
        return new DataSource.Builder()
                .setDataType(DataType.TYPE_HYDRATION)
                .setType(DataSource.TYPE_RAW)
                .setAppPackageName(LSGoogleFitManager.getLsGoogleFitManager().getContext())
                .build();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            Logger.d(TAG, "Inside LSGoogleFitHydrationService ");
            if (ACTION_INSERT.equals(intent.getAction())) {
                insert(intent);
            } else if (ACTION_UPDATE.equals(intent.getAction())) {
                update(intent);
            } else if (ACTION_DELETE.equals(intent.getAction())) {
                delete(intent);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception " + e.getLocalizedMessage());
        }
    }

    private DataSet getDataSet(HydrationInfo hydrationInfo) {
        // Create a data source
        DataSource dataSource = getDataSource();

        // Create a data set
        DataSet dataSet = DataSet.create(dataSource);

        DataPoint hydrationDataPoint =
                DataPoint.create(dataSource);

        hydrationDataPoint.setTimestamp(Calendar.getInstance(Locale.US).getTimeInMillis(),
                TimeUnit.MILLISECONDS);

        // The volume field receives the reading's water amount in liters.
        hydrationDataPoint.getValue(Field.FIELD_VOLUME).setFloat(hydrationInfo.getWaterInLiters());
        // The timestamp is cast to long, dropping any fractional part, and the interval runs one
        // millisecond from it.
        hydrationDataPoint.setTimeInterval((long) hydrationInfo.getTimeStamp(), getEndTime(hydrationInfo), TimeUnit.MILLISECONDS);
        dataSet.add(hydrationDataPoint);
        return dataSet;
    }


    /**
     * Returns the timestamp plus one millisecond: a reading at 1000 ms gives an end of 1001 ms, so
     * the window covers just that reading.
     */
    private long getEndTime(HydrationInfo hydrationInfo) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTimeInMillis((long) hydrationInfo.getTimeStamp());
        cal.add(Calendar.MILLISECOND, 1);
        return cal.getTimeInMillis();
    }

    private void insert(Intent intent) {
        // If the extra is absent, getDataSet fails on the null reading and onHandleWork logs the
        // exception.
        HydrationInfo hydrationInfo = (HydrationInfo) intent.getSerializableExtra(HYDRATION_INFO);
        GoogleApiClient googleApiClient = LSGoogleFitManager.getLsGoogleFitManager().getClient();
        if (googleApiClient == null) {
            Logger.d(TAG, "Google Fit client is null.");
            return;
        }

        DataSet dataSet = getDataSet(hydrationInfo);
        Logger.d(TAG, "insert data.. ");
        // Then, invoke the History API to insert the data.
        com.google.android.gms.common.api.Status insertStatus =
                Fitness.HistoryApi.insertData(googleApiClient, dataSet)
                        .await(TIMEOUT, TimeUnit.SECONDS);

        // A failed insert is logged with its status message and resolution and not retried.
        if (!insertStatus.isSuccess()) {
            Logger.d(TAG, "There was a problem inserting the dataset." + insertStatus.getStatusMessage() + " " + insertStatus.getResolution());
            return;
        }

        Logger.d(TAG, "Success in inserting the dataset.");
    }

    private void update(Intent intent) {
        HydrationInfo hydrationInfo = (HydrationInfo) intent.getSerializableExtra(HYDRATION_INFO);
        GoogleApiClient googleApiClient = LSGoogleFitManager.getLsGoogleFitManager().getClient();
        if (googleApiClient == null) {
            Logger.d(TAG, "Google Fit client is null.");
            return;
        }
        DataSet dataSet = getDataSet(hydrationInfo);

        // The request range uses the same start and end as the data point, so the point lies
        // inside the range being replaced.
        DataUpdateRequest updateRequest = new DataUpdateRequest.Builder()
                .setDataSet(dataSet).
                setTimeInterval((long) hydrationInfo.getTimeStamp(), getEndTime(hydrationInfo),
                        TimeUnit.MILLISECONDS).build();
        // Update waits up to one minute, longer than TIMEOUT.
        com.google.android.gms.common.api.Status updateStatus =
                Fitness.HistoryApi.updateData(googleApiClient,
                        updateRequest).await(1, TimeUnit.MINUTES);

        if (!updateStatus.isSuccess()) {
            Logger.d(TAG, "There was a problem updating the dataset." + updateStatus.getStatusMessage() + " " + updateStatus.getResolution());
            return;
        }

        Logger.d(TAG, "Success in updating the dataset.");
    }

    private void delete(Intent intent) {
        HydrationInfo hydrationInfo = (HydrationInfo) intent.getSerializableExtra(HYDRATION_INFO);
        GoogleApiClient googleApiClient = LSGoogleFitManager.getLsGoogleFitManager().getClient();
        if (googleApiClient == null) {
            Logger.d(TAG, "Google Fit client is null.");
            return;
        }
        Logger.d(TAG, "delete data.. ");
        long endTime = getEndTime(hydrationInfo);
        // Removes only hydration data from this app's raw source within the one-millisecond
        // window, so readings at other timestamps are left untouched.
        DataDeleteRequest dataDeleteRequest = new DataDeleteRequest.Builder()
                .addDataType(DataType.TYPE_HYDRATION)
                .addDataSource(getDataSource())
                .setTimeInterval((long) hydrationInfo.getTimeStamp(), endTime,
                        TimeUnit.MILLISECONDS)
                .build();

        // Then, invoke the History API to delete the data.
        com.google.android.gms.common.api.Status deleteStatus =
                Fitness.HistoryApi.deleteData(googleApiClient, dataDeleteRequest)
                        .await(TIMEOUT, TimeUnit.SECONDS);
        if (!deleteStatus.isSuccess()) {
            Logger.d(TAG, "There was a problem deleting the dataset."
                    + deleteStatus.getStatusMessage() + " " + deleteStatus.getResolution());
            return;
        }

        Logger.d(TAG, "Success in deleting the dataset.");
    }
}
