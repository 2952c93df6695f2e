/*
 * Keeps the app badge's count of unseen community pushes in SharedPreferences under one fixed key.
 */
package com.drarinex.community.helper;

import android.content.SharedPreferences;

/** The count of unseen community pushes shown on the app badge. */
public class FirebasePushBadgeHelper {

    public static final String PREF_BADGE_COUNT = "PREF_PUSH_BADGE_COUNT";

    private final SharedPreferences mPreferences;

    public FirebasePushBadgeHelper(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public void resetBadgeCount() {
        // apply() updates memory at once and writes to disk in the background. NotificationService
        // calls this after each successful activity load.
        mPreferences.edit().putInt(PREF_BADGE_COUNT, 0).apply();
    }
}
