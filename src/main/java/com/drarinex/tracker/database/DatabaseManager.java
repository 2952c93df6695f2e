/*
 * Keeps the app's data in one SQLite file behind a single process-wide helper and converts between
 * models and rows through JSONObject: a model's toJSON map becomes ContentValues in values, and
 * each row read by rows becomes a JSONObject for the model's fromJSON. Writes go through upsert,
 * which updates by a natural key (item_id, guid or type) and inserts when no row matched. Sync
 * code reads rows with synced=0 through the getDirty methods and stores server results through
 * saveSyncedEntries, while clearUserData wipes everything.
 */
package com.drarinex.tracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The app's SQLite database. Foods, diary entries, goals and the profile use their JSON field
 * names as column names; every row but the profile's has a "synced" flag (0 = still to sync).
 */
public class DatabaseManager extends SQLiteOpenHelper {

    public interface OnDeletedListener {
        void onDeleted(boolean successful);
    }

    private static DatabaseManager sInstance;

    private final Context mContext;

    /**
     * synchronized so two threads can't each build a helper at the same time.
     */
    public static synchronized DatabaseManager getInstance() {
        Context context = MyApplication.getContext();
        // A new Application (each test makes one) gets its own database.
        if (sInstance == null || sInstance.mContext != context) {
            // The check compares by reference, so any new Application object gets a new helper;
            // the previous one is not closed here.
            sInstance = new DatabaseManager(context);
        }
        return sInstance;
    }

    private DatabaseManager(Context context) {
        // With version 1, onCreate runs only when the file doesn't exist yet, and onUpgrade only
        // when this number is raised.
        super(context, "tracker.db", null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names match the keys of Food.toJSON so values() can copy them straight across;
        // item_id is UNIQUE, the key addOrUpdateFood relies on.
        db.execSQL("CREATE TABLE food (id INTEGER PRIMARY KEY, item_id TEXT UNIQUE, name TEXT,"
                + " serving_size TEXT, cals INTEGER, fat REAL, carbs REAL, protein REAL, sodium REAL,"
                + " sugars REAL, fiber REAL, cholesterol REAL, cals_from_fat REAL, modified INTEGER,"
                + " full INTEGER, synced INTEGER)");
        db.execSQL("CREATE TABLE diary (id INTEGER PRIMARY KEY, guid TEXT UNIQUE, type TEXT, date INTEGER,"
                + " item_id TEXT, value REAL, cals INTEGER, modified INTEGER, synced INTEGER)");
        db.execSQL("CREATE TABLE meal (id INTEGER PRIMARY KEY, guid TEXT UNIQUE, name TEXT, cals INTEGER,"
                + " created INTEGER, modified INTEGER, deleted INTEGER, synced INTEGER)");
        // meal_item has no key of its own, so addOrUpdateMeal deletes and reinserts a meal's items
        // instead of updating them.
        db.execSQL("CREATE TABLE meal_item (meal_id INTEGER, item_id TEXT, servings REAL)");
        db.execSQL("CREATE TABLE goal (id INTEGER PRIMARY KEY, type TEXT UNIQUE, value REAL,"
                + " modified INTEGER, synced INTEGER)");
        // No synced column here; addOrUpdateProfile writes through replace with id fixed to 1,
        // keeping a single row.
        db.execSQL("CREATE TABLE profile (id INTEGER PRIMARY KEY, username TEXT, calories REAL,"
                + " calc_goal INTEGER, mode INTEGER, weight REAL, picture TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 so far
    }

    // Foods

    public void updateFood(Food food) {
        // Keyed by local id: a Food never stored has id 0, the update matches nothing, and it is
        // inserted as a new row with a new id.
        upsert("food", "id", String.valueOf(food.getId()), food.toJSON(), food.isSynchronized());
    }

    public void addOrUpdateFood(Food food) {
        // Keyed by item_id, so a food that arrives again from the server overwrites its earlier
        // row instead of adding one.
        upsert("food", "item_id", food.getRemoteId(), food.toJSON(), food.isSynchronized());
    }

    public Food getFoodByRemoteId(String remoteId) {
        List<JSONObject> rows = rows("SELECT * FROM food WHERE item_id=?", remoteId);
        return rows.isEmpty() ? null : Food.fromJSON(rows.get(0));
    }

    // Diary

    public List<DiaryEntry> getDirtyDiaries() {
        List<DiaryEntry> entries = new ArrayList<>();
        for (JSONObject row : rows("SELECT * FROM diary WHERE synced=0")) {
            DiaryEntry entry = DiaryEntry.fromJSON(row);
            // rows() leaves NULL columns out, so has is false when item_id is NULL. If no food row
            // has that item_id, mFood stays null and the entry is sent without a food.
            if (row.has("item_id")) {
                entry.mFood = getFoodByRemoteId(row.optString("item_id"));
            }
            entries.add(entry);
        }
        return entries;
    }

    /** Adds or updates the entries by their guid. */
    public void updateDiaryEntries(List<DiaryEntry> entries) {
        for (DiaryEntry entry : entries) {
            JSONObject json = entry.toJSON();
            // The synced value comes from the entry, so a local edit (false) marks the row for the
            // next sync, while saveSyncedEntries passes true.
            upsert("diary", "guid", json.optString("guid"), json, entry.isSynchronized());
        }
    }

    /** Saves entries of a sync response as synchronized, with the foods food entries carry. */
    public void saveSyncedEntries(JSONArray array) throws JSONException {
        List<DiaryEntry> entries = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // The food is stored before its entry, and both are marked synchronized so neither is
            // sent back at the next sync.
            if (json.has("food")) {
                Food food = Food.fromJSON(json.getJSONObject("food"));
                food.setIsSynchronized(true);
                addOrUpdateFood(food);
            }
            DiaryEntry entry = DiaryEntry.fromJSON(json);
            entry.setIsSynchronized(true);
            entries.add(entry);
        }
        // Entries are written only after the loop; a JSONException midway leaves the foods already
        // saved but none of the entries.
        updateDiaryEntries(entries);
    }

    // Goals

    public List<Goals> getDirtyGoals() {
        List<Goals> goals = new ArrayList<>();
        for (JSONObject row : rows("SELECT * FROM goal WHERE synced=0")) {
            goals.add(Goals.fromJSON(row));
        }
        return goals;
    }

    /** Adds or updates the goals by their type. */
    public void addOrUpdateGoal(List<Goals> goals) {
        for (Goals goal : goals) {
            JSONObject json = goal.toJSON();
            // type is UNIQUE in the goal table, so each type holds at most one goal.
            upsert("goal", "type", json.optString("type"), json, goal.isSynchronized());
        }
    }

    // Meals

    public List<Meal> getDirtyMealEntries() {
        return meals("synced=0");
    }

    /** The meals not deleted, by name. */
    public List<Meal> getAllMeals() {
        // The string goes after WHERE, which lets it carry ORDER BY; deleteMeal fills deleted with
        // a time, and that hides the meal here.
        return meals("deleted IS NULL ORDER BY name");
    }

    public Meal getMeal(long id) {
        List<Meal> meals = meals("id=?", String.valueOf(id));
        return meals.isEmpty() ? null : meals.get(0);
    }

    /** Adds or updates the meals (by guid), not their items. */
    public void updateMealEntries(List<Meal> meals) {
        for (Meal meal : meals) {
            // Each meal is written separately, without a transaction.
            saveMeal(meal);
        }
    }

    /** Adds or updates the meal (by guid) and replaces its items. */
    public void addOrUpdateMeal(Meal meal) {
        SQLiteDatabase db = getWritableDatabase();
        // The transaction keeps the meal row and its item rows together: if an insert throws,
        // endTransaction rolls everything back because setTransactionSuccessful was never reached.
        db.beginTransaction();
        try {
            long id = saveMeal(meal);
            // Old items are removed first, so the meal ends up with exactly getMealItems; an empty
            // list leaves it with none.
            db.delete("meal_item", "meal_id=?", new String[]{String.valueOf(id)});
            for (MealItem item : meal.getMealItems()) {
                ContentValues values = new ContentValues();
                values.put("meal_id", id);
                values.put("item_id", item.mItemId);
                values.put("servings", item.getServings());
                db.insert("meal_item", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Marks the meal deleted, to be sent with the next sync. */
    public boolean deleteMeal(long id) {
        ContentValues values = new ContentValues();
        long now = new Date().getTime();
        values.put("deleted", now);
        values.put("modified", now);
        // The row stays: the deleted time hides it from getAllMeals, and synced=0 lets
        // getDirtyMealEntries send it. The method returns true only when exactly one row had that
        // id.
        values.put("synced", false);
        return getWritableDatabase().update("meal", values, "id=?", new String[]{String.valueOf(id)}) == 1;
    }

    // Profile

    /** The stored profile, or null when there is none. */
    public Profile getProfile() {
        List<JSONObject> rows = rows("SELECT * FROM profile");
        return rows.isEmpty() ? null : Profile.fromJSON(rows.get(0));
    }

    public void addOrUpdateProfile(Profile profile) {
        ContentValues values = values(profile.toJSON());
        // A fixed id makes replace overwrite the single profile row rather than add another.
        values.put("id", 1);
        getWritableDatabase().replace("profile", null, values);
    }

    /** Removes the user's data (at logout): every row, the last sync key and the custom food ids. */
    public void clearUserData() {
        // Tables are emptied one by one without a transaction, and the two prefs are cleared after
        // them.
        SQLiteDatabase db = getWritableDatabase();
        for (String table : new String[]{"food", "diary", "meal", "meal_item", "goal", "profile"}) {
            db.delete(table, null, null);
        }
        Utils.setPref("PREFS_LAST_SYNC_KEY", (String) null);
        Utils.setPref("PREF_CUSTOM_FOOD_IDS", (String) null);
    }

    // Row helpers

    private long saveMeal(Meal meal) {
        ContentValues values = new ContentValues();
        values.put("guid", meal.getRemoteId());
        values.put("name", meal.getName());
        values.put("cals", meal.getCalories());
        values.put("created", time(meal.getDateCreated()));
        values.put("modified", time(meal.getDateModified()));
        values.put("deleted", time(meal.getDateDeleted()));
        // A Boolean is stored as 1 or 0, which meals() compares with 1.
        values.put("synced", meal.isSynchronized());
        // A null date is stored as NULL; a NULL deleted column is what keeps a meal in
        // getAllMeals.
        return upsert("meal", "guid", meal.getRemoteId(), values);
    }

    private List<Meal> meals(String where, String... args) {
        List<Meal> meals = new ArrayList<>();
        // where is pasted into the SQL text; values go in args.
        for (JSONObject row : rows("SELECT * FROM meal WHERE " + where, args)) {
            Meal meal = new Meal(row.optString("guid"), row.optString("name"), row.optInt("cals"),
                    optDate(row, "created"), optDate(row, "modified"), optDate(row, "deleted"),
                    row.optInt("synced") == 1);
            meal.mId = row.optLong("id");
            // This is an inner join, so items whose item_id has no row in food are left out of the
            // meal.
            for (JSONObject item : rows("SELECT food.*, servings FROM meal_item JOIN food"
                    + " ON food.item_id = meal_item.item_id WHERE meal_id=?", String.valueOf(meal.mId))) {
                // The joined row has the food's columns, so Food.fromJSON reads them, "id" being
                // the food's own id.
                meal.mMealItems.add(new MealItem(item.optString("item_id"), Food.fromJSON(item),
                        item.optDouble("servings")));
            }
            meals.add(meal);
        }
        return meals;
    }

    private void upsert(String table, String key, String keyValue, JSONObject json, boolean synced) {
        ContentValues values = values(json);
        // synced is added here because the models' toJSON leaves it out.
        values.put("synced", synced);
        upsert(table, key, keyValue, values);
    }

    /** Updates the row whose key column holds keyValue, or inserts one; returns its id. */
    private long upsert(String table, String key, String keyValue, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {keyValue};
        // Update first: when no row has the key, update returns 0 and the row is inserted; insert
        // returns -1 if it fails.
        if (db.update(table, values, key + "=?", args) == 0) {
            return db.insert(table, null, values);
        }
        // update doesn't give back the id, so it is looked up by the same key; if several rows
        // matched, the first id is returned.
        return DatabaseUtils.longForQuery(db, "SELECT id FROM " + table + " WHERE " + key + "=?", args);
    }

    private static ContentValues values(JSONObject json) {
        ContentValues values = new ContentValues();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Integers and longs go in as INTEGER, other numbers as REAL, and anything else as its
            // string form; Food.toJSON writes full as 1 or 0 so that it lands in the INTEGER
            // branch.
            if (value instanceof Integer || value instanceof Long) {
                values.put(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                values.put(key, ((Number) value).doubleValue());
            } else {
                values.put(key, String.valueOf(value));
            }
        }
        return values;
    }

    private List<JSONObject> rows(String sql, String... args) {
        List<JSONObject> rows = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // NULL and BLOB columns are skipped, so has() on the row tells NULL from a
                    // value, which optDate, optFloat and Food.fromJSON rely on.
                    int type = cursor.getType(i);
                    if (type == Cursor.FIELD_TYPE_INTEGER) {
                        row.put(cursor.getColumnName(i), cursor.getLong(i));
                    } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                        row.put(cursor.getColumnName(i), cursor.getDouble(i));
                    } else if (type == Cursor.FIELD_TYPE_STRING) {
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                rows.add(row);
            }
        } catch (JSONException e) {
            // put throws only for a non-finite double or a null name; the error is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    static Long time(Date date) {
        return date == null ? null : date.getTime();
    }

    static Date optDate(JSONObject json, String key) {
        // A missing key gives null rather than a Date at time 0.
        return json.has(key) ? new Date(json.optLong(key)) : null;
    }

    static Float optFloat(JSONObject json, String key) {
        return json.has(key) ? (float) json.optDouble(key) : null;
    }
}
