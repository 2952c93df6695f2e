package com.drarinex.tracker.helper;

import android.content.Context;

import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.database.Profile;

/** The user's profile in memory once saved; null until then (read the database instead). */
public class ProfileManager {

    private static ProfileManager sInstance;

    private final Context mContext;
    private Profile mProfile;

    private ProfileManager(Context context) {
        mContext = context;
    }

    public static synchronized ProfileManager getInstance() {
        Context context = MyApplication.getContext();
        // A new Application (each test makes one) starts without a profile, as a new process would.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new ProfileManager(context);
        }
        return sInstance;
    }

    public Profile getProfile() {
        return mProfile;
    }

    public void setProfile(Profile profile) {
        mProfile = profile;
    }
}
