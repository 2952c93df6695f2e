package com.drarinex.tracker.helper;

import com.drarinex.tracker.database.DatabaseManager;

import org.json.JSONArray;
import org.json.JSONException;

/** Saves a sync response's Weight entries as synchronized. */
public class WeightSyncHelper {

    public void save(JSONArray entries) throws JSONException {
        DatabaseManager.getInstance().saveSyncedEntries(entries);
    }
}
