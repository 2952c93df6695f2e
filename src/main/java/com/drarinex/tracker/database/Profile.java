/*
 * Mutable user profile with six fields, written to and read from org.json by toJSON and fromJSON.
 * Both use the same keys, so a round trip copies every field, which is how ProfileFragment makes
 * its editable copy. Keys missing on read fall back to defaults: null username and picture, and
 * zero calories, goal, mode and weight.
 */
package com.drarinex.tracker.database;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's profile: the one row of the profile table (its JSON names as columns). */
public class Profile {

    /**
     * Stored by ordinal in mMode, so reordering these constants changes the meaning of saved
     * values; ordinal 0, which a missing "mode" key also reads as, is GOAL_MODE_CALCULATED.
     */
    public enum GoalMode {
        GOAL_MODE_CALCULATED,
        GOAL_MODE_CUSTOM
    }

    private String mUsername;
    private double mCalories;
    private int mCalculatedCaloriesGoal;
    /** A {@link GoalMode} ordinal. */
    private int mMode;

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public double getCalories() {
        return mCalories;
    }

    public int getCalculatedCaloriesGoal() {
        return mCalculatedCaloriesGoal;
    }

    public int getMode() {
        return mMode;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("username", mUsername).put("calories", mCalories)
                    .put("calc_goal", mCalculatedCaloriesGoal).put("mode", mMode).put("weight", mWeight)
                    .put("picture", mPictureUrl);
        } catch (JSONException e) {
            // org.json's put rejects non-finite doubles, so a NaN or infinite calories or weight
            // ends here as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public static Profile fromJSON(JSONObject o) {
        Profile profile = new Profile();
        profile.mUsername = o.optString("username", null);
        profile.mCalories = o.optDouble("calories", 0);
        // optInt without a fallback yields 0 for a missing or non-numeric value, as does "mode"
        // below.
        profile.mCalculatedCaloriesGoal = o.optInt("calc_goal");
        profile.mMode = o.optInt("mode");
        profile.mWeight = o.optDouble("weight", 0);
        profile.mPictureUrl = o.optString("picture", null);
        return profile;
    }

    /** In kilograms. */
    private double mWeight;

    public double getWeight() {
        return mWeight;
    }

    public void setWeight(double weight) {
        mWeight = weight;
    }

    public void setCalories(double calories) {
        mCalories = calories;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /** Set by the server when a picture was uploaded; null when there is none. */
    private String mPictureUrl;

    public String getPictureUrl() {
        return mPictureUrl;
    }
}
