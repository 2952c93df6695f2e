/*
 * Reads every saved meal on a worker thread and delivers the list to the listener on the main
 * thread, typed as displayable list items so a list screen can show it directly.
 */
package com.drarinex.tracker.tasks;

import android.os.AsyncTask;

import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.interfaces.DrariNexDisplayableListItem;
import com.drarinex.tracker.interfaces.OnDrariNexItemListLoadedListener;

import java.util.ArrayList;
import java.util.List;

/** Loads the saved meals (with their items). */
public class LoadAllMealTask extends AsyncTask<Void, Void, List<DrariNexDisplayableListItem>> {

    private final OnDrariNexItemListLoadedListener mListener;

    public LoadAllMealTask(OnDrariNexItemListLoadedListener listener) {
        mListener = listener;
    }

    @Override
    protected List<DrariNexDisplayableListItem> doInBackground(Void... params) {
        // The meals are copied into a new ArrayList because, with Java generics, a list of meals
        // is not a List of the item interface; the copy constructor accepts any collection of a
        // subtype.
        return new ArrayList<DrariNexDisplayableListItem>(DatabaseManager.getInstance().getAllMeals());
    }

    @Override
    protected void onPostExecute(List<DrariNexDisplayableListItem> meals) {
        mListener.onLoaded(meals);
    }
}
