/*
 * Shows the user's saved meals in a list with a "Create Meal" footer, and forwards add, select and
 * edit actions to the hosting activity through OnMealListener. Meals are loaded by a background
 * LoadAllMealTask when the activity is created and on every resume, and its callback fills the
 * shared adapter only while the fragment is still added and has a view. A delete goes through a
 * confirmation dialog, then DeleteMealTask, then a diary sync on success and a reload while the
 * adapter exists. The adapter, the load task and the listener are fields shared by these callbacks
 * and cleared in onDetach.
 */
package com.drarinex.tracker.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.demandmedia.ui.view.MaterialRippleLayout;
import com.drarinex.tracker.R;
import com.drarinex.tracker.adapters.MyMealAdapter;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.database.Meal;
import com.drarinex.tracker.interfaces.DrariNexDisplayableListItem;
import com.drarinex.tracker.interfaces.OnDrariNexItemListLoadedListener;
import com.drarinex.tracker.network.NetworkHelper;
import com.drarinex.tracker.tasks.DeleteMealTask;
import com.drarinex.tracker.tasks.LoadAllMealTask;
import com.drarinex.tracker.tasks.LoadMealTask;
import com.drarinex.tracker.utils.DialogUtil;
import com.drarinex.tracker.utils.OSUtil;

import java.util.List;

/**
 * This fragment represents the My Meal screen
 */
public class MyMealsFragment extends BaseListFragment {

    //
    // Public Member(s)
    //

    public static MyMealsFragment newInstance() {
        return new MyMealsFragment();
    }

    //
    // Public Method(s)
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A leftover adapter means an earlier load may still be running, so that task is cancelled
        // before the new adapter replaces it.
        if (mAdapter != null) {
            if (mTask != null) {
                mTask.cancel(true);
                mTask = null;
            }

            mAdapter = null;
        }

        mAdapter = new MyMealAdapter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement OnMealListener, otherwise attaching fails with a
            // message naming the activity.
            onMealListener = (OnMealListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMealListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved so loadMyMeals can restore the divider after setting it to zero for an empty list.
        mDefaultDividerHeight = getListView().getDividerHeight();

        // The footer is added as non-selectable with no data, and sits at position
        // mAdapter.getCount(), which onListItemClick relies on.
        getListView().addFooterView(createButton(), null, false);
        getListView().setFooterDividersEnabled(true);

        // allow the list to scroll under the bottom padding
        getListView().setClipToPadding(false);
        getListView().setPadding(0, 0, 0, (int) (OSUtil.convertDpToPixel(60, getContext())));

        // The footer is added before the adapter is set, since ListView on older platform versions
        // only accepts footers added before its adapter.
        setListAdapter(mAdapter);

        loadMyMeals();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // With mAdapter set to null, load and delete callbacks that arrive after detach skip
        // updating the list.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }

        onMealListener = null;
        mAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the list is read again each time the fragment returns to the
        // foreground.
        loadMyMeals();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // After detach the listener is null and clicks are ignored.
        if(onMealListener == null) return;
        // For example, with 3 meals, positions 0 to 2 are meals and position 3 is the footer.
        if (position == mAdapter.getCount()) {
            // check if the user clicked on the 'Create Meal' button exactly, not just the blank filled area
            if (v.findViewById(R.id.create_meal_button) != null) {
                onMealListener.onAddMeals();
            }
        } else {
            // Every non-footer position is expected to hold a Meal.
            onMealListener.onSelectMeal((Meal) mAdapter.getItem(position));
        }
    }

    /**
     * This is an interface for interacting with the fragment
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String id);
    }

    public interface OnMealListener {
        void onAddMeals();

        void onEditMeal(Meal meal);

        void onSelectMeal(Meal data);
    }

    //
    // Non-Public Member(s)
    //

    private OnMealListener onMealListener;
    private MyMealAdapter mAdapter;
    private LoadAllMealTask mTask;
    private int mDefaultDividerHeight;

    //
    // Non-Public Method(s)
    //

    private View createButton() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.create_meal_footer, null, false);

        Button addButton = view.findViewById(R.id.create_meal_button);
        // create ripple
        MaterialRippleLayout.on(addButton)
                .rippleBackground(ContextCompat.getColor(getContext(), R.color.theme_default_accent))
            .rippleColor(ContextCompat.getColor(getContext(), R.color.white))
            .rippleAlpha(0.2f)
            .rippleHover(true)
            .rippleInAdapter(true)
            .create();
        return view;
    }

    /**
     * Loads the meal by id in a background task and passes it to the host for editing; a null
     * result only shows a toast.
     */
    public void doEditMeal(long id) {
        LoadMealTask task = new LoadMealTask(id, new LoadMealTask.OnLoadMealListener() {
            @Override
            public void onLoad(Meal meal) {
                if (meal == null) {
                    Toast.makeText(MyApplication.getContext(), "Could not load meal. Please try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(onMealListener != null){
                    onMealListener.onEditMeal(meal);
                }
            }
        });

        task.execute();
    }

    public void doDeleteMeal(long id) {
        showDeleteDialog(id);
    }

    /**
     * The meal is deleted only when the positive button is pressed; dismissing the dialog does
     * nothing.
     */
    public void showDeleteDialog(final long mealId) {
        DialogUtil.createDeleteConfirmationDialog(getActivity(), new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                deleteEntry(mealId);
            }
        }).show();
    }

    private void deleteEntry(long id) {
        new DeleteMealTask(id, new DatabaseManager.OnDeletedListener() {
            @Override
            public void onDeleted(boolean successful) {
                if (successful) {
                    Toast.makeText(MyApplication.getContext(), "Meal has been deleted", Toast.LENGTH_SHORT).show();
                    syncDiary();
                } else {
                    Toast.makeText(MyApplication.getContext(), "Could not delete the meal. Please try again later", Toast.LENGTH_SHORT).show();
                }

                // The list is reloaded after both success and failure, but only while the fragment
                // still holds its adapter.
                if (mAdapter != null) {
                    loadMyMeals();
                }
            }
        }).execute();
    }

    private void loadMyMeals() {
        // Not starting a load while detached keeps getListView from being called without a view.
        if (!isAdded()) {
            return;
        }

        mTask = new LoadAllMealTask(new OnDrariNexItemListLoadedListener() {
            @Override
            public void onLoaded(List<DrariNexDisplayableListItem> data) {
                // The result can arrive after the view is destroyed or the fragment removed, and
                // getListView needs both.
                if (getView() == null) {
                    return;
                }

                if (!isAdded()) {
                    return;
                }

                if (mAdapter != null) {
                    // A null or empty result sets the divider height to zero, a non-empty one
                    // restores the saved height; the data is passed to the adapter in all three
                    // cases.
                    if (data != null) {
                        if(!data.isEmpty()) {
                            getListView().setDividerHeight(mDefaultDividerHeight);
                        }else{
                            getListView().setDividerHeight(0);
                        }
                    } else {
                        getListView().setDividerHeight(0);
                    }
                    mAdapter.setData(data);
                }
            }
        });
        mTask.execute();
    }

    private void syncDiary() {
        // Called only after a successful delete.
        NetworkHelper.startDiarySync();
    }

}
