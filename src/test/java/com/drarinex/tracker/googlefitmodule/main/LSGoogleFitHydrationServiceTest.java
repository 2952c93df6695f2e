/*
 * Robolectric test that passes insert, update and delete intents, each carrying a HydrationInfo,
 * straight to LSGoogleFitHydrationService.onHandleWork. After each step it reads the hydration
 * points back from the Fitness history around the fixed time. A second test disconnects the shared
 * client to show that the work is then dropped.
 */
package com.drarinex.tracker.googlefitmodule.main;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.drarinex.tracker.googlefitmodule.models.HydrationInfo;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LSGoogleFitHydrationServiceTest {

    /**
     * Every step uses this one timestamp, so the read window and the compared start time stay the
     * same.
     */
    private static final long TIME = 1_700_000_000_000L;

    private final LSGoogleFitHydrationService mService =
            Robolectric.setupService(LSGoogleFitHydrationService.class);

    private void handle(String action, float liters) {
        // onHandleWork runs synchronously on the test thread, so the history already reflects the
        // action when this returns.
        mService.onHandleWork(new Intent(action)
                .putExtra(LSGoogleFitHydrationService.HYDRATION_INFO, new HydrationInfo(TIME, liters)));
    }

    private List<DataPoint> stored() {
        // Reads only the points within 9 ms of TIME, so a point counts only if it was written at
        // that time.
        return Fitness.HistoryApi.readData(null, new DataReadRequest.Builder().read(DataType.TYPE_HYDRATION)
                .setTimeRange(TIME - 9, TIME + 9, MILLISECONDS).build()).await(1, MILLISECONDS)
                .getDataSet(DataType.TYPE_HYDRATION).getDataPoints();
    }

    @Test
    public void insertUpdateDeleteWater() {
        handle(LSGoogleFitHydrationService.ACTION_INSERT, 0.25f);
        assertEquals(1, stored().size());
        assertEquals(TIME, stored().get(0).getStartTime(MILLISECONDS));
        assertEquals(0.25f, stored().get(0).getValue(Field.FIELD_VOLUME).asFloat(), 0f);

        handle(LSGoogleFitHydrationService.ACTION_UPDATE, 0.5f);
        // Update replaces the volume in place, so there is still exactly one point.
        assertEquals(1, stored().size());
        assertEquals(0.5f, stored().get(0).getValue(Field.FIELD_VOLUME).asFloat(), 0f);

        handle(LSGoogleFitHydrationService.ACTION_DELETE, 0.5f);
        assertEquals(0, stored().size());
    }

    @Test
    public void noClientDropsTheWork() {
        GoogleApiClient client = LSGoogleFitManager.getLsGoogleFitManager().getClient();
        // The client belongs to the shared LSGoogleFitManager, so the finally block reconnects it
        // for any later test.
        client.disconnect();
        try {
            handle(LSGoogleFitHydrationService.ACTION_INSERT, 0.25f);
        } finally {
            client.connect();
        }
        // Nothing is written while the client is disconnected.
        assertEquals(0, stored().size());
    }
}
