/*
 * Parses one entry of the activity reply into its actor and message text.
 */
package com.drarinex.community.model;

import org.json.JSONObject;

/** An event for the signed-in user: someone commented on one of the user's posts. */
public class CommunityActivity {

    private final String mActor;
    private final String mMessage;

    public CommunityActivity(JSONObject json) {
        // optString is used, so absent fields become empty strings and never null.
        mActor = json.optString("actor");
        mMessage = json.optString("message");
    }

    public String getActor() {
        return mActor;
    }

    public String getMessage() {
        return mMessage;
    }
}
