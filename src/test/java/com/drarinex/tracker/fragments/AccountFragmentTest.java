/*
 * Exercises the account screen: its header and tabs, the profile picture upload and the fetch
 * after it, the camera and storage permission prompt, the edit menu, and the gallery-to-crop path.
 * setUp runs AsyncTasks inline, starts the stub server, logs in "ann" and stores her profile;
 * tearDown stops the server. openWhileUploading writes a PNG, starts an upload and opens the
 * screen while the upload is pending. It then runs the upload through upload, which calls the
 * service's onHandleWork by reflection, off the main thread.
 */
package com.drarinex.tracker.fragments;

import static com.drarinex.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.community.drawable.TextDrawable;
import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.R;
import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.activities.AccountActivity;
import com.drarinex.tracker.activities.ProfileCropActivity;
import com.drarinex.tracker.activities.ShowProfileActivity;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.database.*;
import com.drarinex.tracker.home.view.MainActivity;
import com.drarinex.tracker.network.*;
import com.drarinex.tracker.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetJobEnqueuers();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mServer = TestSupport.startServer();
        TestSupport.logIn(mServer, "ann");
        // The calories value of 1799.6 stored here is what the header shows as "Calorie goal:
        // 1800".
        Profile profile = Profile.fromJSON(new JSONObject("{username:'ann',calories:1799.6,mode:1}"));
        DatabaseManager.getInstance().addOrUpdateProfile(profile);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static String text(AccountActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An upload started (as ProfileCropActivity does) of a picture, then the account screen. */
    private AccountActivity openWhileUploading() throws Exception {
        // The file sits in the app's files dir and its path is stored under PROFILE_PICTURE_PATH,
        // which the screen uses to show the local picture during the upload.
        File file = new File(MyApplication.getContext().getFilesDir(), "picture.png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        Utils.setPref("PROFILE_PICTURE_PATH", file.getPath());
        ProfileImageUploadService.startUpload(MyApplication.getContext(), file.getPath());
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress view is visible because the upload has been started but its work has not
        // run yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageUploadProgress).getVisibility());
        upload(file.getPath());
        return activity;
    }

    /** Runs the upload service's work, as its pending job would. */
    private static void upload(String path) throws Exception {
        ProfileImageUploadService service = Robolectric.setupService(ProfileImageUploadService.class);
        // onHandleWork is reached by reflection with setAccessible(true). Its intent carries the
        // path under the same key the pref uses.
        Method work = ProfileImageUploadService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        TestSupport.runOffMain(() -> work.invoke(service, new Intent().putExtra("PROFILE_PICTURE_PATH", path)));
    }

    @Test
    public void toolbarActionOpensTheAccountWithGoldUsernameGoalAndTabs() {
        // A gold product the user has access to, written into the store's shared preferences, is
        // what makes the gold badge visible below.
        com.drarinex.lsstore.utils.Utils.getSharedPreferences(MyApplication.getContext()).edit()
                .putString("PREF_KEY_LS_PRODUCTS", "[{mIsGold:true,mUserHasAccess:true}]").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_account);
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.gold_badge).getVisibility());
        assertEquals("ann", text(activity, R.id.username));
        assertEquals("Calorie goal: 1800", text(activity, R.id.calorieGoalTextView));
        // The stored profile has no picture URL, so the image is a TextDrawable rather than a
        // bitmap.
        assertTrue(((ImageView) activity.findViewById(R.id.profile_image)).getDrawable() instanceof TextDrawable);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        // The first tab is found through ACTIVITY_POSITION; the other two are found by fixed
        // index.
        assertEquals("Activity", tabs.getTabAt(AccountFragment.ACTIVITY_POSITION).getText());
        assertEquals("My Posts", tabs.getTabAt(1).getText());
        assertEquals("My Replies", tabs.getTabAt(2).getText());
    }

    @Test
    public void uploadSuccessFetchesTheProfileAndShowsThePictureFromTheServer() throws Exception {
        AccountActivity activity = openWhileUploading();
        ImageView image = activity.findViewById(R.id.profile_image);
        assertTrue(image.getDrawable() instanceof BitmapDrawable); // the local file
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());

        // The fetch runs off the main thread and the image updates later, so the test waits for
        // CENTER_CROP. That scale type marks the server's picture replacing the local FIT_CENTER
        // one.
        TestSupport.runOffMain(() -> new ProfileSyncHelper().handleActionRequestGetProfile(activity));
        waitFor(() -> image.getScaleType() == ImageView.ScaleType.CENTER_CROP);
        assertEquals("https://www.tracker.example/service/profile/image/ann",
                DatabaseManager.getInstance().getProfile().getPictureUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.imageUploadProgress).getVisibility());
    }

    @Test
    public void failedUploadShowsTheUploadError() throws Exception {
        // The server is stopped before the upload's work runs, so the upload fails. The screen
        // then shows upload_failed and hides the progress view.
        mServer.stop();
        AccountActivity activity = openWhileUploading();
        assertEquals(activity.getString(R.string.upload_failed), text(activity, com.google.android.material.R.id.snackbar_text));
        assertEquals(View.GONE, activity.findViewById(R.id.imageUploadProgress).getVisibility());
    }

    @Test
    public void secondDenialOfThePermissionsShowsTheDialog() {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        activity.findViewById(R.id.profile_image).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(110, request.requestCode);
        // There is one DENIED entry per requested permission, so the array matches whatever list
        // the screen asked for.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        activity.onRequestPermissionsResult(110, request.requestedPermissions, denied);
        // The first denial shows no dialog; only the repeated denial brings up the one with the
        // camera_storage_permissions text.
        assertNull(ShadowDialog.getLatestDialog());
        activity.onRequestPermissionsResult(110, request.requestedPermissions, denied);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.camera_storage_permissions), dialog.getContentView().getText().toString());
    }

    @Test
    public void editProfileItemOpensTheProfileFromTheAccount() {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_edit_profile);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SOURCE_ACCOUNT", next.getStringExtra("source"));
    }

    @Test
    public void galleryPictureIsCroppedAndUploaded() throws Exception {
        File picked = new File(MyApplication.getContext().getFilesDir(), "picked.png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picked);
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // With the three permissions already granted, the click opens the choice dialog instead of
        // a permission request. Its negative button leads to the gallery.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.profile_image).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery answers with a file Uri pointing to the 60x40 PNG written above.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileCropActivity.class.getName(), crop.getComponent().getClassName());
        String path = crop.getStringExtra("PROFILE_PICTURE_PATH");
        // The crop screen gets the same path that Utils reports as the profile image path.
        assertEquals(path, Utils.getProfileImagePath());
        ProfileCropActivity cropActivity = Robolectric.buildActivity(ProfileCropActivity.class, crop).setup().get();
        cropActivity.findViewById(R.id.crop_done).performClick();
        assertTrue(cropActivity.isFinishing());
        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        // Pressing done finishes the crop screen and leaves the upload job as the scheduler's
        // first pending job.
        assertEquals(ProfileImageUploadService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        upload(path); // the job's work, so no upload stays running for the next test
    }

    @Test
    public void profileFetchFailureAfterUploadShowsSyncFailedAndCancels() throws Exception {
        AccountActivity activity = openWhileUploading();
        mServer.stop();
        // An activity's result defaults to RESULT_CANCELED. Setting RESULT_OK first is what lets
        // the last assert prove that the failed fetch set the result back.
        activity.setResult(Activity.RESULT_OK); // as an earlier completed sync leaves it
        TestSupport.runOffMain(() -> new ProfileSyncHelper().handleActionRequestGetProfile(activity));
        assertEquals(activity.getString(R.string.profile_sync_failed), text(activity, com.google.android.material.R.id.snackbar_text));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
