/*
 * Tests the my-meals list on the track food screen, opened on the diary page just before today's.
 * It covers logging a meal, creating and renaming meals from the list, and deleting one after
 * confirmation. setUp stores a 100-cal food "f1" and a synchronized 200-cal "Lunch" made of two
 * servings of it. list lays the ListView out so its rows exist. answer fills a dialog's input when
 * given a name and presses its positive button.
 */
package com.drarinex.tracker.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.R;
import com.drarinex.tracker.activities.TrackFoodActivity;
import com.drarinex.tracker.database.*;
import com.drarinex.tracker.network.SyncService;
import com.drarinex.tracker.utils.Utils;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyMealsFragmentTest {

    private DatabaseManager mDb;
    private TrackFoodActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetJobEnqueuers();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mDb = DatabaseManager.getInstance();
        mDb.addOrUpdateFood(Food.fromJSON(new JSONObject("{item_id:'f1',name:'Toast',serving_size:'1 Serving',cals:100}")));
        Meal meal = Meal.fromJSON(new JSONObject("{guid:'m1',meal_name:'Lunch',cals:200,created:'2024-05-01 12:00:00',"
                + "modified:'2024-05-01 12:00:00',items:[{item_id:'f1',servings:2}]}"));
        // Marking the meal synchronized makes it start clean, so the dirty counts asserted later
        // see only changes the tests make.
        meal.setIsSynchronized(true);
        mDb.addOrUpdateMeal(meal);
        Intent intent = new Intent().putExtra("EXTRA_CURRENT_PAGE", Utils.DIARY_TODAY_PAGE - 1);
        mActivity = Robolectric.buildActivity(TrackFoodActivity.class, intent).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        ListView list = mActivity.findViewById(android.R.id.list);
        list.measure(0, 0);
        // Without a measure and layout, the ListView has no child views and getChildAt(0) would
        // return null.
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private void answer(String name) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (name != null) {
            dialog.getInputEditText().setText(name);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void selectingAMealLogsItsItemsOnThePageDay() throws Exception {
        ListView list = list();
        assertEquals("Lunch (200 cal)", ((TextView) list.getChildAt(0).findViewById(R.id.meal_name)).getText().toString());

        // Clicking the row adds one unsynced diary entry with the meal's 200 cal, dated at the
        // page's date rather than today, and finishes the screen.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();

        List<DiaryEntry> entries = mDb.getDirtyDiaries();
        assertEquals(1, entries.size());
        JSONObject entry = entries.get(0).toJSON();
        assertEquals(200, entry.getInt("cals"));
        assertEquals(Utils.getDateForPage(Utils.DIARY_TODAY_PAGE - 1).getTime(), entry.getLong("date"));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void footerCreatesAndEditRenamesAMeal() {
        list().findViewById(R.id.create_meal_button).performClick();
        answer("Dinner");
        // The new meal comes first in getAllMeals, so row 0 below is "Dinner", and that is the
        // meal renamed.
        assertEquals("Dinner", mDb.getAllMeals().get(0).getName());

        list().getChildAt(0).findViewById(R.id.meal_edit).performClick();
        idle();
        answer("Breakfast");

        List<Meal> meals = mDb.getAllMeals();
        assertEquals("Breakfast", meals.get(0).getName());
        assertEquals("Lunch", meals.get(1).getName());
        // Only the created meal is dirty, because Lunch was synchronized and left untouched.
        assertEquals(1, mDb.getDirtyMealEntries().size());
    }

    @Test
    public void deleteAsksFirstThenDeletesAndSyncs() {
        list().getChildAt(0).findViewById(R.id.meal_delete).performClick();
        idle();
        // The first click only asks for confirmation; the meal stays until the dialog is
        // confirmed.
        assertFalse(mDb.getAllMeals().isEmpty());

        answer(null);

        assertTrue(mDb.getAllMeals().isEmpty());
        // The meal drops out of getAllMeals but remains as a dirty entry with a deletion date, and
        // a sync job is scheduled.
        assertNotNull(mDb.getDirtyMealEntries().get(0).getDateDeleted());
        assertEquals("Meal has been deleted", ShadowToast.getTextOfLatestToast());
        JobScheduler scheduler = mActivity.getSystemService(JobScheduler.class);
        assertEquals(SyncService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void deleteConfirmedJustBeforeLeavingStillReportsAndSyncs() {
        list().getChildAt(0).findViewById(R.id.meal_delete).performClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The fragment is removed right after the confirm click and before idling. The toast and
        // sync job must therefore not depend on the fragment still being attached.
        mActivity.getSupportFragmentManager().beginTransaction()
                .remove(mActivity.getSupportFragmentManager().getFragments().get(0)).commitNow();
        idle();
        assertEquals("Meal has been deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mActivity.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }
}
