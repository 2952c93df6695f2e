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

    /** Pricing experiment: logs the exposure; no experiment runs here, so the default variant (no extra info). */
    public boolean shouldShowExtraInfoInPricing() {
        android.util.Log.i(TAG, "experiment: extra info in pricing, default variant");
        return false;
    }
}
