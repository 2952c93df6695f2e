/*
 * Holds one goal's value and modified time with its sync flag. toJSON and fromJSON map it to its
 * goal row, keyed by type, and serializeToJSON puts the goals given, in order, into the array sent
 * at sync.
 */
package com.drarinex.tracker.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/** A goal of one type (such as "calories" or "weight"); columns of the goal table as its JSON names. */
public class Goals {

    private String mType;
    private double mValue;
    private Date mDateModified;
    private boolean mIsSynchronized;

    public boolean isSynchronized() {
        return mIsSynchronized;
    }

    public void setIsSynchronized(boolean isSynchronized) {
        mIsSynchronized = isSynchronized;
    }

    public JSONObject toJSON() {
        try {
            // synced is not part of the JSON; DatabaseManager adds it on write.
            return new JSONObject().put("type", mType).put("value", mValue)
                    .put("modified", DatabaseManager.time(mDateModified));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Goals fromJSON(JSONObject o) {
        Goals goal = new Goals();
        goal.mType = o.optString("type", null);
        // A missing value reads as 0.
        goal.mValue = o.optDouble("value", 0);
        goal.mDateModified = DatabaseManager.optDate(o, "modified");
        goal.mIsSynchronized = o.optInt("synced") == 1;
        return goal;
    }

    public static JSONArray serializeToJSON(List<Goals> goals) {
        JSONArray array = new JSONArray();
        for (Goals goal : goals) {
            array.put(goal.toJSON());
        }
        return array;
    }
}
