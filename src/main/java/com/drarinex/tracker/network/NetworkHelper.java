/*
 * Static shortcuts that start SyncService actions. Only the diary sync passes the application
 * context.
 */
package com.drarinex.tracker.network;

import com.drarinex.tracker.application.MyApplication;

/** Starts the sync jobs of {@link SyncService}. */
public class NetworkHelper {

    public static void startDiarySync() {
        SyncService.startActionDiarySync(MyApplication.getContext());
    }

    public static void fetchUserProfile() {
        SyncService.startActionGetProfile();
    }

    public static void syncUserProfile() {
        SyncService.startActionSyncProfile();
    }
}
