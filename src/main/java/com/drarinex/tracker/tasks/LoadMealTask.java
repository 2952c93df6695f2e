/*
 * Looks up one meal by the id given at construction on a worker thread, then passes the result,
 * possibly null, to the listener on the main thread.
 */
package com.drarinex.tracker.tasks;

import android.os.AsyncTask;

import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.database.Meal;

/** Loads one meal (with its items); null when there is none. */
public class LoadMealTask extends AsyncTask<Void, Void, Meal> {

    public interface OnLoadMealListener {
        void onLoad(Meal meal);
    }

    /**
     * Id of the meal to fetch, fixed for the life of the task.
     */
    private final long mId;
    private final OnLoadMealListener mListener;

    public LoadMealTask(long id, OnLoadMealListener listener) {
        mId = id;
        mListener = listener;
    }

    @Override
    protected Meal doInBackground(Void... params) {
        return DatabaseManager.getInstance().getMeal(mId);
    }

    @Override
    protected void onPostExecute(Meal meal) {
        mListener.onLoad(meal);
    }
}
