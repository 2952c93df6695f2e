/*
 * Top-level Gson target of the server's store answer. Each list stays null, not empty, when its
 * key is missing, so callers must check it before iterating.
 */
package com.drarinex.lsstore.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The server's store answer: the products on offer and the user's purchases. */
public class LSProducts {

    @SerializedName("available_products")
    private List<AvailableProduct> mAvailableProducts;
    @SerializedName("purchased_products")
    private List<PurchasedProduct> mPurchasedProducts;

    public List<AvailableProduct> getAvailableProducts() {
        return mAvailableProducts;
    }

    public List<PurchasedProduct> getPurchasedProducts() {
        return mPurchasedProducts;
    }
}
