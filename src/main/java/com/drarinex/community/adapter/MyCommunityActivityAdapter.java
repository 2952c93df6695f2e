/*
 * Plain adapter that shows the user's community activity entries as comment rows, with no paging
 * or clicks.
 */
package com.drarinex.community.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarinex.community.R;
import com.drarinex.community.model.CommunityActivity;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's community activity. */
public class MyCommunityActivityAdapter extends RecyclerView.Adapter<RowHolder> {

    private final List<CommunityActivity> mActivities = new ArrayList<>();

    public void setData(List<CommunityActivity> activities) {
        mActivities.clear();
        // Replaces the whole list at once; the rows never grow by appending.
        mActivities.addAll(activities);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mActivities.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // row_comment has no image, so only bind is used.
        return new RowHolder(parent, R.layout.row_comment);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        CommunityActivity activity = mActivities.get(position);
        // A null info hides the info line.
        holder.bind(activity.getActor(), activity.getMessage(), null);
    }
}
