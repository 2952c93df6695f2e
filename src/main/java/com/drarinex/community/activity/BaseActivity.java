/*
 * Shared base for the community activities, which set up their toolbar through setupToolbar.
 */
package com.drarinex.community.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/** Base of the community screens; their theme has no action bar of its own. */
public class BaseActivity extends AppCompatActivity {

    /** Makes the layout's toolbar the action bar, with the up button. */
    protected void setupToolbar(int toolbarId) {
        // Must run after setContentView so that the toolbar id is found in the layout.
        setSupportActionBar((Toolbar) findViewById(toolbarId));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
