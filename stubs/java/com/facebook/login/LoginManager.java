/*
 * Stand-in for the Facebook SDK's LoginManager. The login "screen" is the activity result of the
 * request intent: it signs in the account named by the STANDIN_FACEBOOK_ACCOUNT setting (default
 * shared preference) and hands back the token "facebook:" + account. It decides nothing else:
 * the tracker's server accepts or refuses the token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    public static final String SETTING_ACCOUNT = "STANDIN_FACEBOOK_ACCOUNT";
    private static final int REQUEST_CODE = 64206;
    private static final String EXTRA_ACCOUNT = "account";

    private static LoginManager sInstance;

    /** The signed-in session; null after logOut. */
    private AccessToken mAccessToken;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.getStringExtra(EXTRA_ACCOUNT) == null) {
                    callback.onError(new FacebookException("No Facebook account on this device"));
                } else {
                    mAccessToken = new AccessToken("facebook:" + data.getStringExtra(EXTRA_ACCOUNT));
                    callback.onSuccess(new LoginResult(mAccessToken));
                }
            }
        });
    }

    /**
     * The permissions are ignored; the SDK asks for them on its login screen.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN").putExtra(EXTRA_ACCOUNT,
                PreferenceManager.getDefaultSharedPreferences(activity).getString(SETTING_ACCOUNT, null));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Clears only this object's token; the SDK's logOut also clears the current AccessToken and
     * Profile.
     */
    public void logOut() {
        mAccessToken = null;
    }
}
