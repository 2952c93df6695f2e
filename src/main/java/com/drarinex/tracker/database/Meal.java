/*
 * Holds a saved meal with its items, dates and sync flag. DatabaseManager builds meals from rows
 * through the package-private constructor and fills mId and mMealItems directly; fromJSON reads
 * the server form, where dates are text in UTC and deletion is a flag. As a
 * DrariNexDisplayableListItem it can be shown by MyMealAdapter.
 */
package com.drarinex.tracker.database;

import com.drarinex.community.util.DateUtil;
import com.drarinex.tracker.interfaces.DrariNexDisplayableListItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/** A saved meal: a name and the foods (with servings) it logs. */
public class Meal implements DrariNexDisplayableListItem {

    long mId;
    private String mRemoteId;
    private String mName;
    private int mCalories;
    private Date mDateCreated;
    private Date mDateModified;
    private Date mDateDeleted;
    private boolean mIsSynchronized;
    /**
     * Filled by DatabaseManager.meals or fromJSON; getMealItems hands out this same list, so
     * changes to it change the meal.
     */
    List<MealItem> mMealItems = new ArrayList<>();

    /** A new, unsynchronized meal with no items. */
    public Meal(String name) {
        // created and modified get separate Date objects of about the same moment; a null deleted
        // keeps the meal in getAllMeals.
        this(UUID.randomUUID().toString(), name, 0, new Date(), new Date(), null, false);
    }

    Meal(String remoteId, String name, int calories, Date created, Date modified, Date deleted, boolean synced) {
        mRemoteId = remoteId;
        mName = name;
        mCalories = calories;
        mDateCreated = created;
        mDateModified = modified;
        mDateDeleted = deleted;
        mIsSynchronized = synced;
    }

    public long getId() {
        return mId;
    }

    public String getRemoteId() {
        return mRemoteId;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getCalories() {
        return mCalories;
    }

    public Date getDateCreated() {
        return mDateCreated;
    }

    public Date getDateModified() {
        return mDateModified;
    }

    public void setDateModified(Date dateModified) {
        mDateModified = dateModified;
    }

    public Date getDateDeleted() {
        return mDateDeleted;
    }

    public boolean isSynchronized() {
        return mIsSynchronized;
    }

    public void setIsSynchronized(boolean isSynchronized) {
        mIsSynchronized = isSynchronized;
    }

    public List<MealItem> getMealItems() {
        return mMealItems;
    }

    /** From the sync form that SyncService sends (UTC dates, "deleted" 0/1, items of item_id and servings). */
    public static Meal fromJSON(JSONObject o) throws JSONException {
        SimpleDateFormat format = DateUtil.createFullDateFormat();
        // Dates are parsed as UTC whatever the device's time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date modified = format.parse(o.getString("modified"));
            Meal meal = new Meal(o.getString("guid"), o.getString("meal_name"), o.optInt("cals"),
                    format.parse(o.getString("created")), modified,
                    o.optInt("deleted") == 1 ? modified : null, false);
            JSONArray items = o.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Only item_id and servings are known here, so each item's food is null.
                meal.mMealItems.add(new MealItem(item.getString("item_id"), null, item.getDouble("servings")));
            }
            return meal;
        } catch (ParseException e) {
            // A date that fails to parse is rethrown as JSONException, so callers see one
            // exception type; only the message is kept.
            throw new JSONException(e.getMessage());
        }
    }
}
