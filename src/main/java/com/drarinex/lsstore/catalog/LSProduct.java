/*
 * Holds one store product as the app shows it: the billing fields from Product plus the server's
 * id, texts, image, flags and the user's access, all filled through setters. Identity rests on
 * only two values, so sets and maps treat products with the same id and SKU as one entry, whatever
 * their other fields hold.
 */
package com.drarinex.lsstore.catalog;

import java.util.Objects;

/**
 * A store product with the server's details and the user's access; saved as JSON in the store prefs.
 * Equal when product id and SKU are equal.
 */
public class LSProduct extends Product {

    private String mProductID;
    private String mTitle;
    private String mDescription;
    private String mImageUrl;
    private boolean mIsGold;
    private boolean mIsActive;
    private boolean mUserHasAccess;
    /** 1 = PDF file, 0 = text */
    private int mMIMEType;
    private String mMIMEExtra;

    public void setProductID(String productID) {
        mProductID = productID;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public boolean isGold() {
        return mIsGold;
    }

    public void setIsGold(boolean isGold) {
        mIsGold = isGold;
    }

    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
    }

    public boolean isUserHasAccess() {
        return mUserHasAccess;
    }

    public void setUserHasAccess(boolean userHasAccess) {
        mUserHasAccess = userHasAccess;
    }

    public void setMIMEType(int mimeType) {
        mMIMEType = mimeType;
    }

    public void setMIMEExtra(String mimeExtra) {
        mMIMEExtra = mimeExtra;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null, and it accepts subclasses of LSProduct.
        if (!(o instanceof LSProduct)) {
            return false;
        }
        LSProduct other = (LSProduct) o;
        // Objects.equals lets null match null, so two products that both have no id and no SKU are
        // equal; title, flags and access are ignored.
        return Objects.equals(mProductID, other.mProductID) && Objects.equals(getSKU(), other.getSKU());
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two values that equals compares, so equal products always share a
        // hash.
        return Objects.hash(mProductID, getSKU());
    }
}
