/*
 * Runs the store's background work on a JobIntentService queue: fetching the product catalog and
 * posting purchase receipts to the server. Static entry points enqueue intents, and onHandleWork
 * dispatches them by action. Each worker then blocks on a Volley RequestFuture, which is
 * acceptable because queued work runs on a background thread. A receipt joins a pending set in
 * shared preferences before it is sent, and is removed only after success or a duplicate or
 * bad-request reply, so sendAllPendingReceipts can resend what is left. A fetched catalog is
 * merged with the user's purchases, trimmed to SKUs that LSStoreManager knows, and saved as JSON.
 * Results are reported by local broadcasts whose action matches the request.
 */
package com.drarinex.lsstore.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drarinex.lsoauth.oauth.LSOAuth;
import com.drarinex.lsstore.R;
import com.drarinex.lsstore.catalog.LSProduct;
import com.drarinex.lsstore.catalog.Product;
import com.drarinex.lsstore.exception.BadRequest;
import com.drarinex.lsstore.exception.DuplicateRequest;
import com.drarinex.lsstore.exception.LSStoreException;
import com.drarinex.lsstore.helper.LSStoreMetricHelper;
import com.drarinex.lsstore.managers.LSStoreManager;
import com.drarinex.lsstore.model.AvailableProduct;
import com.drarinex.lsstore.model.Content;
import com.drarinex.lsstore.model.LSProducts;
import com.drarinex.lsstore.model.PurchasedProduct;
import com.drarinex.lsstore.model.Receipt;
import com.drarinex.lsstore.utils.Utils;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/************************************************************************************************************
 * An intent service to fetch all store data from Store endpoints
 ************************************************************************************************************/

public class LSStoreService extends JobIntentService {

    /**
     * Time zone ID used to read expiration strings, which carry no zone of their own.
     */
    public static final String PST = "America/Los_Angeles";
    /**
     * Pattern that subscription expiration strings must match; a string that fails to parse is
     * only logged, so access stays granted.
     */
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * All three entry points enqueue under this one ID; JobIntentService handles queued work one
     * item at a time, so fetches and receipt sends run in order.
     */
    private static final int JOB_ID = LSStoreService.class.getSimpleName().hashCode();
    private static final String TAG = LSStoreService.class.getSimpleName();

    /**
     * Method name:fetch
     * Description : Fetches the store and saves in shared preference
     */
    public static void fetch(Context context) {
        // Only the action matters here: onHandleWork routes it to fetchStore, and the result
        // arrives later as a local broadcast with the same action string.
        Intent intent = new Intent(context, LSStoreService.class);
        intent.setAction("ACTION_STORE_FETCH");
        enqueueWork(context, LSStoreService.class, JOB_ID, intent);
    }

    /**
     * Method name:sendReceipt
     * Description : Stores the given receipt as pending and sends it to server.
     */
    public static void sendReceipt(Context context, Receipt receipt) {
        // The receipt is persisted before the work is enqueued, so it stays pending until a send
        // resolves it. LinkedHashSet keeps insertion order and ignores a receipt that
        // Receipt.equals finds already present.
        LinkedHashSet<Receipt> listOfPendingReceipts = Utils.getPendingReceiptsFromPref(context);
        listOfPendingReceipts.add(receipt);
        Utils.saveReceiptsIntoPref(listOfPendingReceipts, context);

        Intent intent = new Intent(context, LSStoreService.class);
        // The receipt travels as a Parcelable extra, which onHandleWork reads back with
        // getParcelableExtra.
        intent.putExtra("PARAM_EXTRA_RECEIPT", receipt);
        intent.setAction("ACTION_STORE_SEND_RECEIPT");
        enqueueWork(context, LSStoreService.class, JOB_ID, intent);
    }

    /**
     * Method name:sendAllPendingReceipts
     * Description : Sends all pending receipts.
     */
    public static void sendAllPendingReceipts(Context context) {
        // Nothing is removed here; each receipt stays in preferences until its own job gets
        // success, a duplicate reply or a 400 reply.
        LinkedHashSet<Receipt> listOfPendingReceipts = Utils.getPendingReceiptsFromPref(context);
        Log.d(TAG, " List of pending Receipts to be send " + listOfPendingReceipts.size());
        // One job per pending receipt, in insertion order; they share JOB_ID and run one after
        // another.
        for (Receipt receipt : listOfPendingReceipts) {
            Log.d(TAG, "Sending pending receipt  " + receipt.toString());
            Intent intent = new Intent(context, LSStoreService.class);
            intent.putExtra("PARAM_EXTRA_RECEIPT", receipt);
            intent.setAction("ACTION_STORE_SEND_RECEIPT");
            enqueueWork(context, LSStoreService.class, JOB_ID, intent);
        }
    }

    /**
     * Method name:onHandleWork
     * Description :An intent entry point.
     *
     * @param intent An intent
     */
    @Override
    protected void onHandleWork(Intent intent) {

        // Intents without an action are ignored; the two action strings match those set by the
        // static helpers.
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals("ACTION_STORE_FETCH")) {
            fetchStore();
        }
        if (action.equals("ACTION_STORE_SEND_RECEIPT")) {
            // A send intent that lacks the receipt extra does nothing and sends no broadcast.
            if (intent.hasExtra("PARAM_EXTRA_RECEIPT")) {
                final Receipt receipt = intent.getParcelableExtra("PARAM_EXTRA_RECEIPT");
                sendReceipt(receipt);
            }
        }
    }

    /**
     * Method name: sendReceipt
     * Description: Creates a Volley request to send a receipt to server and waits for its result.
     *
     * @param receipt
     */
    private void sendReceipt(final Receipt receipt) {
        // The future serves as both the success and the error listener. get() below blocks this
        // worker until Volley delivers the body or an error wrapped in ExecutionException.
        RequestFuture<String> futureRequest = RequestFuture.newFuture();
        StringRequest sendReceiptRequest = new StringRequest(Request.Method.POST, Utils.resolveURL("https://www.store.example/service/android/receipt/"), futureRequest, futureRequest) {
            // Volley calls getHeaders when it performs the request, so the token lookup runs then
            // and not while the request is built. On an interrupt, execution or JSON error, the
            // stack trace is printed and null is returned in place of the header map.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                try {
                    return createOAuthHeader();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            // Builds a bearer Authorization header from a token that a new LSOAuth obtains from
            // the token endpoint on each call, plus the User-Agent held by LSStoreManager.
            Map<String, String> createOAuthHeader() throws InterruptedException, ExecutionException, JSONException {
                Map<String, String> toBeReturnedHeaders = new HashMap<>();
                String token;
                LSOAuth lsOAuth = new LSOAuth(Utils.resolveURL("https://www.store.example/service/OAuth2/Token/"), getApplicationContext());
                token = lsOAuth.getAccessToken();
                toBeReturnedHeaders.put("Authorization", "Bearer " + token);
                toBeReturnedHeaders.put("User-Agent", LSStoreManager.getInstance().getUserAgent());
                return toBeReturnedHeaders;
            }

            // Volley form-encodes these pairs as the POST body: the receipt's raw response under
            // receipt and its signature under signature.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("receipt", receipt.getResponse());
                params.put("signature", receipt.getSignature());
                return params;
            }
        };

        // Caching is off, so a stored reply is never reused for a receipt POST.
        sendReceiptRequest.setShouldCache(false);
        RequestQueue requestQueue = LSStoreManager.getInstance().getRequestQueue();
        // Without a queue the method returns early: the receipt stays pending and no broadcast is
        // sent.
        if (requestQueue == null) {
            return;
        }
        // 30 second timeout with zero retries, so a slow POST fails as a TimeoutError instead of
        // being repeated automatically.
        sendReceiptRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(sendReceiptRequest);

        try {
            Log.d(TAG, "sending receipt.. " + receipt.toString());
            // get() is called without its own timeout, so the wait ends only when the request
            // itself succeeds or fails.
            String response = futureRequest.get();

            Log.d(TAG, "sendReceipt got response  " + response.toString());

            // On success the receipt leaves the pending set first, then the success broadcast (no
            // exception) goes out, then a catalog refresh is queued so purchased products gain
            // access.
            removePendingReceipt(receipt);

            notifyReceiptTransactionCompleted(receipt, null);

            Log.d(TAG, "Initiating a store fetch  ");
            // fetch enqueues a new job instead of calling fetchStore directly, so the refresh runs
            // after this job returns.
            fetch(getApplicationContext());

        } catch (ExecutionException e) {
            Log.e(TAG, "error = " + e.getMessage());
            // Volley errors arrive as the cause of the ExecutionException. Auth, timeout and
            // connection failures keep the receipt pending, so a later sendAllPendingReceipts
            // retries it.
            Throwable cause = e.getCause();
            if (cause instanceof AuthFailureError) {
                Log.e(TAG, "error = wrong credentials");
                notifyReceiptTransactionCompleted(receipt, new LSStoreException(e.getMessage()));
            } else if (cause instanceof TimeoutError) {
                Log.e(TAG, "error = TimeoutError");
                notifyReceiptTransactionCompleted(receipt, new LSStoreException(e.getMessage()));
            } else if (cause instanceof NoConnectionError) {
                Log.e(TAG, "error = NoConnectionError");
                notifyReceiptTransactionCompleted(receipt, new LSStoreException(e.getMessage()));
            } else if (cause instanceof VolleyError) {
                VolleyError volleyError = (VolleyError) cause;
                // Only a server reply with a body can be classified as a duplicate or a bad
                // request; anything else keeps the receipt pending.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    String response = new String(volleyError.networkResponse.data);
                    LSStoreMetricHelper.getInstance().logError(TAG, response);
                    Log.d(TAG, "Response = " + response);
                    // The body is matched, lowercased, against a lowercased string resource by
                    // substring search, so the resource text must stay in step with the server's
                    // wording.
                    String duplicate_receipt_error_string = getResources().getString(R.string.duplicate_receipt_error_string).toLowerCase(Locale.US);
                    if (response.toLowerCase(Locale.US).contains(duplicate_receipt_error_string)) {
                        // The duplicate check runs before the status check. A 400 whose body
                        // contains the duplicate text is therefore reported as DuplicateRequest,
                        // and the receipt is removed from pending either way.
                        removePendingReceipt(receipt);
                        notifyReceiptTransactionCompleted(receipt, new DuplicateRequest(response));
                    } else if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        removePendingReceipt(receipt);
                        notifyReceiptTransactionCompleted(receipt, new BadRequest(response));
                    } else {
                        notifyReceiptTransactionCompleted(receipt, new LSStoreException(e.getMessage()));
                    }
                } else {
                    notifyReceiptTransactionCompleted(receipt, new LSStoreException(e.getMessage()));
                }
            } else {
                notifyReceiptTransactionCompleted(receipt, new LSStoreException(e.getMessage()));
            }
        } catch (InterruptedException e) {
            // Interruption, and any other exception such as one thrown while logging the response,
            // is reported as LSStoreException and leaves the receipt pending.
            Log.e(TAG, "error = " + e.getMessage());
            e.printStackTrace();
            notifyReceiptTransactionCompleted(receipt, new LSStoreException(e.getMessage()));
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
            e.printStackTrace();
            notifyReceiptTransactionCompleted(receipt, new LSStoreException(e.getMessage()));
        }
    }

    /**
     * Method name: removePendingReceipt
     * Description: Removes a receipt from pending
     *
     * @param receipt receipt object
     */
    private void removePendingReceipt(Receipt receipt) {
        // Reloads the set from preferences instead of keeping it in memory, so removal works on
        // the latest saved state. It writes back only when Receipt.equals finds the receipt
        // present.
        LinkedHashSet<Receipt> listOfPendingReceipts = Utils.getPendingReceiptsFromPref(getApplicationContext());
        if (listOfPendingReceipts != null && !listOfPendingReceipts.isEmpty() && listOfPendingReceipts.contains(receipt)) {
            listOfPendingReceipts.remove(receipt);
            Utils.saveReceiptsIntoPref(listOfPendingReceipts, getApplicationContext());
        }
    }

    /**
     * Method name: fetchStore
     * Description: Sends a Volley request to fetch all store details and waits for the response synchronously.
     */
    private void fetchStore() {

        Log.d(TAG, "Inside  fetchStore.. ");

        // Same blocking-future pattern as sendReceipt, but a GET, added through
        // LSStoreManager.addToRequestQueue and without a custom retry policy.
        RequestFuture<String> futureRequest = RequestFuture.newFuture();
        StringRequest storeRequest = new StringRequest(Request.Method.GET, Utils.resolveURL("https://www.store.example/service/android/products/"), futureRequest, futureRequest) {
            // Header failures are handled as in sendReceipt: the stack trace is printed and null
            // is returned.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                try {
                    return createOAuthHeader();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            Map<String, String> createOAuthHeader() throws InterruptedException, ExecutionException, JSONException {
                Map<String, String> toBeReturnedHeaders = new HashMap<>();
                String token;
                LSOAuth lsOAuth = new LSOAuth(Utils.resolveURL("https://www.store.example/service/OAuth2/Token/"), getApplicationContext());
                token = lsOAuth.getAccessToken();
                toBeReturnedHeaders.put("Authorization", "Bearer " + token);
                toBeReturnedHeaders.put("User-Agent", LSStoreManager.getInstance().getUserAgent());
                return toBeReturnedHeaders;
            }
        };

        storeRequest.setShouldCache(false);
        LSStoreManager.getInstance().addToRequestQueue(storeRequest);

        try {
            // Blocking here is fine because JobIntentService calls onHandleWork on a worker
            // thread, not the main thread.
            String response = futureRequest.get();

            Log.d(TAG, "syncStore Got response  " + response.toString());

            // updateAndSaveResponse sends the success broadcast itself, so this method broadcasts
            // only failures.
            LSProducts lsProducts = parseResponse(response);
            updateAndSaveResponse(lsProducts);
            Log.d(TAG, "lsProducts  " + lsProducts.toString());

        } catch (ExecutionException e) {
            // Each branch passes the ExecutionException along; notifyFetchCompleted then puts its
            // cause, the Volley error, into the intent, so receivers can tell timeout, auth and
            // connection failures apart by type.
            Log.e(TAG, "error = " + e.getMessage());
            Throwable cause = e.getCause();
            if (cause instanceof AuthFailureError) {
                Log.e(TAG, "error = wrong credentials");
                notifyFetchCompleted(e);
            } else if (cause instanceof TimeoutError) {
                Log.e(TAG, "error = TimeoutError");
                notifyFetchCompleted(e);
            } else if (cause instanceof NoConnectionError) {
                Log.e(TAG, "error = NoConnectionError");
                notifyFetchCompleted(e);
            } else {
                notifyFetchCompleted(e);
            }
        } catch (InterruptedException e) {
            // Interruption and parse errors also end in a failure broadcast, carrying the
            // exception itself when it has no cause.
            e.printStackTrace();
            notifyFetchCompleted(e);
        } catch (Exception e) {
            e.printStackTrace();
            notifyFetchCompleted(e);
        }
    }

    /**
     * Method name: updateAndSaveResponse
     * Description: After store details are fetched, it updates the access permissions of the product according to the user purchase.
     */
    private void updateAndSaveResponse(LSProducts lsProducts) {
        try {

            // Each available product becomes an LSProduct, and its purchase is found by product
            // ID, ignoring case, through findPurchasedProduct.
            List<AvailableProduct> availableProducts = lsProducts.getAvailableProducts();
            List<PurchasedProduct> purchasedProducts = lsProducts.getPurchasedProducts();
            List<LSProduct> newList = new ArrayList<LSProduct>(availableProducts.size());
            for (AvailableProduct product : availableProducts) {
                LSProduct newProduct = convertIntoLSProduct(product);
                PurchasedProduct purchasedProduct = findPurchasedProduct(product.getProductId(), purchasedProducts);
                if (purchasedProduct != null) {
                    // A matching purchase grants access at first; only a subscription (type 1) can
                    // lose it again below.
                    newProduct.setUserHasAccess(true);
                    // 1 = subscription: access ends at the expiration date
                    if (newProduct.getProductType() == 1) {
                        try {
                            // Worked case: an expiration at midnight Los Angeles standard time is
                            // the instant 08:00 UTC, and from any later moment access is turned
                            // off.
                            String expirationDate = purchasedProduct.getExpirationDate();
                            Calendar instance = Calendar.getInstance();
                            instance.setTimeZone(TimeZone.getTimeZone(PST));
                            SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS, Locale.US);
                            sdf.setTimeZone(TimeZone.getTimeZone(PST));

                            // A null or malformed string throws here; the catch below only logs
                            // it, so access stays granted.
                            Date expiration = sdf.parse(expirationDate);

                            Calendar currentDate = Calendar.getInstance(Locale.US);
                            currentDate.setTimeZone(TimeZone.getTimeZone(PST));

                            // Date.after compares absolute instants, so the zone set on
                            // currentDate does not change the result; an exact tie keeps access.
                            if (currentDate.getTime().after(expiration)) {
                                newProduct.setUserHasAccess(false);

                            }
                        } catch (Exception e) {
                            LSStoreMetricHelper.getInstance().logError(e);
                        }
                    }
                    // The MIME type comes only from a purchase, so unpurchased products keep the
                    // LSProduct defaults unless the guide step sets them.
                    setMIMEType(newProduct, purchasedProduct);
                }

                newList.add(newProduct);

            }

            // The guide's access is derived from gold products before products unknown to
            // LSStoreManager are removed, so an unlisted gold product can still unlock the guide.
            // Both steps finish before the save, and the success broadcast follows the save.
            updateUserAccessToHealthyEatingGuide(newList);
            removeItemsNotInPlayStore(newList);
            saveResponseInSharedPref(newList);
            notifyFetchCompleted(null);

        } catch (Exception e) {
            // Any failure during conversion or saving, such as a missing product list in the JSON,
            // becomes a failure broadcast instead of escaping the job.
            notifyFetchCompleted(e);
        }
    }

    /**
     * Method name: removeItemsNotInPlayStore
     * Description: Its possible backend might send items which are not there in play store.
     * We will remove those items in here;
     *
     * @param newList
     */
    private void removeItemsNotInPlayStore(List<LSProduct> newList) {
        // SKUs are split by subscription flag because LSStoreManager looks up one-time and
        // subscription products through separate calls.
        List<String> nonSubscriptionProducts = new ArrayList<String>(newList.size());
        List<String> subscriptionProducts = new ArrayList<String>(newList.size());
        for (Product product : newList) {
            if (product.isSubscription()) {
                subscriptionProducts.add(product.getSKU());
            } else {
                nonSubscriptionProducts.add(product.getSKU());
            }
        }

        List<Product> playStoreProducts = new ArrayList<Product>(newList.size());

        // Results of both lookups are combined into one list of known products.
        playStoreProducts.addAll(LSStoreManager.getInstance().getOneTimePurchaseProducts(nonSubscriptionProducts));
        playStoreProducts.addAll(LSStoreManager.getInstance().getSubscriptionProducts(subscriptionProducts));

        List<LSProduct> listOfItemsNotInPlayStore = new ArrayList<>(newList.size() / 2);

        // Each stored SKU is lowercased, but the known SKUs are compared by exact equals, so a
        // case difference on the LSStoreManager side counts as missing. With n products and m
        // known ones this takes n times m comparisons.
        for (LSProduct lsProduct : newList) {
            boolean found = false;
            for (Product playStoreProduct : playStoreProducts) {
                if (playStoreProduct.getSKU().equals(lsProduct.getSKU())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                listOfItemsNotInPlayStore.add(lsProduct);
                Log.w(TAG, "Removed invalid product_id " + lsProduct.getSKU());
            }
        }

        if (!newList.isEmpty()) {
            // removeAll relies on LSProduct equality and edits the caller's list in place; that
            // same list is what gets saved.
            newList.removeAll(listOfItemsNotInPlayStore);
        }
    }

    /**
     * Thin wrapper that supplies the application context to saveLSProducts.
     */
    private void saveResponseInSharedPref(List<LSProduct> newList) {
        saveLSProducts(getApplicationContext(), newList);
    }

    /**
     * Method name: updateUserAccessToHealthyEatingGuide
     * Description: Sets the healthy eating guide up as a PDF product. If the user has access to any gold product, he also gets access to the healthy eating guide without purchasing it explicitly.
     *
     * @param newList
     */
    private void updateUserAccessToHealthyEatingGuide(List<LSProduct> newList) {
        LSProduct healthyEatingGuide = null;
        for (LSProduct lsProduct : newList) {
            // The guide is found by comparing its resource SKU, ignoring case, with each
            // lowercased SKU; only the first match is used.
            if (getString(R.string.product_healthy_eating_guide).equalsIgnoreCase(lsProduct.getSKU())) {
                healthyEatingGuide = lsProduct;
                break;
            }
        }

        if (healthyEatingGuide == null) {
            return;
        } else {
            // Whether or not it was bought, the guide becomes a PDF (type 1) with a fixed download
            // URL, replacing whatever setMIMEType gave it.
            healthyEatingGuide.setMIMEType(1);
            healthyEatingGuide.setMIMEExtra("https://www.store.example/media/downloads/Clean_Eating_Guide_Mobile.pdf");
            // A direct purchase already gives access, so the gold check is skipped.
            if (healthyEatingGuide.isUserHasAccess()) {
                return;
            }
        }

        boolean goldAccess = false;
        // One gold product with access is enough, including a gold subscription that passed the
        // expiration check; gold means the SKU contained gold in any case.
        for (LSProduct lsProduct : newList) {
            if (lsProduct.isGold() && lsProduct.isUserHasAccess()) {
                goldAccess = true;
                break;
            }
        }

        if (goldAccess && healthyEatingGuide != null) {
            healthyEatingGuide.setUserHasAccess(goldAccess);

        }
    }

    /**
     * Method name: updateDefaultImageUrl
     * Description: If backend does not provide image url, we can update with local one
     *
     * @param sampleImageUrl
     * @param lsProduct
     */
    private void updateDefaultImageUrl(String sampleImageUrl, LSProduct lsProduct) {
        // The fallback image is used only when the backend URL is null, empty or whitespace; a
        // non-blank backend URL always wins.
        String imageUrl = lsProduct.getImageUrl();
        if (imageUrl == null || imageUrl.trim().equals("")) {
            lsProduct.setImageUrl(sampleImageUrl);
        }
    }

    /**
     * Method name: convertIntoLSProduct
     * Description: Creates an LSProduct object with available product
     *
     * @param product available product
     * @return newly generated LSProduct
     */
    private LSProduct convertIntoLSProduct(AvailableProduct product) {
        // The backend image URL is copied first so updateDefaultImageUrl can tell whether one was
        // supplied.
        LSProduct lsProduct = new LSProduct();
        lsProduct.setImageUrl(product.getImageUrl());

        String sku = product.getSku();
        // Any SKU that contains gold, in any letter case, is flagged gold and gets the gold
        // fallback image.
        if (sku.toLowerCase(Locale.US).contains("gold")) {
            lsProduct.setIsGold(true);
            updateDefaultImageUrl("https://www.store.example/ls_images/dare/dare/goldmember.jpg", lsProduct);
        }

        // The guide gets its own fallback image when the backend gives none.
        if (getString(R.string.product_healthy_eating_guide).equalsIgnoreCase(sku)) {
            updateDefaultImageUrl("https://www.store.example/ls_images/dare/dare/supportandmotivation.jpg", lsProduct);
        }

        lsProduct.setProductID(product.getProductId());
        lsProduct.setTitle(product.getName());
        lsProduct.setDescription(product.getDescription());
        // The SKU is stored lowercased; the LSStoreManager lookups below and
        // removeItemsNotInPlayStore both use this form.
        lsProduct.setSKU(sku.toLowerCase(Locale.US));
        String isActive = product.getActive();
        // Only the value 1 counts as active; any other string gives inactive.
        lsProduct.setIsActive(isActive.equalsIgnoreCase("1"));
        // The same rule picks the product type: 1 gives a subscription, anything else a one-time
        // purchase, which decides the lookup used below.
        String isSubscription = product.getIsSubscription();
        // 1 = subscription, 0 = one time purchase
        lsProduct.setProductType(isSubscription.equalsIgnoreCase("1") ? 1 : 0);

        Product playStoreProduct;
        if (lsProduct.getProductType() == 0) {
            playStoreProduct = LSStoreManager.getInstance().getOneTimePurchaseProduct(lsProduct.getSKU());
        } else {
            playStoreProduct = LSStoreManager.getInstance().getSubscriptionProduct(lsProduct.getSKU());
        }

        // Price value, text and currency come from the LSStoreManager product, not the backend;
        // with no match they stay unset and only an error is logged.
        if (playStoreProduct != null) {
            Log.d(TAG, "Purchased product from play store " + playStoreProduct.toString());
            lsProduct.setPriceValue(playStoreProduct.getPriceValue());

            lsProduct.setPriceText(playStoreProduct.getPriceText());
            lsProduct.setCurrency(playStoreProduct.getCurrency());
        } else {
            Log.e(TAG, "oneTimePurchaseProduct is null isen Google play store. This should not happen. SKU " + sku);
            if (sku != null) {
                LSStoreMetricHelper.getInstance().logError(TAG, "oneTimePurchaseProduct is null in Google play store. This should not happen. SKU " + sku);
            }
        }
        return lsProduct;
    }

    /**
     * Method name: parseResponse
     * Description: Parse the server response in JSON format
     *
     * @param response server response
     * @return parsed LSProducts
     */
    private LSProducts parseResponse(String response) {
        // Gson fills LSProducts by its default field-name mapping; an empty response string yields
        // null instead of an exception.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(response, LSProducts.class);
    }

    /**
     * Method name: findPurchasedProduct
     * Description: Find purchased product
     *
     * @param productId         product id of the product
     * @param purchasedProducts list of all purchased products
     * @return found product on success, null otherwise
     */
    public PurchasedProduct findPurchasedProduct(String productId, List<PurchasedProduct> purchasedProducts) {
        // Linear search for the first purchase whose ID equals productId ignoring case; an empty
        // list or no match gives null.
        PurchasedProduct found = null;
        for (PurchasedProduct product : purchasedProducts) {
            if (product.getProductID().equalsIgnoreCase(productId)) {
                found = product;
                break;
            }
        }
        return found;
    }

    /**
     * Method name: setMIMEType
     * Description: Sets the MIME type
     *
     * @param lsproduct        Available product
     * @param purchasedProduct Purchased product matching this available product
     */
    public void setMIMEType(LSProduct lsproduct, PurchasedProduct purchasedProduct) {

        // A content type of pdf, in any case, gives MIME type 1 with the content URL as the extra.
        // Missing content, a missing type or any other type gives 0 and leaves the extra
        // untouched.
        if (purchasedProduct == null) {
            return;
        }
        Content content = purchasedProduct.getContent();
        // 1 = PDF file, 0 = text
        if (content == null || content.getType() == null) {
            lsproduct.setMIMEType(0);
        } else {
            if (content.getType().equalsIgnoreCase("pdf")) {
                lsproduct.setMIMEType(1);
                lsproduct.setMIMEExtra(content.getUrl());
            } else {
                lsproduct.setMIMEType(0);
            }

        }
    }

    /**
     * Method name: saveLSProducts
     * Description: Saves LSProducts in shared pref
     *
     * @param context
     * @param lsProducts
     */
    private void saveLSProducts(Context context, List<LSProduct> lsProducts) {
        // The whole list is written as one JSON string under one key, replacing the previous
        // catalog. commit writes synchronously on this worker, so the data is stored before the
        // success broadcast.
        Gson gson = new Gson();
        String jsonString = gson.toJson(lsProducts);
        SharedPreferences sharedPreferences = Utils.getSharedPreferences(context);
        sharedPreferences.edit().putString("PREF_KEY_LS_PRODUCTS", jsonString).commit();
    }

    /**
     * Method name: notifyFetchCompleted
     * Description: Notifys the fragment/activity regarding store fetch completed.
     *
     * @param exception exception if any
     *                  null if there were no errors
     */
    private void notifyFetchCompleted(Exception exception) {
        // Receivers listen for this action string, the same one fetch puts on its intent.
        Intent intent = new Intent("ACTION_STORE_FETCH");
        if (exception != null) {
            LSStoreMetricHelper.getInstance().logError(exception);
            // The cause goes into the broadcast when there is one; for an ExecutionException from
            // the future that is the Volley error. A broadcast without this extra means success.
            intent.putExtra("PARAM_STORE_EXCEPTION", exception.getCause() != null ? exception.getCause() : exception);
            Log.d(TAG, "Store fetch completed with error " + exception.getMessage());
        } else {
            Log.d(TAG, "Store fetch completed ");
        }
        // LocalBroadcastManager delivers only to receivers registered inside this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Method name: notifyReceiptTransactionCompleted
     * Description: Notifies the fragment/activity regarding receipt transaction completed;
     *
     * @param receipt   receipt
     * @param exception exception
     *                  null if there were no errors
     */
    private void notifyReceiptTransactionCompleted(Receipt receipt, LSStoreException exception) {

        // The receipt is echoed back so receivers can tell which purchase finished when several
        // are queued.
        Intent intent = new Intent("ACTION_STORE_SEND_RECEIPT");
        intent.putExtra("PARAM_EXTRA_RECEIPT", receipt);

        if (exception != null) {
            LSStoreMetricHelper.getInstance().logError(exception);
            // DuplicateRequest and BadRequest mean the receipt has left the pending set; a plain
            // LSStoreException means it is still pending.
            intent.putExtra("PARAM_STORE_EXCEPTION", exception);
            Log.d(TAG, "Receipt transaction completed with error " + exception.getMessage());
        } else {
            Log.d(TAG, "Receipt transaction completed ");
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
