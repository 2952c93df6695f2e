/*
 * Lets the user log, create and rename saved meals for the day of the page the activity was opened
 * from. onCreate turns the page extra into mDate and shows MyMealsFragment, which calls back
 * through OnMealListener. Selecting a meal turns each of its items into a new food diary entry on
 * mDate, saves them off the main thread, then finishes. Creating or renaming goes through a name
 * dialog, saves the meal row off the main thread, then puts a new list fragment on screen.
 */
package com.drarinex.tracker.activities;

import android.os.AsyncTask;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.tracker.R;
import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.database.DiaryEntry;
import com.drarinex.tracker.database.Meal;
import com.drarinex.tracker.database.MealItem;
import com.drarinex.tracker.fragments.MyMealsFragment;
import com.drarinex.tracker.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * My Meals: selecting a meal logs its items into the diary of EXTRA_CURRENT_PAGE's day; creating
 * and editing a meal ask for its name.
 */
public class TrackFoodActivity extends BaseSyncActivity implements MyMealsFragment.OnMealListener {

    private Date mDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, Utils.getDateForPage receives -1.
        mDate = Utils.getDateForPage(getIntent().getIntExtra("EXTRA_CURRENT_PAGE", -1));
        // After recreation the fragment manager has already restored the list fragment, so it is
        // not replaced again and keeps its state.
        if (savedInstanceState == null) {
            showMeals();
        }
    }

    private void showMeals() {
        // replace, not add, so a call after a save swaps in a new instance instead of stacking a
        // second list.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, MyMealsFragment.newInstance()).commit();
    }

    @Override
    public void onAddMeals() {
        showNameDialog(null);
    }

    @Override
    public void onEditMeal(Meal meal) {
        showNameDialog(meal);
    }

    @Override
    public void onSelectMeal(final Meal data) {
        // Each entry gets a fresh guid from forFood, so selecting the same meal twice logs its
        // items twice.
        final List<DiaryEntry> entries = new ArrayList<>();
        for (MealItem item : data.getMealItems()) {
            entries.add(DiaryEntry.forFood(item.getFood(), item.getServings(), mDate));
        }
        // finish runs only in onPostExecute, so the activity closes after the diary rows are
        // written.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DatabaseManager.getInstance().updateDiaryEntries(entries);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                finish();
            }
        }.execute();
    }

    /** Creates a meal (meal null) or renames it, then shows the list again. */
    private void showNameDialog(final Meal meal) {
        new MaterialDialog.Builder(this)
                .title(meal == null ? R.string.sync_create_meal : R.string.sync_rename_meal)
                .input(getString(R.string.sync_meal_name), meal == null ? null : meal.getName(), false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // A rename changes the Meal object the fragment handed over, in
                                // place.
                                saveMeal(meal == null ? new Meal(input.toString()) : meal, input.toString());
                            }
                        })
                .positiveText(R.string.sync_save)
                .negativeText(android.R.string.cancel)
                .show();
    }

    private void saveMeal(final Meal meal, String name) {
        meal.setName(name);
        // The new modified time and the cleared sync flag make getDirtyMealEntries return the meal
        // at the next sync.
        meal.setDateModified(new Date());
        meal.setIsSynchronized(false);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // updateMealEntries writes the meal row only, so a new meal starts with no items
                // and a renamed one keeps its meal_item rows.
                DatabaseManager.getInstance().updateMealEntries(Collections.singletonList(meal));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                showMeals();
            }
        }.execute();
    }
}
