// TEMPORARY: issue 3 owns this class
package com.drarinex.tracker.database;

import android.content.Context;

import com.drarinex.tracker.application.MyApplication;

public class DatabaseManager {

    private static DatabaseManager sInstance;

    private final Context mContext;
    private Profile mProfile;

    private DatabaseManager(Context context) {
        mContext = context;
    }

    public static synchronized DatabaseManager getInstance() {
        if (sInstance == null || sInstance.mContext != MyApplication.getContext()) {
            sInstance = new DatabaseManager(MyApplication.getContext());
        }
        return sInstance;
    }

    public Profile getProfile() {
        return mProfile;
    }

    public void addOrUpdateProfile(Profile profile) {
        mProfile = profile;
    }
}
