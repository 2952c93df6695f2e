/*
 * Writes store errors and events to the Android log under this class's simple name, through one
 * lazily created shared instance.
 */
package com.drarinex.lsstore.helper;

import android.util.Log;

/** Store metrics and errors; events go to android.util.Log. */
public class LSStoreMetricHelper {

    private static final String TAG = LSStoreMetricHelper.class.getSimpleName();

    private static LSStoreMetricHelper sInstance;

    /**
     * Synchronized so two threads calling at the same time cannot build two instances.
     */
    public static synchronized LSStoreMetricHelper getInstance() {
        if (sInstance == null) {
            sInstance = new LSStoreMetricHelper();
        }
        return sInstance;
    }

    public void logError(String tag, String message) {
        // The log tag is fixed, so the caller's tag goes into the text: tag "Store" with message
        // "timeout" logs "Store: timeout".
        Log.e(TAG, tag + ": " + message);
    }

    public void logError(Throwable error) {
        Log.e(TAG, "store error", error);
    }

    public void goldMarketingPageShown() {
        Log.i(TAG, "event: gold marketing page shown");
    }
}
