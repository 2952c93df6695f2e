/*
 * Plain stand-in for Play billing (the shape of anjlab's android-inapp-billing-v3 BillingProcessor):
 * lists the products of the catalogue it ships (assets/billing_catalog.json) and answers every
 * purchase unpaid. Only a test's own call, testHookApproveNextPurchase(), makes the next one pass.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public class BillingProcessor {

    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    /**
     * Declares only two callbacks; the anjlab interface also has onPurchaseHistoryRestored and
     * onBillingInitialized.
     */
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onBillingError(int errorCode, Throwable error);
    }

    private static volatile boolean sApproveNextPurchase;

    private final Context mContext;
    private final IBillingHandler mHandler;
    private final List<SkuDetails> mCatalog = new ArrayList<>();

    /**
     * Takes no license key, unlike the anjlab constructor, and lists products from the asset file
     * instead of asking Play.
     */
    public BillingProcessor(Context context, IBillingHandler handler) {
        mContext = context.getApplicationContext();
        mHandler = handler;
        try (InputStream in = mContext.getAssets().open("billing_catalog.json")) {
            JSONArray items = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < items.length(); i++) {
                mCatalog.add(new SkuDetails(items.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test hook: the next purchase is paid (once). */
    public static void testHookApproveNextPurchase() {
        sApproveNextPurchase = true;
    }

    public List<SkuDetails> getPurchaseListingDetails(ArrayList<String> productIds) {
        return listing(productIds, false);
    }

    public List<SkuDetails> getSubscriptionListingDetails(ArrayList<String> productIds) {
        return listing(productIds, true);
    }

    public boolean purchase(Activity activity, String productId) {
        return answer(productId, false);
    }

    public boolean subscribe(Activity activity, String productId) {
        return answer(productId, true);
    }

    private List<SkuDetails> listing(List<String> productIds, boolean subscriptions) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : mCatalog) {
            if (details.isSubscription == subscriptions && productIds.contains(details.productId)) {
                found.add(details);
            }
        }
        return found;
    }

    /** The Play Store's answer arrives later on the main thread, as from its purchase screen. */
    private boolean answer(final String productId, boolean subscription) {
        final boolean listed = !listing(Collections.singletonList(productId), subscription).isEmpty();
        final boolean paid = listed && sApproveNextPurchase;
        if (paid) {
            sApproveNextPurchase = false;
        }
        // The answer comes by itself on the main looper; the anjlab class reports only once
        // handleActivityResult receives the purchase screen's result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listed) {
                    mHandler.onBillingError(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, null);
                } else if (!paid) {
                    mHandler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED,
                            new IllegalStateException("Purchase not paid: " + productId));
                } else {
                    mHandler.onProductPurchased(productId, new TransactionDetails(purchaseInfo(productId)));
                }
            }
        });
        return true;
    }

    /** Purchase data as Play sends it; the signature is the SHA-256 digest of the data (Base64). */
    private PurchaseInfo purchaseInfo(String productId) {
        try {
            String data = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", mContext.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
            // Play signs purchase data with RSA and the app's key; this signature is only a
            // SHA-256 digest.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return new PurchaseInfo(data, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
