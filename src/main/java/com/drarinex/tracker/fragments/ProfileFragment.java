/*
 * Edits the user's profile in a form whose values live in mProfile, a private copy. onCreateView
 * binds the views, shows an empty profile, then calls loadProfile(true). That reads the stored
 * profile on a FetchProfileTask and, only when none is stored, registers mFetchReceiver and starts
 * a server fetch whose completion reloads once with fetching disabled. Saving, from the button or
 * a DO_SAVE_PROFILE broadcast heard between onStart and onStop, writes the copy to the database,
 * starts a sync, marks the onboarding prefs done and tells the host. It then goes to MainActivity
 * or just finishes.
 */
package com.drarinex.tracker.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarinex.tracker.R;
import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.database.Profile;
import com.drarinex.tracker.home.view.MainActivity;
import com.drarinex.tracker.model.Weight;
import com.drarinex.tracker.network.NetworkHelper;
import com.drarinex.tracker.shared_preference.UserPreferences;
import com.drarinex.tracker.tasks.FetchProfileTask;
import com.drarinex.tracker.utils.SnackBarUtil;
import com.drarinex.tracker.utils.Utils;

/**
 * The profile form: username, weight and calorie goal (calculated or custom). Saving stores and
 * uploads the profile, ends the onboarding and goes on to the main screen, or back to the account
 * screen when that opened it ("source" argument).
 */
public class ProfileFragment extends Fragment implements SetWeightDialogFragment.WeightChangedListener {

    /** Local broadcast that makes the shown form save. */
    public static final String DO_SAVE_PROFILE = "DO_SAVE_PROFILE";
    /**
     * saveProfile compares this with the "source" argument; on a match the activity only finishes.
     * Because saveProfile reads getArguments(), the fragment needs an arguments bundle.
     */
    private static final String SOURCE_ACCOUNT = "SOURCE_ACCOUNT";

    /**
     * Implemented by the parent fragment or, failing that, the activity; it gets the saved goal as
     * an int.
     */
    public interface CalorieGoalChangedListener {
        void onCalorieGoalChanged(int newGoal);
    }

    /**
     * Only onSaveClicked is called from this class, after the profile is stored.
     */
    public interface ProfileInteractionListener {
        void onEditPhotoClicked();

        void onSettingClicked();

        void onSaveClicked();
    }

    /**
     * Starts empty so the first showProfile in onCreateView has values: null username, weight 0
     * and goal 0.
     */
    private Profile mProfile = new Profile();
    private TextView mUsername;
    private TextView mWeight;
    private CheckBox mCustomGoal;
    private EditText mCalorieGoal;

    /**
     * Registered in onStart and removed in onStop, so a save broadcast sent while the fragment is
     * stopped is not heard.
     */
    private final BroadcastReceiver mSaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            saveProfile();
        }
    };

    /** Hears the end of the profile fetch started when nothing was stored. */
    private final BroadcastReceiver mFetchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removing itself first means one fetch result is handled once; onStop also removes it
            // in case the result never came.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            // The reload passes false, so a store that is still empty after the fetch shows an
            // error-free blank form instead of fetching again in a loop.
            if ("MESSAGE_PROFILE_SYNC_COMPLETED".equals(intent.getStringExtra("PARAM_MESSAGE"))) {
                loadProfile(false);
            } else {
                SnackBarUtil.showErrorMessageSnackBar(getView(), getActivity(), getString(R.string.profile_fetch_failed));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        mUsername = view.findViewById(R.id.profile_username);
        mWeight = view.findViewById(R.id.profile_weight);
        mCustomGoal = view.findViewById(R.id.profile_custom_goal);
        mCalorieGoal = view.findViewById(R.id.profile_calorie_goal);
        // The dialog opens with the current kilograms and reports back through updateWeight,
        // because this fragment is its WeightChangedListener.
        mWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetWeightDialogFragment.newInstance(new Weight(mProfile.getWeight()))
                        .show(getChildFragmentManager(), SetWeightDialogFragment.TAG);
            }
        });
        // Toggling rewrites the goal field from mProfile, so text typed in custom mode and not yet
        // saved is replaced by the stored calories when the box is toggled off and on again.
        mCustomGoal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean custom) {
                showGoal();
            }
        });
        view.findViewById(R.id.profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
        // Fills the views before the asynchronous load so they never show layout placeholders.
        showProfile(mProfile);
        loadProfile(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mSaveReceiver, new IntentFilter(DO_SAVE_PROFILE));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mSaveReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFetchReceiver);
        super.onStop();
    }

    @Override
    public void updateWeight(Weight weight) {
        // Changes only the copy; nothing reaches the database until saveProfile.
        mProfile.setWeight(weight.getKilograms());
        showWeight();
    }

    /** Shows the stored profile, else (once) fetches it from the server. */
    private void loadProfile(final boolean mayFetch) {
        new FetchProfileTask(new FetchProfileTask.OnLoadCallBackListener() {
            @Override
            public void onLoad(Profile profile) {
                // The task can finish after the view is destroyed; without this check the calls
                // below would touch detached views.
                if (getView() == null) {
                    return;
                }
                if (profile != null) {
                    showProfile(profile);
                } else if (mayFetch) {
                    // The receiver is registered before the fetch starts so a quick completion
                    // broadcast on "ACTION_MESSAGE" is not missed.
                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(mFetchReceiver, new IntentFilter("ACTION_MESSAGE"));
                    NetworkHelper.fetchUserProfile();
                }
            }
        }).execute();
    }

    /**
     * Every field, picture URL included, goes through toJSON and fromJSON, so later edits never
     * change the caller's Profile object.
     */
    private void showProfile(Profile profile) {
        // a copy: edits are stored only on save
        mProfile = Profile.fromJSON(profile.toJSON());
        mUsername.setText(profile.getUsername());
        showWeight();
        // setChecked fires the change listener only when the state actually changes, so showGoal
        // is also called explicitly below for the unchanged case.
        mCustomGoal.setChecked(profile.getMode() == Profile.GoalMode.GOAL_MODE_CUSTOM.ordinal());
        showGoal();
    }

    private void showWeight() {
        // The text is Weight's toString of the stored kilograms, followed by the singular
        // abbreviation of the user's preferred weight unit.
        mWeight.setText(getString(R.string.profile_weight, new Weight(mProfile.getWeight()).toString(),
                UserPreferences.getPrefWeightUnits().getUnitsAbbrvSingular()));
    }

    /** The custom goal is edited in the field; the calculated one is only shown there. */
    private void showGoal() {
        boolean custom = mCustomGoal.isChecked();
        // Enabled only in custom mode, so the calculated goal can be read but not typed over.
        mCalorieGoal.setEnabled(custom);
        mCalorieGoal.setText(String.valueOf(goal(custom)));
    }

    private int goal(boolean custom) {
        // In custom mode stored calories are rounded, e.g. 1999.6 gives 2000; otherwise the
        // server's calculated goal is shown unchanged.
        return custom ? Math.round((float) mProfile.getCalories()) : mProfile.getCalculatedCaloriesGoal();
    }

    private void saveProfile() {
        boolean custom = mCustomGoal.isChecked();
        if (custom) {
            // Only custom mode reads the field; in calculated mode the previous calories value is
            // saved as is.
            mProfile.setCalories(Utils.getFloatValueFromText(mCalorieGoal));
        }
        mProfile.setMode((custom ? Profile.GoalMode.GOAL_MODE_CUSTOM : Profile.GoalMode.GOAL_MODE_CALCULATED).ordinal());
        // The profile is stored locally before syncUserProfile is called.
        DatabaseManager.getInstance().addOrUpdateProfile(mProfile);
        NetworkHelper.syncUserProfile();
        // LogoutHelper sets both prefs back to false, so the next login sees this screen again.
        Utils.setPref("DID_SHOW_PROFILE_FIRST_TIME", true);
        Utils.setPref("DID_SHOW_COMPLETE_GOAL_SELECTION", true);

        // A nested fragment reports to its parent fragment; otherwise the activity is the host.
        Object host = getParentFragment() != null ? getParentFragment() : getActivity();
        if (host instanceof CalorieGoalChangedListener) {
            ((CalorieGoalChangedListener) host).onCalorieGoalChanged(goal(custom));
        }
        if (host instanceof ProfileInteractionListener) {
            ((ProfileInteractionListener) host).onSaveClicked();
        }

        Activity activity = getActivity();
        // Outside the account flow, MainActivity starts with NEW_TASK|CLEAR_TASK, which removes
        // the onboarding screens from the back stack.
        if (!SOURCE_ACCOUNT.equals(getArguments().getString("source"))) {
            Intent main = new Intent(activity, MainActivity.class);
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(main);
        }
        // Runs in both cases; from the account screen this returns the user to the previous
        // activity.
        activity.finish();
    }
}
