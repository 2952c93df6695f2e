/*
 * A JobIntentService that, on each enqueued job, makes an authenticated GET of the custom food
 * list. It stores the reply, checked as a JSON array, in the "PREF_CUSTOM_FOOD_IDS" preference.
 * The job thread blocks on a RequestFuture until the answer arrives. Any failure is logged and
 * reported to MetricHelper, and the stored value is left as it was.
 */
package com.drarinex.tracker.network;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.helper.MetricHelper;
import com.drarinex.tracker.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.concurrent.ExecutionException;

import tracker.commons.Logger;

/** Fetches the ids of the user's custom foods into PREF_CUSTOM_FOOD_IDS (a JSON array). */
public class FetchCustomFoodService extends JobIntentService {

    private static final String TAG = FetchCustomFoodService.class.getSimpleName();
    /**
     * Derived from the class name, so every enqueue uses the same job id.
     */
    private static final int JOB_ID = TAG.hashCode();

    public static void startActionFetchID(Context context) {
        enqueueWork(context, FetchCustomFoodService.class, JOB_ID, new Intent(context, FetchCustomFoodService.class));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Blocking is allowed here because onHandleWork runs on the service's worker thread.
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequestOAuth request = new StringRequestOAuth(Request.Method.GET,
                Utils.resolveURL("https://www.tracker.example/service/food/custom/"), future, future);
        // Caching is off, so each fetch reads the server's current list.
        request.setShouldCache(false);
        ((MyApplication) MyApplication.getContext()).addToRequestQueue(request);
        try {
            // Parsed before saving, so a reply that is not a JSON array throws and never
            // overwrites the stored ids.
            Utils.setPref("PREF_CUSTOM_FOOD_IDS", new JSONArray(future.get()).toString());
        } catch (ExecutionException | InterruptedException | JSONException e) {
            Logger.e(TAG, "fetch failed " + e.getMessage());
            MetricHelper.getInstance().logError(TAG, e.getMessage());
        }
    }
}
