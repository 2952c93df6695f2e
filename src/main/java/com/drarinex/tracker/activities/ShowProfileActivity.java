/*
 * Shows the profile fragment full screen and passes on the name of the screen that started it.
 */
package com.drarinex.tracker.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drarinex.tracker.fragments.ProfileFragment;

/** Hosts the profile form; the "source" extra names the screen that opened it. */
public class ShowProfileActivity extends DrariNexActionBarActivity {

    /**
     * Unlike the task-clearing starts after login and registration, this one keeps the caller in
     * the back stack.
     */
    public static void startActivity(Activity activity, String source) {
        Intent intent = new Intent(activity, ShowProfileActivity.class);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on a fresh start; after recreation the fragment manager restores the fragment
        // with its arguments.
        if (savedInstanceState == null) {
            ProfileFragment fragment = new ProfileFragment();
            Bundle args = new Bundle();
            // If the source extra is missing, null goes into the arguments.
            args.putString("source", getIntent().getStringExtra("source"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
