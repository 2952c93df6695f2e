/*
 * Logs a user in. login checks both fields, marks a sign-in as pending, shows progress, listens
 * for ACTION_LOGIN and starts the request through AuthSyncService. The receiver handles one
 * answer: it shows an error, or it opens the profile form on first login and the main screen after
 * that.
 */
package com.drarinex.tracker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.tracker.R;
import com.drarinex.tracker.home.view.MainActivity;
import com.drarinex.tracker.network.AuthSyncService;
import com.drarinex.tracker.utils.DialogUtil;
import com.drarinex.tracker.utils.ErrorMessageUtil;
import com.drarinex.tracker.utils.SnackBarUtil;
import com.drarinex.tracker.utils.Utils;

/** Log in with username and password. */
public class LoginActivity extends DrariNexActionBarActivity {

    private EditText mUsername;
    private EditText mPassword;
    private MaterialDialog mProgress;

    private final BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first means one answer is handled per attempt; the next tap registers
            // again.
            LocalBroadcastManager.getInstance(LoginActivity.this).unregisterReceiver(this);
            mProgress.dismiss();
            String msg = intent.getStringExtra("PARAM_MESSAGE");
            // Only a message equal to "ACTION_LOGIN", in any case, counts as success; any other
            // value, null included, becomes a readable error and the screen stays open.
            if (!"ACTION_LOGIN".equalsIgnoreCase(msg)) {
                SnackBarUtil.showErrorMessageSnackBar(findViewById(R.id.login_activity), LoginActivity.this,
                        ErrorMessageUtil.resolveMessage(msg));
                return;
            }
            Utils.setPref("LOGIN_MODE", "LOGIN_MODE_EMAIL");
            Intent next;
            // The flag defaults to false, so the profile form keeps showing until something sets
            // it.
            if (!Utils.getPref("DID_SHOW_PROFILE_FIRST_TIME", false)) {
                next = new Intent(LoginActivity.this, ShowProfileActivity.class);
                next.putExtra("source", LoginActivity.class.getSimpleName());
            } else {
                next = new Intent(LoginActivity.this, MainActivity.class);
            }
            // Clearing the task keeps back from returning to the login screen.
            next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(next);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        mUsername = (EditText) findViewById(R.id.login_username);
        mPassword = (EditText) findViewById(R.id.login_password);
        mProgress = DialogUtil.createSocialLogInProgress(this);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        boolean valid = isValid(mUsername);
        // The &= operator does not short-circuit, so the password is still checked and marked
        // after the username fails: an empty username with a filled password marks the first field
        // and clears any error on the second.
        valid &= isValid(mPassword);
        if (!valid) {
            return;
        }
        Utils.setPref("PENDING_SIGNIN_FLOW", true);
        mProgress.show();
        // Registered before the request starts, so an early answer is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, new IntentFilter("ACTION_LOGIN"));
        // The username is trimmed, but the password is sent as typed, spaces included.
        AuthSyncService.initiateLogin(mUsername.getText().toString().trim(), mPassword.getText().toString());
    }

    static boolean isValid(EditText editText) {
        // Text made only of whitespace counts as empty.
        if (editText.getText().toString().trim().equals("")) {
            editText.setError(editText.getContext().getString(R.string.auth_error_required));
            return false;
        }
        editText.setError(null);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Covers leaving during an attempt; if the receiver has already removed itself, this call
        // does nothing.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
        super.onDestroy();
    }
}
