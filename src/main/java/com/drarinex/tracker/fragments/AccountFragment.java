/*
 * Drives an account screen made of a header (profile picture, gold badge, username, calorie goal)
 * and a pager of three community tabs. In onStart the picture comes from one of two sources. If
 * the upload service is running, the locally saved file is decoded and a progress spinner is
 * shown; otherwise the image is fetched through Volley, with a cached bitmap or a default icon as
 * fallback. A new photo is picked from the menu or by tapping the picture, which leads to a
 * permission check, then the ImageChooser, then onImageChosen, which stores the path and opens the
 * crop screen. Upload and sync results arrive as local broadcasts: a successful upload registers
 * the sync receiver and starts a profile fetch, and a completed sync reloads the picture. The host
 * activity learns what happened through result codes, and every receiver is unregistered in
 * onStop.
 */
package com.drarinex.tracker.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.demandmedia.imagechooser.CannotOpenFileException;
import com.demandmedia.imagechooser.ImageChooser;
import com.demandmedia.imagechooser.ImageChosen;
import com.demandmedia.ui.util.TypefaceUtil;
import com.google.android.material.tabs.TabLayout;
import com.drarinex.community.drawable.TextDrawable;
import com.drarinex.community.fragment.CommunityMyPostsFragment;
import com.drarinex.community.fragment.DareFragment;
import com.drarinex.community.fragment.MyActivityFragment;
import com.drarinex.community.fragment.MyRepliesFragment;
import com.drarinex.community.helper.CommunityManager;
import com.drarinex.tracker.R;
import com.drarinex.tracker.activities.ProfileCropActivity;
import com.drarinex.tracker.activities.ShowProfileActivity;
import com.drarinex.tracker.adapters.AccountPagerAdapter;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.database.Profile;
import com.drarinex.tracker.helper.CacheManager;
import com.drarinex.tracker.helper.MetricHelper;
import com.drarinex.tracker.helper.ProfileManager;
import com.drarinex.tracker.network.NetworkHelper;
import com.drarinex.tracker.network.ProfileImageUploadService;
import com.drarinex.tracker.tasks.FetchProfileTask;
import com.drarinex.tracker.utils.DialogUtil;
import com.drarinex.tracker.utils.OSUtil;
import com.drarinex.tracker.utils.SnackBarUtil;
import com.drarinex.tracker.utils.Utils;
import com.drarinex.utils.PermissionManager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import interfaces.ImageChooseListener;

import java.io.FileNotFoundException;

import tracker.commons.FontManager;
import tracker.commons.Logger;

/**
 * Acts as the listener for ProfileFragment callbacks and for the image chooser, so chooser results
 * and profile events come back into this instance.
 */
public class AccountFragment extends BaseFragment implements ProfileFragment.CalorieGoalChangedListener, ProfileFragment.ProfileInteractionListener, ImageChooseListener
{
    /**
     * Passed as the explicit position when the activity tab is added to the pager adapter; the
     * posts and replies tabs are added without a position.
     */
    public static final int ACTIVITY_POSITION = 0;

    /**
     * True from onStart until onStop; it is public, so code holding a reference to this fragment
     * can read whether it is on screen.
     */
    public boolean mIsVisible;

    private static final String TAG = AccountFragment.class.getSimpleName();

    /**
     * Bundle key under which the chooser is serialized, so that a chooser launched before the
     * fragment was recreated can still receive its result.
     */
    private static final String IMAGE_CHOOSER = "IMAGE_CHOOSER";
    /**
     * Source tag handed to ShowProfileActivity and to ProfileFragment arguments, so they can tell
     * they were opened from this screen.
     */
    private static final String SOURCE_ACCOUNT = "SOURCE_ACCOUNT";
    private static final String MY_PROFILE = "MY PROFILE";

    private ImageView mProfileImage;
    private ImageView mGoldBadge;

    /**
     * Spinner over the profile picture; it is visible only while the upload service runs and is
     * stopped by the upload and sync receivers.
     */
    private CircularProgressBar mImageUploadProgress;

    /**
     * Built fresh in openImageChooser, restored in onViewStateRestored, and given the activity
     * results in onActivityResult.
     */
    private ImageChooser mImageChooser;

    /**
     * The Volley listeners and the pending request are kept in fields so that onDetach can drop
     * them and cancel the request.
     */
    private Response.Listener<Bitmap> mImageResponseListener;
    private Response.ErrorListener mImageLoadErrorListener;

    private ImageRequest mImageRequest;

    /**
     * Set once the user has picked a new image; onStop then reports result code 102 to the host
     * activity.
     */
    private boolean mDidImageChange;

    private ViewPager mViewPager;

    /**
     * Set after a successful upload, so that the next sync-completed message reloads the picture
     * instead of setting RESULT_OK on the activity.
     */
    private boolean mDidWeJustUploadNewPhoto;

    private boolean mIsSyncing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and the edit-profile and
        // edit-picture items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        mGoldBadge = view.findViewById(R.id.gold_badge);
        // Hiding the badge with INVISIBLE rather than GONE keeps its space in the header, so the
        // layout is the same for gold and other users.
        if (Utils.isGoldUser())
        {
            mGoldBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            mGoldBadge.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Both helpers read getView(), which exists only after onCreateView. initViews must run
        // first because it sets mProfileImage, which onStart and the image loaders depend on.
        initViews();
        initTabLayoutAndFragments();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        mIsVisible = true;

        // When the COPPA dialog is shown, the rest of the start is skipped. The upload receiver is
        // then not registered and neither the picture nor the calorie goal is loaded for this
        // start.
        if (getActivity() != null && DialogUtil.showCOPPADialogIfRequired(getActivity()))
        {
            return;
        }

        initProgressForImageUpload();

        // While an upload is running, the picture on the server is still the old one, so the local
        // file is shown and the network load is skipped.
        if (!showLocalImageIfAny(mProfileImage))
        {
            loadProfileImage();
        }

        loadCalorieGoal();
    }

    @Override
    public void onStop()
    {
        Logger.d(TAG, "UpdateProfileActivity::onStop");
        // Receivers were registered through LocalBroadcastManager, which keeps one instance per
        // application, so unregistering through the application context reaches the same instance.
        Context context = MyApplication.getContext().getApplicationContext();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(mProfilePhotoUploadReceiver);
        Logger.d(TAG, "UnRegistering  mProfilePhotoUploadReceiver..");

        LocalBroadcastManager.getInstance(context).unregisterReceiver(mProfileSyncErrorReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiverSync);
        Logger.d(TAG, "UnRegistering  mMessageReceiverSync..");

        if (mDidImageChange)
        {
            // 102 tells the host activity that the profile picture was changed during this visit.
            getActivity().setResult(102);
        }

        mIsVisible = false;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The chooser must survive recreation, because the camera or gallery result is delivered
        // to onActivityResult after the fragment may have been rebuilt.
        outState.putSerializable(IMAGE_CHOOSER, mImageChooser);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null)
        {
            mImageChooser = (ImageChooser) savedInstanceState.getSerializable(IMAGE_CHOOSER);

            if (mImageChooser != null)
            {
                // The restored chooser is pointed back at this fragment instance, because the
                // instance that built it may no longer exist.
                mImageChooser.setImageChooserListener(this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results for request codes 11 and 12 reach the chooser, and only while an
        // activity is attached; a cancelled pick is ignored.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 11 || requestCode == 12)
                && getActivity() != null)
        {
            mImageChooser.onResult(data, getActivity(), requestCode);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropping the listeners and cancelling the request stops Volley from delivering a bitmap
        // into a detached fragment; a cancelled Volley request does not call its listeners.
        mImageLoadErrorListener = null;
        mImageResponseListener = null;

        if (mImageRequest != null)
        {
            if (!mImageRequest.isCanceled())
            {
                mImageRequest.cancel();
            }
            mImageRequest = null;
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The other methods check these references for null, so nulling them makes any late
        // callbacks do nothing.
        mProfileImage = null;
        mImageUploadProgress = null;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_account, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }


    /** Menu item click listener */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The two checks are independent ifs, and both fall through to super. Edit picture goes
        // through the same permission path as tapping the picture.
        if (item.getItemId() == R.id.action_edit_profile)
        {
            ShowProfileActivity.startActivity(getActivity(), SOURCE_ACCOUNT);
        }
        
        if (item.getItemId() == R.id.action_edit_picture)
        {
            onEditPhotoClicked();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initTabLayoutAndFragments()
    {
        // Needs a root view and an AppCompatActivity host, because the support action bar is
        // configured at the end.
        View rootView = getView();
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        // Start Toolbar
        Toolbar toolbar = rootView.findViewById(R.id.account_toolbar);
        setupToolbar(toolbar);

        mViewPager = rootView.findViewById(R.id.viewPager);
        setupViewPager(mViewPager);

        final TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        // The pager link is posted to the tab layout's message queue, so it runs on a later pass
        // of the UI loop rather than inside onActivityCreated.
        tabLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                tabLayout.setupWithViewPager(mViewPager);
                // Subclassing ViewPagerOnTabSelectedListener keeps tab taps moving the pager,
                // while also hiding the soft keyboard on every tab switch.
                tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager)
                {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab)
                    {
                        super.onTabSelected(tab);
                        OSUtil.hideKeyboard(activity);
                    }
                });
            }
        });

        // Setup the Action Bar (AKA the toolbar)
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the tab fragments to this fragment's lifecycle instead
        // of the activity's.
        AccountPagerAdapter adapter = new AccountPagerAdapter(getChildFragmentManager());
        adapter.addFrag(createMyPostFragment(), getString(R.string.my_posts));
        adapter.addFrag(createMyRepliesFragment(), getString(R.string.my_replies));
        // The activity tab is inserted at ACTIVITY_POSITION (0), while posts and replies are
        // appended in order.
        adapter.addFrag(ACTIVITY_POSITION, createMyActivityFragment(), getString(R.string.my_activity));
        viewPager.setAdapter(adapter);

        // With three pages and a limit of 2, every page stays within range of any selected page,
        // so none of the tab fragments is destroyed while swiping. For example, from page 0, pages
        // 1 and 2 are both kept.
        viewPager.setOffscreenPageLimit(2);
    }

    private Fragment createProfileFragment()
    {
        // Builds a ProfileFragment whose "source" argument is SOURCE_ACCOUNT.
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source", SOURCE_ACCOUNT);
        profileFragment.setArguments(bundle);
        return profileFragment;
    }

    private Fragment createMyPostFragment() {
        CommunityMyPostsFragment myPostsFragment = new CommunityMyPostsFragment();
        Bundle bundle = new Bundle();
        // All three tab fragments receive the same "myposts" value under
        // DareFragment.PARAM_DARE_ID.
        bundle.putString(DareFragment.PARAM_DARE_ID, "myposts");
        myPostsFragment.setArguments(bundle);
        return myPostsFragment;
    }

    private Fragment createMyRepliesFragment() {
        MyRepliesFragment myRepliesFragment = new MyRepliesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DareFragment.PARAM_DARE_ID, "myposts");
        myRepliesFragment.setArguments(bundle);
        return myRepliesFragment;
    }

    private Fragment createMyActivityFragment()
    {
        MyActivityFragment myActivityFragment = new MyActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DareFragment.PARAM_DARE_ID, "myposts");
        myActivityFragment.setArguments(bundle);
        return myActivityFragment;
    }

    private void initProgressForImageUpload()
    {
        // Check if picture upload service is running in the background, to show progress
        if (Utils.isPictureUploadServiceRunning(MyApplication.getContext().getApplicationContext()))
        {
            // The receiver is registered only while the service runs and is unregistered in
            // onStop. When the service is not running, no upload result is listened for.
            LocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mProfilePhotoUploadReceiver, new IntentFilter("ACTION_PROFILE_IMAGE_UPLOAD"));
            Logger.d(TAG, "Registering mProfilePhotoUploadReceiver ..");

            if(mImageUploadProgress != null)
            {
                mImageUploadProgress.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(mImageUploadProgress != null)
            {
                // When no upload is running, the spinner animation is stopped and the view is
                // removed from the layout.
                mImageUploadProgress.progressiveStop();
                mImageUploadProgress.setVisibility(View.GONE);
            }
        }
    }

    private void showErrorSnackBar(String errorMessage)
    {
        // Returns quietly when detached. Otherwise it expects the root view to contain a
        // coordinator_layout to anchor the snackbar.
        if (getActivity() == null)
        {
            return;
        }
        final View parent = getView().findViewById(R.id.coordinator_layout);
        SnackBarUtil.showErrorMessageSnackBar(getContext(), parent, errorMessage);
    }

    /**
     * Loads the profile image. A cached copy is shown if there is one, then the
     * image is fetched from the network.
     * */
    private void loadProfileImage()
    {
        // Does nothing when the picture view is gone. Otherwise it normalises the URL and shows a
        // cached or default image at once. It then queues a Volley ImageRequest on the app-wide
        // queue, bounded by the profile_large max width and height resources and decoded
        // CENTER_INSIDE. The request goes to the resolveURL form of the address, while the cache
        // key is the normalised URL.
        if (mProfileImage != null)
        {
            // 400dp is converted to pixels for the screen density; at density 2.0 this gives 800,
            // used as both width and height when building the profile URL.
            final int DEFAULT_PROFILE_IMAGE_SIZE = com.demandmedia.ui.util.OSUtil.convertDpToPixelInt(400.0F, MyApplication.getContext());
            String url = Utils.getProfileUrl(DEFAULT_PROFILE_IMAGE_SIZE, DEFAULT_PROFILE_IMAGE_SIZE);
            if (url != null && !url.equalsIgnoreCase("null"))
            {
                if (url.contains("http://"))
                {
                    url = url.replace("http://", "https://");
                }

                if(!url.contains("https://"))
                {
                    url = "https://" + url;
                }
            }
            final String profileUrl = url;
            Logger.d(TAG, " Loading image url .." + profileUrl);
            // With no usable URL the default icon is shown and no request is made.
            if (profileUrl == null || profileUrl.equalsIgnoreCase("null"))
            {
                // Load a default image
                setDefaultProfileImage();
                // All done.
                return;
            }

            // This is our default image displaying and download pipeline

            if (profileUrl.contains("ls_avatar"))
            {
                // URLs containing "ls_avatar" also get the default icon, with no request.
                setDefaultProfileImage();
                return;
            }

            // Try loading from cache
            Bitmap cachedImage = CacheManager.getInstance().getBitmap(profileUrl);
            // A cached bitmap is shown at once, but the network request is still made below to
            // refresh it. The default icon is set only when the view is empty, so an image already
            // decoded from the local file stays in place.
            if (cachedImage != null && mProfileImage != null)
            {
                setProfileImage(cachedImage);
                CacheManager.getInstance().putBitmap(profileUrl, cachedImage);
            }

            // Load the default image
            else if (mProfileImage.getDrawable() == null) {
                // Make sure we don't get called if we already have an image
                setDefaultProfileImage();
            }

            // The listeners hold this load's URL, so each load builds its own.
            mImageLoadErrorListener = null;
            mImageResponseListener = null;

            // Initialize this now
            if (mImageLoadErrorListener == null)
            {
                // On a network error the last cached bitmap for this URL is shown if there is one;
                // otherwise the default icon is shown.
                mImageLoadErrorListener = new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError e)
                    {
                        Logger.e(TAG, "Volley Error " + e.toString());
                        if (CacheManager.getInstance().getBitmap(profileUrl) != null)
                        {
                            if (mProfileImage != null)
                            {
                                mProfileImage.setImageBitmap(CacheManager.getInstance().getBitmap(profileUrl));
                            }
                        }
                        else
                         {
                            if (mProfileImage != null)
                            {
                                setDefaultProfileImage();
                            }
                        }
                    }
                };
            }

            // Initialize this now
            if (mImageResponseListener == null)
            {
                mImageResponseListener = new Response.Listener<Bitmap>()
                {
                    @Override
                    public void onResponse(Bitmap response)
                    {
                        // A successful bitmap is displayed and cached under the normalised URL, so
                        // the next load can show it before the network answers.
                        if (response != null && mProfileImage != null)
                        {
                            setProfileImage(response);
                            CacheManager.getInstance().putBitmap(profileUrl, response);
                        }
                    }
                };
            }

            // Make the request with the listeners we just set up
            mImageRequest =
                    new ImageRequest(Utils.resolveURL(profileUrl), mImageResponseListener, getResources().getInteger(R.integer.profile_large_max_width),
                            getResources().getInteger(R.integer.profile_large_max_height), ImageView.ScaleType.CENTER_INSIDE, null, mImageLoadErrorListener);

            // Queue the request
            ((MyApplication) MyApplication.getContext()).addToRequestQueue(mImageRequest);
        }
    }

    private void setProfileImage(Bitmap image)
    {
        // A null bitmap is ignored. CENTER_CROP fills the view, unlike the CENTER scaling used for
        // the default icon.
        if (image != null)
        {
            mProfileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mProfileImage.setImageBitmap(image);
        }
    }

    private void setDefaultProfileImage()
    {
        // The default picture is a single Material Icons glyph drawn as white text at size 120 on
        // the default_profile_background color. CENTER scaling keeps the glyph unscaled.
        Context context = CommunityManager.getInstance().getContext();
        TextDrawable textDrawable = new TextDrawable(context);
        textDrawable.setTypeface(TypefaceUtil.getTypeface("MaterialIcons-Regular.ttf", context));
        textDrawable.setText(getString(R.string.ico_material_default_profile));
        textDrawable.setTextColor(getResources().getColor(android.R.color.white));
        textDrawable.setTextSize(120.0F);

        mProfileImage.setBackgroundColor(getResources().getColor(R.color.default_profile_background));
        mProfileImage.setScaleType(ImageView.ScaleType.CENTER);
        mProfileImage.setImageDrawable(textDrawable);
    }

    private void loadCalorieGoal()
    {
        // Uses the in-memory profile when there is one. Otherwise it loads the profile from the
        // database asynchronously and logs an error metric if even that yields nothing.
        Profile profile = ProfileManager.getInstance().getProfile();

        if (profile != null)
        {
            setCalorieGoal(profile);
        }
        else
        {
            Logger.w(TAG, "Possible error here . We dont have any profile info here. Loading from Database");

            new FetchProfileTask(new FetchProfileTask.OnLoadCallBackListener()
            {
                @Override
                public void onLoad(Profile profile)
                {
                    // The view may be gone by the time the load finishes.
                    if (getView() == null) return;
                    if (profile != null)
                    {
                        setCalorieGoal(profile);
                    }
                    else
                    {
                        Logger.e(TAG, "Possible error here . We dont have any profile info here. Not even from DB!");
                        MetricHelper.getInstance().logError(TAG, "Could not load Profile information");
                    }
                }
            }).execute();
        }
    }

    private void setCalorieGoal(Profile profile)
    {
        int calorieGoalInt;
        String calorieGoal;
        // The mode is compared with the enum ordinal of GOAL_MODE_CALCULATED. Calculated mode uses
        // the stored calculated goal as is; any other mode rounds getCalories, so a value of
        // 1849.6 becomes 1850.
        if (profile.getMode() == Profile.GoalMode.GOAL_MODE_CALCULATED.ordinal())
        {
            calorieGoalInt = profile.getCalculatedCaloriesGoal();
            calorieGoal = Integer.toString(calorieGoalInt);
            Logger.d(TAG, "loading user data :: Calorie Goal raw = " + calorieGoal);
        }
        else
        {
            calorieGoalInt = Math.round((float) profile.getCalories());
            calorieGoal = Integer.toString(calorieGoalInt);
            Logger.d(TAG, "loading user data :: Calorie Goal raw = " + calorieGoal);
        }
        // The result goes through the same method that ProfileFragment calls, so the label is
        // always built as the prefix string, a space, and the number.
        onCalorieGoalChanged(calorieGoalInt);
    }

    private void initViews()
    {
        View rootView = getView();

        mImageUploadProgress = rootView.findViewById(R.id.imageUploadProgress);
        // The spinner starts hidden; initProgressForImageUpload in onStart shows it if an upload
        // is running.
        mImageUploadProgress.setVisibility(View.GONE);

        TextView userName = rootView.findViewById(R.id.username);

        if (!Utils.isUserLoggedIn())
        {
            // Logged-out users get an invisible username, which keeps its space, and no scrim
            // backgrounds.
            userName.setVisibility(View.INVISIBLE);
        }
        else
        {
            Profile profile = ProfileManager.getInstance().getProfile();

            if (profile != null)
            {
                userName.setText(profile.getUsername());
            }

            View scrimTop = rootView.findViewById(R.id.scrimTop);
            // Both scrims use the same color resource and arguments and differ only in gravity,
            // giving one gradient at the top and one at the bottom.
            scrimTop.setBackgroundDrawable(
                    Utils.makeCubicGradientScrimDrawable(
                            getResources().getInteger(R.integer.scrim_color), 10,
                            Gravity.TOP
                    )
            );

            View scrimBottom = rootView.findViewById(R.id.scrimBottom);
            scrimBottom.setBackgroundDrawable(
                    Utils.makeCubicGradientScrimDrawable(
                            getResources().getInteger(R.integer.scrim_color), 10,
                            Gravity.BOTTOM
                    )
            );


        }

        // Set on clicked listener on profile image
        mProfileImage = (ImageView) rootView.findViewById(R.id.profile_image);

        // Tapping the picture follows the same permission-then-chooser path as the edit-picture
        // menu item.
        mProfileImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onEditPhotoClicked();
            }
        });
    }

    private void openImageChooser()
    {
        // The chooser is set to image quality 60, uses the accent color and medium typeface for
        // its buttons, and is capped at the picture view's current pixel size.
        String imageChooserDirectory = "Drarinex";

        ImageChooser.ImageChooserBuilder imageChooserBuilder = new ImageChooser.ImageChooserBuilder(this, imageChooserDirectory);

        imageChooserBuilder.setImageQuality(60);
        imageChooserBuilder.setButtonTextColor(ContextCompat.getColor(MyApplication.getContext(), R.color.theme_default_accent_dark));
        imageChooserBuilder.setButtonTypeFace(FontManager.getInstance().getMediumTypeFace(getContext().getApplicationContext()));
        imageChooserBuilder.setMaxHeight(mProfileImage.getHeight());
        imageChooserBuilder.setMaxWidth(mProfileImage.getWidth());

        // The new chooser replaces any previous one, and it is this instance that onActivityResult
        // and onSaveInstanceState use afterwards.
        mImageChooser = imageChooserBuilder.build();

        // Launch Image Chooser dialog
        if (getActivity() != null)
        {
            // The dialog is launched only when an activity is attached; otherwise the chooser is
            // built but never shown.
            mImageChooser.chooseImage(getActivity());
        }
    }

    private void saveProfilePath(String imagePath)
    {
        // Stored under the same key that is passed to the crop activity as the path extra.
        Utils.setPref("PROFILE_PICTURE_PATH", imagePath);
    }

    /**
     * If the service running in the background is uploading an image show that!
     *
     * @return true if the upload service is running and its local image is being loaded
     */
    private boolean showLocalImageIfAny(final ImageView profile_image)
    {
        // Returns true as soon as decoding starts, even if the path turns out to be null or the
        // file cannot be decoded. In those cases the view keeps whatever it showed, and no network
        // load is made for this start.
        Context context = MyApplication.getContext().getApplicationContext();

        if (Utils.isPictureUploadServiceRunning(context))
        {
            AsyncTask<Void, Void, Bitmap> asyncTask = new AsyncTask<Void, Void, Bitmap>()
            {
                @Override
                protected Bitmap doInBackground(Void... params)
                {
                    String imagePath = Utils.getProfileImagePath();

                    if (imagePath != null)
                    {
                        // The file is decoded at full size in ARGB_8888 on a background thread;
                        // the result is applied to the view on the main thread in onPostExecute.
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        return BitmapFactory.decodeFile(imagePath, bitmapOptions);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap)
                {
                    if (isCancelled())
                    {
                        return;
                    }
                    if (bitmap != null && profile_image != null)
                    {
                        profile_image.setImageBitmap(bitmap);
                    }
                    super.onPostExecute(bitmap);
                }
            };
            asyncTask.execute();
            return true;
        }
        return false;
    }

    private void toastProfileUpdate()
    {
        // The application context is used, so the toast does not depend on this fragment still
        // being attached.
        Context context = MyApplication.getContext().getApplicationContext();
        String text = getString(R.string.toast_your_profile_updated);
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    private void stopImageUploadProgress()
    {
        // Only stops the animation; unlike initProgressForImageUpload, it leaves the view's
        // visibility unchanged.
        if(mImageUploadProgress != null)
        {
            mImageUploadProgress.progressiveStop();
        }
    }

    public void saveProfileData()
    {
        // Sends the DO_SAVE_PROFILE action over local broadcast; the save happens only in whatever
        // receiver is registered for it, and nothing happens if none is.
        Intent i = new Intent(ProfileFragment.DO_SAVE_PROFILE);
        LocalBroadcastManager.getInstance(MyApplication.getContext().getApplicationContext()).sendBroadcast(i);
    }

    @Override
    public void onCalorieGoalChanged(int newGoal)
    {
        // Requires the view to exist, because it looks up the label directly. The callers in
        // loadCalorieGoal check for this first.
        TextView textView = getView().findViewById(R.id.calorieGoalTextView);
        textView.setText(getString(R.string.calorie_goal_prefix) + " " + newGoal);
    }

    @Override
    public void onEditPhotoClicked()
    {
        // When the permission manager returns false, the chooser is not opened here.
        // onRequestPermissionsResult opens it for request code 110 once permission is granted.
        if (PermissionManager.getInstance().requestPermissionToUploadPhotoIfRequired(getActivity()))
        {
            openImageChooser();
        }
    }

    @Override
    public void onSettingClicked()
    {
        Activity activity = getActivity();

        // Result code 101 tells the host activity that settings were requested, and the host is
        // closed.
        activity.setResult(101);
        activity.finish();
    }

    @Override
    public void onSaveClicked()
    {
        // Saving clears both pending sign-in and sign-up flags, so neither flow is treated as
        // outstanding.
        Utils.setPref("PENDING_SIGNIN_FLOW", Boolean.FALSE);
        Utils.setPref("PENDING_SIGNUP_FLOW", Boolean.FALSE);
    }

    /**
     * This is called after the image has been successfully picked or captured and
     * we would like to do something with this picked or captured photo.
     *
     * @param image The {@link ImageChosen} we get from {@link ImageChooser}
     */
    @Override
    public void onImageChosen(final ImageChosen image)
    {
        // If we cannot find the file, notify user.
        if (image == null)
        {
            // A null image is logged locally and as a metric, and the user sees the generic error
            // snackbar.
            Logger.e(TAG, "ShowProfileActivity::onImageChosen Image is null Something went wrong");
            MetricHelper.getInstance().logError(TAG, "ShowProfileActivity::onImageChosen Image is null Something went wrong");
            showErrorSnackBar(getString(R.string.generic_error));
            return;
        }

        Logger.d(TAG, " Does file exists " + image.getImageFile().exists());
        Logger.d(TAG, " Can Read ? " + image.getImageFile().canRead());

        // The change flag and the saved path are recorded before cropping starts, so onStop
        // reports 102 even if the user leaves the crop screen without finishing.
        mDidImageChange = true;
        saveProfilePath(image.getImageFile().getAbsolutePath());

        if (getActivity() != null)
        {
            Intent intent = new Intent(getActivity(), ProfileCropActivity.class);
            intent.putExtra("PROFILE_PICTURE_PATH", image.getImageFile().getAbsolutePath());
            startActivity(intent);
        }
    }

    /**
     * Invoked when there is an error during image picking or capture
     */
    @Override
    public void onError(final Exception reason)
    {
        // Only file-open failures are reported to the user; other exception types are ignored
        // here.
        if (reason instanceof CannotOpenFileException || reason instanceof FileNotFoundException)
        {
            Logger.d(TAG, getString(R.string.could_not_open_file));
            MetricHelper.getInstance().logError(TAG, getString(R.string.could_not_open_file));
            showErrorSnackBar(getString(R.string.could_not_open_file));
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 110 is handled, and only the first grant result decides success.
        if (requestCode == 110)
        {
            // If we get granted permission
            if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                // On success the chooser opens at once and both denial flags are cleared, so a
                // later denial starts counting again.
                openImageChooser();
                Utils.setPref("PREF_CAMERA_PERMISSION_DENIED", false);
                Utils.setPref("STORAGE_PERMISSION_DENIED", false);
            }
            else
            {
                boolean isCameraPermissionMissing = !PermissionManager.getInstance().hasCameraPermission(getContext());
                boolean isStorageWritePermissionMissing = !PermissionManager.getInstance().hasExternalStorageWritePermission(getContext());
                boolean isStorageReadPermissionMissing = !PermissionManager.getInstance().hasExternalStorageReadPermission(getContext());

                // A permission still counts as missing only when it is missing and the system
                // would show no rationale for it; otherwise it is treated as present and its
                // denial flag is cleared.
                if (isCameraPermissionMissing && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA))
                {
                    isCameraPermissionMissing = true;
                }
                else
                {
                    isCameraPermissionMissing = false;
                    Utils.setPref("PREF_CAMERA_PERMISSION_DENIED", false);
                }

                if (isStorageWritePermissionMissing && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    isStorageWritePermissionMissing = true;
                }
                else
                {
                    isStorageWritePermissionMissing = false;
                    Utils.setPref("STORAGE_PERMISSION_DENIED", false);
                }

                if (isStorageReadPermissionMissing && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    // A missing read permission counts as missing storage permission
                    isStorageWritePermissionMissing = true;
                }
                else
                {
                    isStorageReadPermissionMissing = false;
                    Utils.setPref("STORAGE_PERMISSION_DENIED", false);
                }

                // The message covers camera and storage together, camera only, or storage only;
                // when nothing counts as missing, there is no dialog.
                String dialogMessage = null;

                if (isCameraPermissionMissing && isStorageWritePermissionMissing)
                {
                    dialogMessage = getString(R.string.camera_storage_permissions);
                }
                else if (isCameraPermissionMissing)
                {
                    dialogMessage = getString(R.string.camera_permission);
                }
                else if (isStorageWritePermissionMissing)
                {
                    dialogMessage = getString(R.string.storage_permission);
                }

                if (dialogMessage == null)
                {
                    return;
                }

                // The dialog appears only on a repeated denial. For example, the first camera
                // denial finds the flag false, so it sets the flag and shows nothing; the next
                // denial finds it true and shows the dialog. Storage follows the same pattern with
                // its own flag.
                boolean showDialog = false;

                if (isCameraPermissionMissing)
                {
                    showDialog = Utils.getPref("PREF_CAMERA_PERMISSION_DENIED", false);
                    if (!showDialog)
                    {
                        Utils.setPref("PREF_CAMERA_PERMISSION_DENIED", true);
                    }
                }

                if (isStorageWritePermissionMissing)
                {
                    boolean showDialogForStorage = Utils.getPref("STORAGE_PERMISSION_DENIED", false);

                    if (showDialogForStorage)
                    {
                        showDialog = true;
                    }
                    else
                    {
                        Utils.setPref("STORAGE_PERMISSION_DENIED", true);
                    }
                }

                // Request for permission has been denied for the second time. It can stay denied if 'Never ask again' is checked
                if (showDialog)
                {
                    // The dialog text is the message chosen above for whichever permissions still
                    // count as missing.
                    DialogUtil.createPermissionRequiredDialog(getActivity(), dialogMessage);
                }
            }
        }
    }

    /**
     * Acts only on intents carrying an extra named after the upload service's simple class name.
     * Success registers the one-shot sync receiver and starts a profile fetch; any other result
     * shows an error, reloads the network image and stops the spinner.
     */
    private final BroadcastReceiver mProfilePhotoUploadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            if(intent != null && intent.hasExtra(ProfileImageUploadService.class.getSimpleName()))
            {
                // If the fragment is already detached, the result is dropped; there is no activity
                // to run the UI work on.
                if (getActivity() == null)
                {
                    // State for this activity is no longer valid
                    return;
                }
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String result = intent.getStringExtra(ProfileImageUploadService.class.getSimpleName());
                        if("SUCCESS".equals(result))
                        {
                            Logger.d(TAG, "Registering mMessageReceiverSync ..");
                            mDidWeJustUploadNewPhoto = true;
                            LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiverSync, new IntentFilter("ACTION_MESSAGE"));
                            NetworkHelper.fetchUserProfile();
                        }
                        else
                        {
                            showErrorSnackBar(getString(R.string.upload_failed));
                            loadProfileImage();
                            stopImageUploadProgress();
                        }
                    }
                });
            }
        }
    };

    /**
     * One-shot receiver: it stops the spinner and unregisters itself on the first ACTION_MESSAGE
     * it gets, whatever that message says.
     */
    private final BroadcastReceiver mMessageReceiverSync = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            Logger.d(TAG, "Inside BroadcastReceiver  mMessageReceiverSync..");
            stopImageUploadProgress();
            mIsSyncing = false;

            Logger.d(TAG, "UnRegistering  mMessageReceiverSync..");
            LocalBroadcastManager.getInstance(MyApplication.getContext().getApplicationContext()).unregisterReceiver(mMessageReceiverSync);


            String message = intent.getStringExtra("PARAM_MESSAGE");
            Logger.d("receiver", "Got message: " + message);

            if ("MESSAGE_PROFILE_SYNC_COMPLETED".equals(message))
            {
                // After a fresh upload, a completed sync only reloads the picture and clears the
                // flag; the activity result is left unchanged.
                if (mDidWeJustUploadNewPhoto)
                {
                    mDidWeJustUploadNewPhoto = false;
                    loadProfileImage();
                    return;
                }

                if (getActivity() == null)
                {
                    // State for this activity is no longer valid
                    return;
                }
                // A sync that was not caused by an upload marks the host activity's result as
                // RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
            }
            else if ("MESSAGE_PROFILE_SYNC_ERROR".equals(message) || "MESSAGE_PROFILE_FETCH_ERROR".equals(message))
            {
                if (getActivity() == null)
                {
                    // State for this activity is no longer valid
                    return;
                }
                // Sync or fetch errors mark the activity result as cancelled, log the extra detail
                // as a metric, and show a snackbar.
                getActivity().setResult(Activity.RESULT_CANCELED);

                String messageExtra = intent.getStringExtra("PARAM_MESSAGE_EXTRA");
                Logger.e(TAG, "Profile sync failed " + messageExtra);
                MetricHelper.getInstance().logError(TAG, "Profile sync failed " + messageExtra);

                final View parent = getView().findViewById(R.id.coordinator_layout);
                SnackBarUtil.showErrorMessageSnackBar(parent, getActivity(), getString(R.string.profile_sync_failed));
            }
        }
    };

    /**
     * Unregisters itself on receipt. On a sync or fetch error it marks the activity result as
     * cancelled and offers a retry action.
     */
    private final BroadcastReceiver mProfileSyncErrorReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            LocalBroadcastManager.getInstance(MyApplication.getContext().getApplicationContext()).unregisterReceiver(mProfileSyncErrorReceiver);

            String message = intent.getStringExtra("PARAM_MESSAGE");
            Logger.d("receiver", "Got message: " + message);

            if ("MESSAGE_PROFILE_SYNC_ERROR".equals(message) || "MESSAGE_PROFILE_FETCH_ERROR".equals(message))
            {
                getActivity().setResult(Activity.RESULT_CANCELED);

                final View parent = getView().findViewById(R.id.coordinator_layout);
                SnackBarUtil.showActionSnackBar(parent, getActivity(), getString(R.string.profile_fetch_failed), getString(R.string.error_retry),
                        new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Retry only re-registers this receiver for ACTION_MESSAGE, so it reacts
                        // to the next such broadcast.
                        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mProfileSyncErrorReceiver,
                                new IntentFilter("ACTION_MESSAGE"));
                    }
                });
            }
        }
    };
}
