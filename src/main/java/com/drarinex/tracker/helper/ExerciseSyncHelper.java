/*
 * Passes a sync response's entries array straight to DatabaseManager.saveSyncedEntries; a
 * JSONException propagates to the caller.
 */
package com.drarinex.tracker.helper;

import com.drarinex.tracker.database.DatabaseManager;

import org.json.JSONArray;
import org.json.JSONException;

/** Saves a sync response's Fitness entries as synchronized. */
public class ExerciseSyncHelper {

    public void save(JSONArray entries) throws JSONException {
        DatabaseManager.getInstance().saveSyncedEntries(entries);
    }
}
