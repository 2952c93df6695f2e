/*
 * Signs a user up with username, email and password or, in a social mode, with a username plus the
 * provider token from the intent. signUp checks the visible fields, marks a sign-up as pending,
 * shows progress, listens for ACTION_LOGIN and calls the matching AuthSyncService method. The
 * receiver handles one answer and, on success, always opens the profile form in a fresh task.
 */
package com.drarinex.tracker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.tracker.R;
import com.drarinex.tracker.network.AuthSyncService;
import com.drarinex.tracker.utils.DialogUtil;
import com.drarinex.tracker.utils.ErrorMessageUtil;
import com.drarinex.tracker.utils.SnackBarUtil;
import com.drarinex.tracker.utils.Utils;

/**
 * Sign-up with username, email and password; with REGISTRATION_MODE_SOCIAL 0 (Facebook) or 1
 * (Google) and the provider token only the username and newsletter are asked.
 */
public class RegistrationActivity extends DrariNexActionBarActivity {

    private int mSocialMode;
    private EditText mUsername;
    private EditText mEmail;
    private EditText mPassword;
    private CheckBox mNewsletter;
    private CheckBox mTerms;
    private MaterialDialog mProgress;

    private final BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One answer is handled per attempt; a new tap registers the receiver again.
            LocalBroadcastManager.getInstance(RegistrationActivity.this).unregisterReceiver(this);
            mProgress.dismiss();
            String msg = intent.getStringExtra("PARAM_MESSAGE");
            // Only a message equal to "ACTION_LOGIN", in any case, counts as success; anything
            // else, null included, shows as an error and the form stays open.
            if (!"ACTION_LOGIN".equalsIgnoreCase(msg)) {
                SnackBarUtil.showErrorMessageSnackBar(findViewById(R.id.registration_activity),
                        RegistrationActivity.this, ErrorMessageUtil.resolveMessage(msg));
                return;
            }
            Intent next = new Intent(RegistrationActivity.this, ShowProfileActivity.class);
            // Gives the profile form this screen's simple name as its source.
            next.putExtra("source", RegistrationActivity.class.getSimpleName());
            next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(next);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_activity);
        // The value is -1 when the extra is missing, which selects the plain email sign-up.
        mSocialMode = getIntent().getIntExtra("REGISTRATION_MODE_SOCIAL", -1);
        mUsername = (EditText) findViewById(R.id.registration_username);
        mEmail = (EditText) findViewById(R.id.registration_email);
        mPassword = (EditText) findViewById(R.id.registration_password);
        mNewsletter = (CheckBox) findViewById(R.id.registration_newsletter);
        mTerms = (CheckBox) findViewById(R.id.registration_terms);
        // Any mode of 0 or more hides the email, password and terms fields.
        if (mSocialMode >= 0) {
            mEmail.setVisibility(View.GONE);
            mPassword.setVisibility(View.GONE);
            mTerms.setVisibility(View.GONE);
        }
        mProgress = DialogUtil.createSocialLogInProgress(this);
        findViewById(R.id.registration_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
    }

    private void signUp() {
        // These checks use the same non-short-circuit &= as login. With no social mode, all three
        // fields are checked and marked even after one fails; in a social mode only the username
        // is checked.
        boolean valid = LoginActivity.isValid(mUsername);
        if (mSocialMode < 0) {
            valid &= LoginActivity.isValid(mEmail);
            valid &= LoginActivity.isValid(mPassword);
        }
        if (!valid) {
            return;
        }
        // Set only after validation passes, and before progress and the request.
        Utils.setPref("PENDING_SIGNUP_FLOW", true);
        mProgress.show();
        // Registered before the request starts, so an early answer is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, new IntentFilter("ACTION_LOGIN"));
        String username = mUsername.getText().toString().trim();
        // Modes 0 and 1 send the username, the token extra and the newsletter choice; if the token
        // extra is missing, null reaches the service.
        if (mSocialMode == 0) {
            AuthSyncService.initiateFacebookSignUp(username,
                    getIntent().getStringExtra("PARAM_FACEBOOK_ACCESSTOKEN"), mNewsletter.isChecked());
        } else if (mSocialMode == 1) {
            AuthSyncService.initiateGoogleSignUp(username,
                    getIntent().getStringExtra("PARAM_GOOGLE_ACCESSTOKEN"), mNewsletter.isChecked());
        } else {
            // The plain flow trims the username and email, sends the password as typed and passes
            // both checkbox states.
            AuthSyncService.initiateSignUp(username, mPassword.getText().toString(),
                    mEmail.getText().toString().trim(), mNewsletter.isChecked(), mTerms.isChecked());
        }
    }

    @Override
    protected void onDestroy() {
        // Covers leaving during an attempt; if the receiver has already removed itself, this call
        // does nothing.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
        super.onDestroy();
    }
}
