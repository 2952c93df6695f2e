/*
 * Base for screens that react to the logout broadcast. The receiver is registered only while the
 * screen is started; on a broadcast it runs LogoutHelper, opens the welcome screen in a fresh task
 * and finishes.
 */
package com.drarinex.tracker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarinex.tracker.helper.LogoutHelper;

/** A screen that logs out and goes back to the welcome screen when a sync finds the session ended. */
public class BaseSyncActivity extends DrariNexActionBarActivity {

    private final BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new LogoutHelper().logout(BaseSyncActivity.this);
            Intent welcome = new Intent(BaseSyncActivity.this, WelcomeActivity.class);
            // Clearing the task drops every screen behind it, so back cannot return to a
            // logged-out screen.
            welcome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(welcome);
            finish();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mLogoutReceiver,
                new IntentFilter("com.drarinex.tracker.ACTION_LOGOUT"));
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop mirrors registering after super.onStart, so a stopped
        // screen ignores the broadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogoutReceiver);
        super.onStop();
    }
}
