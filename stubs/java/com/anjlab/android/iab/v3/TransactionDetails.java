/*
 * Stand-in for Play billing's purchase result (anjlab's TransactionDetails).
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    public final PurchaseInfo purchaseInfo;

    /**
     * Holds only purchaseInfo; anjlab also fills productId, orderId and purchaseToken.
     */
    public TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
