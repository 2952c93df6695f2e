/*
 * Full-screen image viewer that is started through its static helper and loads the image through
 * the shared community image loader.
 */
package com.drarinex.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.android.volley.toolbox.NetworkImageView;
import com.drarinex.community.helper.CommunityManager;

/** Shows the image of the "image_url" extra full screen. */
public class ShowImageActivity extends BaseActivity {

    private static final String EXTRA_IMAGE_URL = "image_url";

    /**
     * Keeps the extra key private; other code opens the screen only through this method.
     */
    public static void startActivity(Activity activity, String imageUrl) {
        activity.startActivity(new Intent(activity, ShowImageActivity.class).putExtra(EXTRA_IMAGE_URL, imageUrl));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code instead of from a layout and becomes the whole content view.
        NetworkImageView image = new NetworkImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setImageUrl(getIntent().getStringExtra(EXTRA_IMAGE_URL), CommunityManager.getInstance().getImageLoader());
        setContentView(image);
    }
}
