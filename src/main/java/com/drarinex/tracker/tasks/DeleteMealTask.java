/*
 * An AsyncTask that marks one meal deleted through DatabaseManager on a background thread and
 * reports the Boolean outcome to the listener.
 */
package com.drarinex.tracker.tasks;

import android.os.AsyncTask;

import com.drarinex.tracker.database.DatabaseManager;

/** Marks a meal deleted (the next diary sync sends the deletion). */
public class DeleteMealTask extends AsyncTask<Void, Void, Boolean> {

    private final long mId;
    private final DatabaseManager.OnDeletedListener mListener;

    public DeleteMealTask(long id, DatabaseManager.OnDeletedListener listener) {
        mId = id;
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs on the background thread; the database work stays off the main thread.
        return DatabaseManager.getInstance().deleteMeal(mId);
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // Called on the main thread with the result of deleteMeal.
        mListener.onDeleted(deleted);
    }
}
