/*
 * Stand-in for Play billing's product listing (anjlab's SkuDetails), read from the shipped catalogue.
 */
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    public final String productId;
    public final boolean isSubscription;
    public final String currency;
    public final Double priceValue;
    public final String priceText;

    public SkuDetails(JSONObject source) throws JSONException {
        productId = source.getString("productId");
        isSubscription = "subs".equals(source.getString("type"));
        // Catalogue keys; anjlab reads Play's price_currency_code, price_amount_micros and price
        // instead.
        currency = source.getString("currency");
        priceValue = source.getDouble("priceValue");
        priceText = source.getString("priceText");
    }
}
