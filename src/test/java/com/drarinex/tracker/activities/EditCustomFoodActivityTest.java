/*
 * Tests EditCustomFoodActivity on a stored custom food: saving changed values, rejecting bad
 * input, and leaving through home with nothing changed. setUp stores a synchronized food c1 and
 * opens the activity with that food and a page extra. It also makes AsyncTask run inline so
 * database work finishes within each call. stored() rereads the food from the database, so checks
 * see what was actually saved.
 */
package com.drarinex.tracker.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;
import com.drarinex.tracker.R;
import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.database.Food;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditCustomFoodActivityTest {

    private ActivityController<EditCustomFoodActivity> mController;
    private EditCustomFoodActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks under the paused looper would otherwise wait on a background executor;
        // running them inline makes saves synchronous.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The serving size "2 Serving" must appear as just 2 in its field, while the stored unit
        // is kept when saving.
        Food food = Food.fromJSON(new JSONObject("{item_id:'c1',name:'Soup',serving_size:'2 Serving',cals:120,fat:1.5}"));
        // It is marked synchronized so that a save can be seen to clear the flag.
        food.setIsSynchronized(true);
        DatabaseManager.getInstance().addOrUpdateFood(food);
        // The food goes in the extra named by its class's simple name; EXTRA_CURRENT_PAGE must be
        // passed on to the next screen.
        Intent intent = new Intent().putExtra(Food.class.getSimpleName(), stored()).putExtra("EXTRA_CURRENT_PAGE", 4999);
        mController = Robolectric.buildActivity(EditCustomFoodActivity.class, intent).setup();
        mActivity = mController.get();
    }

    private EditText field(int id) {
        return mActivity.findViewById(id);
    }

    private Food stored() {
        return DatabaseManager.getInstance().getFoodByRemoteId("c1");
    }

    private void save() {
        // Simulates the toolbar's create action, which is the save path.
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.action_create_food));
    }

    @Test
    public void savesChangedValuesAsUnsynchronized() {
        boolean[] changed = {false};
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed[0] = true;
            }
        }, new IntentFilter("ACTION_DATA_CHANGED"));
        assertEquals("2", field(R.id.edit_text_serving_size).getText().toString());
        assertEquals("1.5", field(R.id.editTextFat).getText().toString());

        field(R.id.edit_text_calories).setText("150");
        save();
        // Idling delivers the local broadcast, the toast and the finish posted by the save.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(150, (int) stored().getCalories());
        assertEquals("2 Serving", stored().getServingSize());
        // The edited food is now unsynchronized and keeps its serving unit, and
        // ACTION_DATA_CHANGED was broadcast before finishing.
        assertFalse(stored().isSynchronized());
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
        assertTrue(changed[0] && mActivity.isFinishing());
    }

    @Test
    public void rejectsBlankNameAndZeroServing() {
        field(R.id.edit_text_calories).setText("150");
        // A whitespace-only name fails on the name layout; after that, a zero serving size fails
        // on its own field.
        field(R.id.editTextFoodName).setText(" ");
        save();
        assertNotNull(((TextInputLayout) mActivity.findViewById(R.id.name_of_food_layout)).getError());

        field(R.id.editTextFoodName).setText("Soup");
        field(R.id.edit_text_serving_size).setText("0");
        save();
        assertNotNull(field(R.id.edit_text_serving_size).getError());

        // Stopping the activity after invalid saves neither finishes it nor writes: the calories
        // stay at 120.
        mController.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mActivity.isFinishing());
        assertEquals(120, (int) stored().getCalories());
    }

    @Test
    public void homeWithNothingChangedOpensMyMealsAndSavesNothing() {
        // Home with unchanged fields leaves the screen without saving.
        mActivity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        mController.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(TrackFoodActivity.class.getName(), next.getComponent().getClassName());
        // The incoming page value is forwarded unchanged, the food stays synchronized and no toast
        // appears.
        assertEquals(4999, next.getIntExtra("EXTRA_CURRENT_PAGE", 0));
        assertTrue(stored().isSynchronized());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
