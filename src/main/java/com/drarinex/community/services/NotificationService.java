/*
 * Fetches the signed-in user's community activity and parses it into CommunityActivity objects. It
 * checks for a Firebase user first, then calls the me/activity path through CommunityManager. On
 * success it resets the push badge count before handing over the list.
 */
package com.drarinex.community.services;

import android.content.SharedPreferences;

import com.android.volley.Request;
import com.drarinex.community.helper.CommunityManager;
import com.drarinex.community.helper.FirebasePushBadgeHelper;
import com.drarinex.community.interfaces.OnCompleteListener;
import com.drarinex.community.model.CommunityActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Loads the signed-in user's community activity; a load clears the push badge count. */
public class NotificationService {

    private final FirebaseAuth mAuth;
    private final FirebasePushBadgeHelper mBadgeHelper;

    public NotificationService(FirebaseAuth auth, FirebasePushBadgeHelper badgeHelper, SharedPreferences preferences) {
        mAuth = auth;
        mBadgeHelper = badgeHelper;
    }

    public void fetchActivities(final OnCompleteListener<List<CommunityActivity>> listener) {
        // Without a signed-in Firebase user the call fails at once on the caller's thread, and no
        // request is sent.
        if (mAuth.getCurrentUser() == null) {
            listener.onComplete(null, new IllegalStateException("Not signed in"));
            return;
        }
        CommunityManager.getInstance().send(Request.Method.GET, "me/activity", null, new OnCompleteListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject json, Exception error) {
                // The list is created up front, so on error the listener gets an empty list rather
                // than null.
                List<CommunityActivity> activities = new ArrayList<>();
                if (error == null) {
                    // The badge is cleared only after a successful load, so a failed load leaves
                    // the unseen count in place.
                    mBadgeHelper.resetBadgeCount();
                    JSONArray array = json.optJSONArray("activities");
                    for (int i = 0; i < array.length(); i++) {
                        activities.add(new CommunityActivity(array.optJSONObject(i)));
                    }
                }
                listener.onComplete(activities, error);
            }
        });
    }
}
