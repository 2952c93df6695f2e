// TEMPORARY: issue 3 owns this class
package com.drarinex.tracker.database;

public class Profile {

    private String mUsername;

    public Profile() {
    }

    public void setUsername(String username) {
        mUsername = username;
    }
}
