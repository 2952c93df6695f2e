/*
 * Connects Play billing to the store server. Look-ups and purchases go through the billing
 * processor, and a finished payment becomes a Receipt handed to LSStoreService. The server's
 * answer comes back as a local broadcast that ends the transaction, and every stage goes out to
 * all registered TransactionListeners. All state lives in the one shared instance. init must run
 * before any other call, because until then the context, queue, user agent and billing processor
 * are null.
 */
package com.drarinex.lsstore.managers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.drarinex.lsstore.catalog.Product;
import com.drarinex.lsstore.interfaces.TransactionListener;
import com.drarinex.lsstore.model.Receipt;
import com.drarinex.lsstore.service.LSStoreService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The store's singleton: request queue and user agent of the store calls, Play Store product
 * look-ups, purchases and the transaction listeners. MyApplication sets it up with init.
 */
public class LSStoreManager implements BillingProcessor.IBillingHandler {

    /** Implemented by the activity that starts purchases for its fragments. */
    public interface InitiatePurchaseListener {
        void onInitiatePurchase(String productId, int quantity);
    }

    private static LSStoreManager sInstance;

    private Context mContext;
    private RequestQueue mRequestQueue;
    private String mUserAgent;
    private BillingProcessor mBillingProcessor;
    /**
     * Copy-on-write, so a listener can add or remove listeners, itself included, from inside a
     * callback while a loop walks the list; each loop sees the list as it stood when the loop
     * began.
     */
    private final List<TransactionListener> mTransactionListeners = new CopyOnWriteArrayList<>();

    /** The server's answer to a receipt ends the transaction. */
    private final BroadcastReceiver mReceiptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null exception extra means the server accepted the receipt, so each listener gets
            // exactly one of completed or error.
            Receipt receipt = intent.getParcelableExtra("PARAM_EXTRA_RECEIPT");
            Exception exception = (Exception) intent.getSerializableExtra("PARAM_STORE_EXCEPTION");
            for (TransactionListener listener : mTransactionListeners) {
                if (exception == null) {
                    listener.onTransactionCompleted(receipt);
                } else {
                    listener.onTransactionError(receipt, exception);
                }
            }
        }
    };

    public static synchronized LSStoreManager getInstance() {
        if (sInstance == null) {
            sInstance = new LSStoreManager();
        }
        return sInstance;
    }

    /** Sets the manager up for the application (again for a new one: the old queue stops). */
    public synchronized void init(Context context) {
        // Stops the queue from an earlier init so its dispatchers do not keep running beside the
        // new one.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        // Keeps the application context, so the long-lived singleton never holds on to an
        // activity.
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mContext);
        // With package name p and release r, the agent reads "LSStore p (Android r)".
        mUserAgent = "LSStore " + mContext.getPackageName() + " (Android " + Build.VERSION.RELEASE + ")";
        mBillingProcessor = new BillingProcessor(mContext, this);
        // Listeners from the previous setup are dropped and must register again after init.
        mTransactionListeners.clear();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(mContext);
        // Unregistering first keeps a repeated init from registering the receiver twice, which
        // would deliver each server answer to the listeners twice.
        broadcasts.unregisterReceiver(mReceiptReceiver);
        broadcasts.registerReceiver(mReceiptReceiver, new IntentFilter("ACTION_STORE_SEND_RECEIPT"));
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public Product getOneTimePurchaseProduct(String sku) {
        // Asks billing about a one-element list and returns its first entry, or null when billing
        // lists nothing for the SKU.
        return first(getOneTimePurchaseProducts(Collections.singletonList(sku)));
    }

    public Product getSubscriptionProduct(String sku) {
        return first(getSubscriptionProducts(Collections.singletonList(sku)));
    }

    public List<Product> getOneTimePurchaseProducts(List<String> skus) {
        // Copies the ids into a new ArrayList, the list type the billing calls take, so the
        // caller's list itself is never passed on.
        return toProducts(mBillingProcessor.getPurchaseListingDetails(new ArrayList<>(skus)));
    }

    public List<Product> getSubscriptionProducts(List<String> skus) {
        return toProducts(mBillingProcessor.getSubscriptionListingDetails(new ArrayList<>(skus)));
    }

    /** Starts the Play Store purchase of the product; the transaction listeners hear the outcome. */
    public void purchase(Activity activity, String productId) {
        // A SKU that billing lists as a subscription goes through subscribe; any other id,
        // including one billing does not know, goes through purchase.
        if (getSubscriptionProduct(productId) != null) {
            mBillingProcessor.subscribe(activity, productId);
        } else {
            mBillingProcessor.purchase(activity, productId);
        }
    }

    public void addTransactionListener(TransactionListener listener) {
        mTransactionListeners.add(listener);
    }

    public void removeTransactionListener(TransactionListener listener) {
        mTransactionListeners.remove(listener);
    }

    /** Paid: the receipt goes to the server and the transaction is pending until it answers. */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The signed purchase data becomes the receipt. It is sent before the listeners hear
        // pending, and the completion or error comes later through mReceiptReceiver.
        Receipt receipt = new Receipt(details.purchaseInfo.responseData, details.purchaseInfo.signature);
        LSStoreService.sendReceipt(mContext, receipt);
        for (TransactionListener listener : mTransactionListeners) {
            listener.onTransactionPending(receipt);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Billing failures never reach the server; listeners get the billing error code and cause
        // as given.
        for (TransactionListener listener : mTransactionListeners) {
            listener.onInAppBillingError(errorCode, error);
        }
    }

    private static Product first(List<Product> products) {
        return products.isEmpty() ? null : products.get(0);
    }

    private static List<Product> toProducts(List<SkuDetails> details) {
        List<Product> products = new ArrayList<>(details.size());
        for (SkuDetails skuDetails : details) {
            Product product = new Product();
            product.setSKU(skuDetails.productId);
            product.setPriceValue(skuDetails.priceValue);
            product.setPriceText(skuDetails.priceText);
            product.setCurrency(skuDetails.currency);
            // Maps the billing flag onto Product's type codes: 1 for a subscription, 0 otherwise.
            product.setProductType(skuDetails.isSubscription ? 1 : 0);
            products.add(product);
        }
        return products;
    }
}
