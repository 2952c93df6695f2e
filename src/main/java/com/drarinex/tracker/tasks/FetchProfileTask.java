/*
 * Reads the stored profile on an AsyncTask worker thread and hands it, or null when none is saved,
 * to the listener on the main thread once the read finishes.
 */
package com.drarinex.tracker.tasks;

import android.os.AsyncTask;

import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.database.Profile;

/** Loads the stored profile; null when there is none. */
public class FetchProfileTask extends AsyncTask<Void, Void, Profile> {

    public interface OnLoadCallBackListener {
        void onLoad(Profile profile);
    }

    private final OnLoadCallBackListener mListener;

    public FetchProfileTask(OnLoadCallBackListener listener) {
        mListener = listener;
    }

    @Override
    protected Profile doInBackground(Void... params) {
        return DatabaseManager.getInstance().getProfile();
    }

    @Override
    protected void onPostExecute(Profile profile) {
        // Runs on the main thread, and the listener must handle a null profile.
        mListener.onLoad(profile);
    }
}
