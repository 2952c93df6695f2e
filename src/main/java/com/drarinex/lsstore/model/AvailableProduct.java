/*
 * Gson target for one entry of the server's available product list. Each field is filled from the
 * JSON key in its annotation, a missing key leaves the field null, and the getters return the raw
 * values unconverted.
 */
package com.drarinex.lsstore.model;

import com.google.gson.annotations.SerializedName;

/** A product the store offers, as the server lists it ("1"/"0" flags are strings). */
public class AvailableProduct {

    @SerializedName("product_id")
    private String mProductId;
    @SerializedName("sku")
    private String mSku;
    @SerializedName("name")
    private String mName;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("image_url")
    private String mImageUrl;
    /**
     * Kept as text, so callers compare it against the strings "1" or "0" instead of testing a
     * boolean.
     */
    @SerializedName("active")
    private String mActive;
    @SerializedName("is_subscription")
    private String mIsSubscription;

    public String getProductId() {
        return mProductId;
    }

    public String getSku() {
        return mSku;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getActive() {
        return mActive;
    }

    public String getIsSubscription() {
        return mIsSubscription;
    }
}
