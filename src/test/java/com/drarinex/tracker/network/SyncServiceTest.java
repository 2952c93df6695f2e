/*
 * Robolectric tests of SyncService that pass action intents straight to onHandleWork, off the main
 * thread, against the stub server. setUp stores the Toast food and one diary entry for it, then
 * registers a receiver that turns every message or logout broadcast into one line of text. The
 * tests check the broadcast lines, the last-sync key in preferences, which local rows are still
 * dirty and which rows the server holds. They cover a round trip for diary, goal and meal rows,
 * logout on an unknown token, failure on a dropped connection, and a profile upload followed by a
 * fetch.
 */
package com.drarinex.tracker.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.*;
import android.database.DatabaseUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.activities.TrackFoodActivity;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.database.*;
import com.drarinex.tracker.utils.Utils;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private StubServer mServer;
    private DatabaseManager mDb;
    private final List<String> mBroadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetJobEnqueuers();
        mServer = TestSupport.startServer();
        mDb = DatabaseManager.getInstance();
        // org.json accepts unquoted keys and single-quoted strings, so these compact literals
        // parse.
        Food food = Food.fromJSON(new JSONObject("{item_id:'f1',name:'Toast',serving_size:'1 Serving',cals:100}"));
        mDb.addOrUpdateFood(food);
        // A diary entry of 2 servings of Toast dated now, which stays dirty until a sync sends it.
        mDb.updateDiaryEntries(Collections.singletonList(DiaryEntry.forFood(food, 2, new Date())));
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One line per broadcast: the action, PARAM_MESSAGE, and PARAM_MESSAGE_EXTRA only
                // when present.
                mBroadcasts.add(intent.getAction() + " " + intent.getStringExtra("PARAM_MESSAGE")
                        + (intent.hasExtra("PARAM_MESSAGE_EXTRA") ? " " + intent.getStringExtra("PARAM_MESSAGE_EXTRA") : ""));
            }
        };
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MyApplication.getContext());
        manager.registerReceiver(receiver, new IntentFilter("ACTION_MESSAGE"));
        // One receiver listens for both actions, so mBroadcasts keeps them in the order they
        // arrive.
        manager.registerReceiver(receiver, new IntentFilter("com.drarinex.tracker.ACTION_LOGOUT"));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void run(String action) throws Exception {
        SyncService service = Robolectric.setupService(SyncService.class);
        // The short action name is appended to the service's action prefix.
        TestSupport.runOffMain(() -> service.onHandleWork(new Intent("com.drarinex.tracker.network.action." + action)));
    }

    private long count(String table) {
        return DatabaseUtils.queryNumEntries(mDb.getReadableDatabase(), table);
    }

    @Test
    public void diarySyncSendsDirtyRowsSavesTheAnswerAndFetchesCustomFoodIds() throws Exception {
        TestSupport.logIn(mServer, "ann");
        mServer.sync.addCustomFood("ann", "c1");
        // Adds one dirty row of each other kind (weight entry, calorie goal and meal), so the sync
        // has to send all three.
        mDb.updateDiaryEntries(Collections.singletonList(DiaryEntry.fromJSON(new JSONObject("{guid:'w1',type:'Weight',value:70}"))));
        mDb.addOrUpdateGoal(Collections.singletonList(Goals.fromJSON(new JSONObject("{type:'calories',value:1800}"))));
        mDb.addOrUpdateMeal(Meal.fromJSON(new JSONObject("{guid:'m1',meal_name:'Lunch',cals:200,created:'2024-05-01 12:00:00',"
                + "modified:'2024-05-01 12:00:00',items:[{item_id:'f1',servings:2}]}")));

        run("DIARY_SYNC");

        assertEquals("[ACTION_MESSAGE MESSAGE_DIARY_SYNC_COMPLETED]", mBroadcasts.toString());
        // The server returns a new sync key each time: "1" after this first sync and "2" after the
        // next.
        assertEquals("1", Utils.getPref("PREFS_LAST_SYNC_KEY", null));
        assertTrue(mDb.getDirtyDiaries().isEmpty() && mDb.getDirtyGoals().isEmpty() && mDb.getDirtyMealEntries().isEmpty());
        assertNotNull(mServer.sync.row("ann", "Weight", "w1"));
        assertNotNull(mServer.sync.row("ann", "Goals", "calories"));
        assertNotNull(mServer.sync.row("ann", "Meals", "m1"));
        JobScheduler scheduler = (JobScheduler) MyApplication.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A successful diary sync enqueues a FetchCustomFoodService job; the test then runs that
        // service by hand to store ann's ids.
        assertEquals(FetchCustomFoodService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        FetchCustomFoodService fetch = Robolectric.setupService(FetchCustomFoodService.class);
        TestSupport.runOffMain(() -> fetch.onHandleWork(new Intent()));
        assertEquals("[\"c1\"]", Utils.getPref("PREF_CUSTOM_FOOD_IDS", null));

        // A fresh device (no rows, no key) gets everything back.
        mDb.clearUserData();
        run("DIARY_SYNC");

        assertEquals("2", Utils.getPref("PREFS_LAST_SYNC_KEY", null));
        // The server returns both diary rows, the Toast entry and the weight entry, along with the
        // one goal.
        assertEquals(2, count("diary"));
        assertEquals(1, count("goal"));
        Meal meal = mDb.getAllMeals().get(0);
        // The restored meal's item resolves to the Toast food f1.
        assertEquals("Toast", meal.getMealItems().get(0).getFood().getName());
        assertTrue(mDb.getDirtyDiaries().isEmpty() && mDb.getDirtyMealEntries().isEmpty());
    }

    @Test
    public void unknownTokenLogsOutAndFailsProfileFetch() throws Exception {
        Utils.getOAuth().saveAccessToken("unknown");
        // An activity in the foreground shows that logout takes the user to the welcome screen.
        TrackFoodActivity activity = Robolectric.buildActivity(TrackFoodActivity.class).setup().get();

        run("DIARY_SYNC");
        run("GET_PROFILE");

        // The logout broadcast carries no message, hence the null, and the failed profile fetch
        // names the Volley AuthFailureError.
        assertEquals("[com.drarinex.tracker.ACTION_LOGOUT null, ACTION_MESSAGE MESSAGE_PROFILE_FETCH_ERROR "
                + "com.android.volley.AuthFailureError]", mBroadcasts.toString());
        assertFalse(Utils.isUserLoggedIn());
        // Logging out also removes the local diary rows.
        assertEquals(0, count("diary"));
        assertEquals("com.drarinex.tracker.activities.WelcomeActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSyncBroadcastsErrorAndLeavesRowsDirty() throws Exception {
        TestSupport.logIn(mServer, "ann");
        // With the server stopped, the sync fails to connect.
        mServer.stop();

        run("DIARY_SYNC");

        assertEquals("[ACTION_MESSAGE MESSAGE_DIARY_SYNC_ERROR No connection]", mBroadcasts.toString());
        // The Toast entry from setUp stays dirty, and no sync key is saved.
        assertEquals(1, mDb.getDirtyDiaries().size());
        assertNull(Utils.getPref("PREFS_LAST_SYNC_KEY", null));
    }

    @Test
    public void profileUploadThenFetchRoundTrips() throws Exception {
        TestSupport.logIn(mServer, "bob");
        mDb.addOrUpdateProfile(Profile.fromJSON(new JSONObject("{username:'bob',calories:1700.5,weight:64}")));

        run("SYNC_PROFILE");
        // The calculated goal comes from the weight and not from the calories field.
        assertEquals(1920, mDb.getProfile().getCalculatedCaloriesGoal());  // 64 kg at 30 kcal each
        mDb.clearUserData();
        // After clearing the local data, the fetch restores both values from the server.
        run("GET_PROFILE");

        assertEquals(1700.5, mDb.getProfile().getCalories(), 0);
        assertEquals(1920, mDb.getProfile().getCalculatedCaloriesGoal());
        assertEquals("[ACTION_MESSAGE MESSAGE_PROFILE_SYNC_COMPLETED, ACTION_MESSAGE MESSAGE_PROFILE_SYNC_COMPLETED]",
                mBroadcasts.toString());
    }
}
