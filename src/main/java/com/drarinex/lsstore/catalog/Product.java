/*
 * Plain holder for a billing product's SKU, price figures, currency and type code, filled from the
 * store's listing details through setters.
 */
package com.drarinex.lsstore.catalog;

/**
 * A product as the Play Store lists it: SKU, price and type (0 = one time purchase, 1 = subscription).
 */
public class Product {

    private String mSKU;
    /**
     * The numeric price sits next to mPriceText, its display form; they are set separately and
     * nothing keeps them in step.
     */
    private double mPriceValue;
    private String mPriceText;
    private String mCurrency;
    private int mProductType;

    public String getSKU() {
        return mSKU;
    }

    public void setSKU(String sku) {
        mSKU = sku;
    }

    public double getPriceValue() {
        return mPriceValue;
    }

    public void setPriceValue(double priceValue) {
        mPriceValue = priceValue;
    }

    public String getPriceText() {
        return mPriceText;
    }

    public void setPriceText(String priceText) {
        mPriceText = priceText;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public int getProductType() {
        return mProductType;
    }

    public void setProductType(int productType) {
        mProductType = productType;
    }

    public boolean isSubscription() {
        // Only type 1 counts; 0 and any other value read as not a subscription.
        return mProductType == 1;
    }
}
