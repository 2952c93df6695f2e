/*
 * Turns a sync response's goals array into Goals objects flagged synchronized and stores them in
 * one database call.
 */
package com.drarinex.tracker.helper;

import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.database.Goals;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Saves a sync response's goals as synchronized. */
public class GoalsSyncHelper {

    public void save(JSONArray array) throws JSONException {
        List<Goals> goals = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Goals goal = Goals.fromJSON(array.getJSONObject(i));
            goal.setIsSynchronized(true);
            goals.add(goal);
        }
        // Every goal is parsed before this call, so a JSONException on any element stores none of
        // them.
        DatabaseManager.getInstance().addOrUpdateGoal(goals);
    }
}
