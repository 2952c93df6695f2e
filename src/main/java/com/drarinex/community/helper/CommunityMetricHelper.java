/*
 * Records community usage events as info lines in the Android log under one tag, through a single
 * shared instance.
 */
package com.drarinex.community.helper;

import android.util.Log;

/** Community usage metrics; events go to android.util.Log. */
public class CommunityMetricHelper {

    private static final String TAG = "CommunityMetricHelper";

    private static CommunityMetricHelper sInstance;

    public static synchronized CommunityMetricHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CommunityMetricHelper();
        }
        return sInstance;
    }

    /**
     * The title is put into the message unchanged, and a null prints as "null".
     */
    public void createComment(String dareTitle) {
        Log.i(TAG, "Create comment: " + dareTitle);
    }

    public void refreshEvent(boolean pulled) {
        Log.i(TAG, "Refresh, pulled: " + pulled);
    }
}
