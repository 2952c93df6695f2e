/*
 * Gson target for a purchased product's content block; both values are raw strings, and each is
 * null when missing from the JSON.
 */
package com.drarinex.lsstore.model;

import com.google.gson.annotations.SerializedName;

/** What a purchase unlocks: its type (such as "pdf") and URL. */
public class Content {

    @SerializedName("type")
    private String mType;
    @SerializedName("url")
    private String mUrl;

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }
}
