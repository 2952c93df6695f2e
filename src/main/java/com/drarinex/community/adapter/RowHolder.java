/*
 * View holder shared by the community adapters. It finds the author, text, info and image views
 * once by id. bind and bindImage set them and show or hide the optional info line and image.
 */
package com.drarinex.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.drarinex.community.helper.CommunityManager;

/** A row of row_post or row_comment (the image is in row_post only), or another view. */
public class RowHolder extends RecyclerView.ViewHolder {

    final TextView mAuthor;
    final TextView mText;
    final TextView mInfo;
    final NetworkImageView mImage;

    /**
     * A view without one of these ids leaves that field null, so bind and bindImage suit only
     * layouts that have the views they use.
     */
    RowHolder(View view) {
        super(view);
        mAuthor = view.findViewById(com.drarinex.community.R.id.row_author);
        mText = view.findViewById(com.drarinex.community.R.id.row_text);
        mInfo = view.findViewById(com.drarinex.community.R.id.row_info);
        mImage = view.findViewById(com.drarinex.community.R.id.row_image);
    }

    RowHolder(ViewGroup parent, int layout) {
        // Inflated without attaching, because the RecyclerView adds the row itself; the parent
        // only supplies the layout params.
        this(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    /** A null info hides the info line. */
    void bind(String author, String text, String info) {
        mAuthor.setText(author);
        mText.setText(text);
        mInfo.setText(info);
        mInfo.setVisibility(info == null ? View.GONE : View.VISIBLE);
    }

    /** A null url hides the image. */
    void bindImage(String url) {
        mImage.setVisibility(url == null ? View.GONE : View.VISIBLE);
        // The URL is set on every bind, even when null, replacing whatever the recycled row held
        // before.
        mImage.setImageUrl(url, CommunityManager.getInstance().getImageLoader());
    }
}
