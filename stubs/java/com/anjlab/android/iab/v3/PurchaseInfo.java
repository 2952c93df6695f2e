/*
 * Stand-in for Play billing's purchase data and signature (anjlab's PurchaseInfo).
 */
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public final String responseData;
    public final String signature;

    /**
     * Keeps the raw JSON only; the anjlab class also parses it into a purchaseData field.
     */
    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }
}
