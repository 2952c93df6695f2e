/*
 * Holds a food's name, serving size and nutrients, and converts it to and from the JSON used both
 * by the server and as its food row. Nutrients are boxed so that a value the source lacks stays
 * null through a round trip instead of turning into 0: toJSON drops null keys, and fromJSON reads
 * only the keys present. The local id and sync flag come only from rows, and DatabaseManager adds
 * synced on write.
 */
package com.drarinex.tracker.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/** A food; its JSON field names are also its columns in the food table. */
public class Food implements Serializable {

    /**
     * Local row id: 0 until read from the table, and the key updateFood uses.
     */
    private long mId;
    /**
     * The server's item_id, the key of addOrUpdateFood and the link that diary entries and meal
     * items refer to.
     */
    private String mRemoteId;
    private String mName;
    private String mServingSize;
    /**
     * Integer, not int, so null means unknown and is left out of toJSON.
     */
    private Integer mCalories;
    private Float mFat;
    private Float mCarbs;
    private Float mProtein;
    private Float mSodium;
    private Float mSugars;
    private Float mDietaryFiber;
    private Float mCholesterol;
    private Float mCaloriesFromFat;
    private Date mDateModified;
    /**
     * Stored in the full column as 1 or 0.
     */
    private boolean mFullyPopulated;
    private boolean mIsSynchronized;

    public long getId() {
        return mId;
    }

    public String getRemoteId() {
        return mRemoteId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getServingSize() {
        return mServingSize;
    }

    public void setServingSize(String servingSize) {
        mServingSize = servingSize;
    }

    public Integer getCalories() {
        return mCalories;
    }

    public void setCalories(Integer calories) {
        mCalories = calories;
    }

    public Float getFat() {
        return mFat;
    }

    public void setFat(Float fat) {
        mFat = fat;
    }

    public Float getCarbs() {
        return mCarbs;
    }

    public void setCarbs(Float carbs) {
        mCarbs = carbs;
    }

    public Float getProtein() {
        return mProtein;
    }

    public void setProtein(Float protein) {
        mProtein = protein;
    }

    public Float getSodium() {
        return mSodium;
    }

    public void setSodium(Float sodium) {
        mSodium = sodium;
    }

    public Float getSugars() {
        return mSugars;
    }

    public void setSugars(Float sugars) {
        mSugars = sugars;
    }

    public Float getDietaryFiber() {
        return mDietaryFiber;
    }

    public void setDietaryFiber(Float dietaryFiber) {
        mDietaryFiber = dietaryFiber;
    }

    public Float getCholesterol() {
        return mCholesterol;
    }

    public void setCholesterol(Float cholesterol) {
        mCholesterol = cholesterol;
    }

    /**
     * Takes a primitive float, so this setter cannot set the value back to null.
     */
    public void setCaloriesFromFat(float caloriesFromFat) {
        mCaloriesFromFat = caloriesFromFat;
    }

    public void setDateModified(Date dateModified) {
        mDateModified = dateModified;
    }

    public void setFullyPopulated(boolean fullyPopulated) {
        mFullyPopulated = fullyPopulated;
    }

    public boolean isSynchronized() {
        return mIsSynchronized;
    }

    public void setIsSynchronized(boolean isSynchronized) {
        mIsSynchronized = isSynchronized;
    }

    /** Server and row form, without the local id and sync flag. */
    public JSONObject toJSON() {
        try {
            // Null fields drop their keys, so their columns end up NULL; full goes out as 1 or 0
            // so that values() stores it as INTEGER.
            return new JSONObject().put("item_id", mRemoteId).put("name", mName)
                    .put("serving_size", mServingSize).put("cals", mCalories).put("fat", mFat)
                    .put("carbs", mCarbs).put("protein", mProtein).put("sodium", mSodium)
                    .put("sugars", mSugars).put("fiber", mDietaryFiber).put("cholesterol", mCholesterol)
                    .put("cals_from_fat", mCaloriesFromFat).put("modified", DatabaseManager.time(mDateModified))
                    .put("full", mFullyPopulated ? 1 : 0);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** From the server form or a row ("id" and "synced" are only in rows). */
    public static Food fromJSON(JSONObject o) {
        Food food = new Food();
        // Server JSON has no id, so this is 0 for foods that come from a sync.
        food.mId = o.optLong("id");
        food.mRemoteId = o.optString("item_id", null);
        food.mName = o.optString("name", null);
        food.mServingSize = o.optString("serving_size", null);
        // has keeps a missing cals null, where optInt alone would give 0.
        food.mCalories = o.has("cals") ? o.optInt("cals") : null;
        // optFloat reads the value as a double and narrows it; a missing key stays null.
        food.mFat = DatabaseManager.optFloat(o, "fat");
        food.mCarbs = DatabaseManager.optFloat(o, "carbs");
        food.mProtein = DatabaseManager.optFloat(o, "protein");
        food.mSodium = DatabaseManager.optFloat(o, "sodium");
        food.mSugars = DatabaseManager.optFloat(o, "sugars");
        food.mDietaryFiber = DatabaseManager.optFloat(o, "fiber");
        food.mCholesterol = DatabaseManager.optFloat(o, "cholesterol");
        food.mCaloriesFromFat = DatabaseManager.optFloat(o, "cals_from_fat");
        food.mDateModified = DatabaseManager.optDate(o, "modified");
        // Only 1 counts as full; a missing value reads as 0, giving false.
        food.mFullyPopulated = o.optInt("full") == 1;
        food.mIsSynchronized = o.optInt("synced") == 1;
        return food;
    }
}
