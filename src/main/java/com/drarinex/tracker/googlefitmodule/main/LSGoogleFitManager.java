/*
 * Lazily created singleton owning one Google Fit client with the History API, built from the
 * application context on first getLsGoogleFitManager call. Callers obtain the client through
 * getClient, which returns null until the connection has been made.
 */
package com.drarinex.tracker.googlefitmodule.main;

import android.content.Context;

import com.drarinex.tracker.application.MyApplication;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;

/**
 * Holds the Google Fit client for the History API, built and connected with the app context on
 * first use.
 */
public class LSGoogleFitManager {

    private static LSGoogleFitManager sLsGoogleFitManager;

    private final Context mContext;
    private final GoogleApiClient mClient;

    private LSGoogleFitManager(Context context) {
        // The application context keeps this long-lived singleton from holding on to an activity.
        mContext = context.getApplicationContext();
        mClient = new GoogleApiClient.Builder(mContext)
                .addApi(Fitness.HISTORY_API)
                .build();
        // connect returns at once and connects in the background, so getClient can return null
        // right after the first call.
        mClient.connect();
    }

    public static synchronized LSGoogleFitManager getLsGoogleFitManager() {
        if (sLsGoogleFitManager == null) {
            sLsGoogleFitManager = new LSGoogleFitManager(MyApplication.getContext());
        }
        return sLsGoogleFitManager;
    }

    /**
     * The client while it is connected, else null.
     */
    public GoogleApiClient getClient() {
        // Callers must handle null, both before the first connection completes and after any
        // disconnect.
        return mClient.isConnected() ? mClient : null;
    }

    public Context getContext() {
        return mContext;
    }
}
