// issue 4 adds its members at merge
package com.drarinex.tracker.helper;

import android.content.Context;

import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.utils.Utils;

/** Ends the session: forgets the saved access token and the user's local data. */
public class LogoutHelper {

    public void logout(Context context) {
        Utils.getOAuth().saveAccessToken(null);
        DatabaseManager.getInstance().clearUserData();
    }
}
