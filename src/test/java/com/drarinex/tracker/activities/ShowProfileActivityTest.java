/*
 * Runs the first-time profile screen after a login. With nothing stored, it schedules a fetch job.
 * The test then stores a profile itself and broadcasts the sync-completed message the way a
 * finished fetch would. Once the screen shows that profile, a custom calorie goal is saved, and
 * the test checks the stored profile, the first-time flags, the sync job and the hand-off to the
 * main screen.
 */
package com.drarinex.tracker.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.R;
import com.drarinex.tracker.database.*;
import com.drarinex.tracker.helper.ProfileManager;
import com.drarinex.tracker.home.view.MainActivity;
import com.drarinex.tracker.network.SyncService;
import com.drarinex.tracker.utils.Utils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;


@RunWith(RobolectricTestRunner.class)
public class ShowProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        // This runs before each test, because the test counts pending jobs on the JobScheduler.
        TestSupport.forgetJobEnqueuers();
    }

    @Test
    public void onboardingFetchesThenSaveStoresTheProfileAndOpensMain() {
        // AsyncTasks now run inline on the calling thread, so the work they start is done when the
        // triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Utils.getOAuth().saveAccessToken("token");
        ShowProfileActivity activity = Robolectric.buildActivity(ShowProfileActivity.class,
                new Intent().putExtra("source", "LoginActivity")).setup().get();
        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        assertEquals(1, scheduler.getAllPendingJobs().size()); // nothing stored: the profile fetch
        // Cancelling the fetch job empties the scheduler, so get(0) at the end can only be the job
        // that the save schedules.
        scheduler.cancelAll();
        // the fetch's outcome, as ProfileSyncHelper stores and announces it
        Profile fetched = new Profile();
        fetched.setUsername("ann");
        fetched.setWeight(70);
        DatabaseManager.getInstance().addOrUpdateProfile(fetched);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("ACTION_MESSAGE").putExtra("PARAM_MESSAGE", "MESSAGE_PROFILE_SYNC_COMPLETED"));
        // Idling delivers the local broadcast and lets the screen redraw from the stored profile.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ann", ((TextView) activity.findViewById(R.id.profile_username)).getText().toString());
        // The stored weight of 70 is shown as 154.32 lb, about 2.2046 lb per stored unit, with two
        // decimals.
        assertEquals("Weight: 154.32 lb", ((TextView) activity.findViewById(R.id.profile_weight)).getText().toString());
        activity.findViewById(R.id.profile_custom_goal).performClick();
        ((EditText) activity.findViewById(R.id.profile_calorie_goal)).setText("1800");
        activity.findViewById(R.id.profile_save).performClick();

        Profile saved = DatabaseManager.getInstance().getProfile();
        assertEquals(1800, saved.getCalories(), 0);
        assertEquals(Profile.GoalMode.GOAL_MODE_CUSTOM.ordinal(), saved.getMode());
        // The cached profile still holds the fetched weight of 70, so saving the goal kept the
        // other fields.
        assertEquals(70, ProfileManager.getInstance().getProfile().getWeight(), 0);
        assertTrue(Utils.getPref("DID_SHOW_PROFILE_FIRST_TIME", false));
        assertTrue(Utils.getPref("DID_SHOW_COMPLETE_GOAL_SELECTION", false));
        assertEquals(SyncService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
