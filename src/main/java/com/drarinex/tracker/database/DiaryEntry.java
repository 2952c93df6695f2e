/*
 * Holds one diary entry and converts it to and from the JSON that is both its diary row, through
 * DatabaseManager, and its server form. forFood makes entries when a meal is logged, fromJSON
 * reads rows and sync responses, and serializeDiaryToJSON builds the request body from the dirty
 * entries getDirtyDiaries returns with their foods attached.
 */
package com.drarinex.tracker.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One diary entry of a day: a food eaten (with its food), or a Fitness, Weight or Water entry.
 * Its JSON field names are also its columns in the diary table.
 */
public class DiaryEntry {

    public static final String TYPE_FOOD = "Food";

    long mId;
    private String mRemoteId;
    private String mType;
    private Date mDate;
    private String mItemId;
    /** Set for food entries when they are read for a sync. */
    Food mFood;
    private double mValue;
    private int mCalories;
    private Date mDateModified;
    private boolean mIsSynchronized;

    /** A new, unsynchronized entry for servings of a food on the given day. */
    public static DiaryEntry forFood(Food food, double servings, Date date) {
        DiaryEntry entry = new DiaryEntry();
        // A fresh random guid each time, so every call makes a separate row under
        // updateDiaryEntries' guid key.
        entry.mRemoteId = UUID.randomUUID().toString();
        entry.mType = TYPE_FOOD;
        entry.mDate = date;
        entry.mItemId = food.getRemoteId();
        entry.mValue = servings;
        // Food calories times servings, rounded: 250 × 1.5 = 375, and 95 × 0.5 = 47.5 becomes 48.
        // getCalories returns an Integer, so a food without calories throws NullPointerException
        // here.
        entry.mCalories = (int) Math.round(food.getCalories() * servings);
        // mIsSynchronized stays false, so the entry counts as dirty until a sync response saves
        // it.
        entry.mDateModified = new Date();
        return entry;
    }

    public boolean isSynchronized() {
        return mIsSynchronized;
    }

    public void setIsSynchronized(boolean isSynchronized) {
        mIsSynchronized = isSynchronized;
    }

    /** Server and row form, without the local id, sync flag and food. */
    public JSONObject toJSON() {
        try {
            // JSONObject.put with a null value removes the key, so a null date or item_id leaves
            // the field out and its column NULL.
            return new JSONObject().put("guid", mRemoteId).put("type", mType)
                    .put("date", DatabaseManager.time(mDate)).put("item_id", mItemId).put("value", mValue)
                    .put("cals", mCalories).put("modified", DatabaseManager.time(mDateModified));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static DiaryEntry fromJSON(JSONObject o) {
        DiaryEntry entry = new DiaryEntry();
        entry.mId = o.optLong("id");
        entry.mRemoteId = o.optString("guid", null);
        entry.mType = o.optString("type", null);
        entry.mDate = DatabaseManager.optDate(o, "date");
        entry.mItemId = o.optString("item_id", null);
        entry.mValue = o.optDouble("value", 0);
        entry.mCalories = o.optInt("cals");
        entry.mDateModified = DatabaseManager.optDate(o, "modified");
        // Rows hold synced as 1 or 0; server JSON has no synced field, which reads as false.
        entry.mIsSynchronized = o.optInt("synced") == 1;
        return entry;
    }

    /** The sync request body: one array per entry type ("Food", "Fitness", ...); food entries carry their food. */
    public static JSONObject serializeDiaryToJSON(List<DiaryEntry> entries) {
        JSONObject object = new JSONObject();
        try {
            for (DiaryEntry entry : entries) {
                JSONObject json = entry.toJSON();
                if (entry.mFood != null) {
                    json.put("food", entry.mFood.toJSON());
                }
                // Each type's array is created on first use, so types with no entries are absent
                // from the body.
                if (!object.has(entry.mType)) {
                    object.put(entry.mType, new JSONArray());
                }
                object.getJSONArray(entry.mType).put(json);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}
