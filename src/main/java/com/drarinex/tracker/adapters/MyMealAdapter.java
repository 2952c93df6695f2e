/*
 * Shows the meals given to setData as list rows and forwards each row's edit and delete buttons to
 * MyMealsFragment with the meal's local id. Items are typed as DrariNexDisplayableListItem, but
 * getItemId and getView cast them to Meal, so every item must be a Meal or those calls throw
 * ClassCastException.
 */
package com.drarinex.tracker.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarinex.tracker.R;
import com.drarinex.tracker.database.Meal;
import com.drarinex.tracker.fragments.MyMealsFragment;
import com.drarinex.tracker.interfaces.DrariNexDisplayableListItem;

import java.util.ArrayList;
import java.util.List;

/** Rows of the saved meals, each with edit and delete actions. */
public class MyMealAdapter extends BaseAdapter {

    private final MyMealsFragment mFragment;
    private List<DrariNexDisplayableListItem> mData = new ArrayList<>();

    public MyMealAdapter(MyMealsFragment fragment) {
        mFragment = fragment;
    }

    /** Null shows no rows. */
    public void setData(List<DrariNexDisplayableListItem> data) {
        // The list passed in is kept as it is, not copied, so later changes to it show after the
        // next notifyDataSetChanged.
        mData = data == null ? new ArrayList<DrariNexDisplayableListItem>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((Meal) mData.get(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so both listeners below are set again on every call to point at the
        // meal now in this row rather than the one it showed before.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_meal, parent, false);
        final Meal meal = (Meal) mData.get(position);
        ((TextView) view.findViewById(R.id.meal_name)).setText(
                view.getContext().getString(R.string.sync_meal_row, meal.getName(), meal.getCalories()));
        view.findViewById(R.id.meal_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.doEditMeal(meal.getId());
            }
        });
        view.findViewById(R.id.meal_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.doDeleteMeal(meal.getId());
            }
        });
        return view;
    }
}
