/*
 * Gson target for one purchased product: its id, an optional subscription end and the nested
 * Content. The expiration stays a raw string and is never parsed here.
 */
package com.drarinex.lsstore.model;

import com.google.gson.annotations.SerializedName;

/** A product the user bought, as the server lists it. */
public class PurchasedProduct {

    @SerializedName("product_id")
    private String mProductID;
    /** End of a subscription, "yyyy-MM-dd hh:mm:ss" */
    @SerializedName("expiration_date")
    private String mExpirationDate;
    @SerializedName("content")
    private Content mContent;

    public String getProductID() {
        return mProductID;
    }

    public String getExpirationDate() {
        return mExpirationDate;
    }

    public Content getContent() {
        return mContent;
    }
}
