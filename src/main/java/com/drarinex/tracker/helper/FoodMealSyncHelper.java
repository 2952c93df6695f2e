/*
 * Stores a sync response: food entries first through saveSyncedEntries, then each meal parsed by
 * Meal.fromJSON, flagged synchronized and saved.
 */
package com.drarinex.tracker.helper;

import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.database.Meal;

import org.json.JSONArray;
import org.json.JSONException;

/** Saves a sync response's food entries (with their foods) and then its meals, as synchronized. */
public class FoodMealSyncHelper {

    private final JSONArray mFood;
    private final JSONArray mMeals;

    public FoodMealSyncHelper(JSONArray food, JSONArray meals) {
        mFood = food;
        mMeals = meals;
    }

    public void save() throws JSONException {
        DatabaseManager database = DatabaseManager.getInstance();
        database.saveSyncedEntries(mFood);
        // Meals are saved one by one, so a JSONException on a later meal leaves the earlier ones
        // already stored.
        for (int i = 0; i < mMeals.length(); i++) {
            Meal meal = Meal.fromJSON(mMeals.getJSONObject(i));
            meal.setIsSynchronized(true);
            database.addOrUpdateMeal(meal);
        }
    }
}
