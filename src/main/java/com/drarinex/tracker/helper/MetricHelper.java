package com.drarinex.tracker.helper;

import android.util.Log;

/** Usage and error metrics; events go to android.util.Log. */
public class MetricHelper {

    private static final String TAG = "MetricHelper";

    private static MetricHelper sInstance;

    public static synchronized MetricHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MetricHelper();
        }
        return sInstance;
    }

    /** The server refused the session (401/403). */
    public void send403() {
        Log.i(TAG, "403");
    }

    public void logError(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    public void macroNutrientsChanged(String nutrient) {
        Log.i(TAG, "macro nutrient changed: " + nutrient);
    }
}
