package com.drarinex.tracker.helper;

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
}
