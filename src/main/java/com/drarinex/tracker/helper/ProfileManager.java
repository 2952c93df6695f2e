/*
 * Lazily created singleton that reads the profile from DatabaseManager on every call, without
 * caching.
 */
package com.drarinex.tracker.helper;

import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.database.Profile;

/** The user's stored profile; null while none is stored. */
public class ProfileManager {

    private static ProfileManager sInstance;

    public static synchronized ProfileManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProfileManager();
        }
        return sInstance;
    }

    public Profile getProfile() {
        return DatabaseManager.getInstance().getProfile();
    }
}
