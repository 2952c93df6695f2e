/*
 * Callback contract that the store manager calls while a purchase moves from billing through the
 * server's receipt check.
 */
package com.drarinex.lsstore.interfaces;

import com.drarinex.lsstore.model.Receipt;

/** Hears how a purchase goes: paid and pending on the server, then completed or failed. */
public interface TransactionListener {

    /**
     * Called after the receipt has been handed to the sending service.
     */
    void onTransactionPending(Receipt receipt);

    void onTransactionCompleted(Receipt receipt);

    void onTransactionError(Receipt receipt, Exception exception);

    /** The Play Store refused or did not take the payment. */
    void onInAppBillingError(int errorCode, Throwable error);
}
