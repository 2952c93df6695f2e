/*
 * Exercises LSStoreService's two intents, store fetch and receipt send, by running onHandleWork
 * directly through handle. The StubServer's store routes hold the products and per-user purchases.
 * Results are read from what the service leaves behind: products saved as JSON under
 * PREF_KEY_LS_PRODUCTS, pending receipts, scheduled jobs, and intents caught by a local receiver
 * registered for both actions. setUp first clears JobIntentService's cached enqueuers so each test
 * uses its own JobScheduler, then signs in the user whose purchases the server answers.
 */
package com.drarinex.lsstore.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.drarinex.lsoauth.oauth.LSOAuth;
import com.drarinex.lsstore.exception.BadRequest;
import com.drarinex.lsstore.exception.DuplicateRequest;
import com.drarinex.lsstore.model.Receipt;
import com.drarinex.lsstore.utils.Utils;
import com.drarinex.stubserver.StoreRoutes;
import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.TestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LSStoreServiceTest {

    private final Application mContext = RuntimeEnvironment.getApplication();
    /**
     * mReceiver fills this list in arrival order; tests read index 0 as the broadcast of the work
     * just handled.
     */
    private final List<Intent> mBroadcasts = new ArrayList<>();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mBroadcasts.add(intent);
        }
    };
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetJobEnqueuers();
        mServer = TestSupport.startServer();
        TestSupport.logIn(mServer, "alice");
        // Both actions the service is run with are listened for, so results of either kind land in
        // mBroadcasts.
        IntentFilter filter = new IntentFilter("ACTION_STORE_FETCH");
        filter.addAction("ACTION_STORE_SEND_RECEIPT");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        mServer.stop();
    }

    /** Runs the service's work on the intent, as JobIntentService would. */
    public static void handle(Intent intent) throws Exception {
        // setupService creates the service. onHandleWork blocks on network calls, so runOffMain
        // runs it on a worker thread while the main looper keeps delivering responses.
        LSStoreService service = Robolectric.setupService(LSStoreService.class);
        TestSupport.runOffMain(() -> service.onHandleWork(intent));
    }

    private void buy(String sku, long time) {
        StoreRoutes.Product product = mServer.store.product(sku);
        // Records a purchase for the signed-in user; StoreRoutes.expiry computes its expiry from
        // the purchase time and the product's months.
        mServer.store.purchases.computeIfAbsent("alice", k -> new ArrayList<>())
                .add(new StoreRoutes.Purchase(product, StoreRoutes.expiry(time, product.months)));
    }

    /** The saved products by SKU after a fetch. */
    private Map<String, JsonObject> fetch() throws Exception {
        handle(new Intent("ACTION_STORE_FETCH"));
        Map<String, JsonObject> saved = new HashMap<>();
        // The default empty array makes a fetch that saved nothing yield an empty map; each
        // product is keyed by its mSKU field.
        String json = Utils.getSharedPreferences(mContext).getString("PREF_KEY_LS_PRODUCTS", "[]");
        for (JsonElement product : JsonParser.parseString(json).getAsJsonArray()) {
            saved.put(product.getAsJsonObject().get("mSKU").getAsString(), product.getAsJsonObject());
        }
        return saved;
    }

    private static boolean access(JsonObject product) {
        return product.get("mUserHasAccess").getAsBoolean();
    }

    @Test
    public void fetchPricesProductsAndGivesGoldHoldersTheGuide() throws Exception {
        buy("gold_one_year", System.currentTimeMillis());
        Map<String, JsonObject> products = fetch();
        // Four products come back priced, and the yearly gold purchase also gives access to the
        // guide, whose mMIMEType is 1.
        assertEquals(4, products.size());
        assertTrue(access(products.get("gold_one_year")));
        assertEquals("$39.99", products.get("gold_one_year").get("mPriceText").getAsString());
        assertTrue(access(products.get("healthy_eating_guide")));
        assertEquals(1, products.get("healthy_eating_guide").get("mMIMEType").getAsInt());
        // A successful fetch still broadcasts, only without the exception extra.
        assertFalse(mBroadcasts.get(0).hasExtra("PARAM_STORE_EXCEPTION"));
    }

    @Test
    public void expiredSubscriptionLosesAccess() throws Exception {
        // The monthly plan was bought 40 days ago (40 × 24 × 3600 × 1000 ms before now) and has
        // run out, losing access to both itself and the guide.
        buy("gold_one_month", System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        Map<String, JsonObject> products = fetch();
        assertFalse(access(products.get("gold_one_month")));
        assertFalse(access(products.get("healthy_eating_guide")));
    }

    @Test
    public void productMissingFromPlayStoreIsDropped() throws Exception {
        // diet_plan exists only in the server's product list, and fetch must leave it out of what
        // it saves.
        mServer.store.products.add(new StoreRoutes.Product("5", "diet_plan", 0, null));
        Map<String, JsonObject> products = fetch();
        assertFalse(products.containsKey("diet_plan"));
    }

    @Test
    public void fetchWithoutTokenBroadcastsTheError() throws Exception {
        // Replacing the saved token with one the server never issued makes fetch fail with
        // AuthFailureError, which arrives as a Serializable extra.
        new LSOAuth("unused", mContext).saveAccessToken("expired");
        fetch();
        assertTrue(mBroadcasts.get(0).getSerializableExtra("PARAM_STORE_EXCEPTION") instanceof AuthFailureError);
    }

    @Test
    public void fetchThatFailsInConversionBroadcastsTheError() throws Exception {
        // A bought product with a null first field makes conversion throw NullPointerException;
        // the service broadcasts it instead of letting it escape handle.
        mServer.store.products.add(new StoreRoutes.Product(null, "gold_x", 0, null));
        buy("gold_x", System.currentTimeMillis());
        fetch();
        assertTrue(mBroadcasts.get(0).getSerializableExtra("PARAM_STORE_EXCEPTION") instanceof NullPointerException);
    }

    public static Receipt receipt(String orderId) throws Exception {
        // The second Receipt value is the Base64 SHA-256 of the JSON built here. Reusing an order
        // id gives the server a duplicate.
        String data = "{\"orderId\":\"" + orderId + "\",\"productId\":\"gold_one_year\",\"purchaseTime\":"
                + System.currentTimeMillis() + "}";
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
        return new Receipt(data, Base64.encodeToString(digest, Base64.NO_WRAP));
    }

    /** Sends the receipt as the app does; the broadcast's exception, or null. */
    private Object send(Receipt receipt) throws Exception {
        // sendReceipt stores the receipt as pending. Whatever jobs it scheduled are then cancelled
        // and old broadcasts cleared, so only the directly handled send is observed.
        LSStoreService.sendReceipt(mContext, receipt);
        assertTrue(Utils.getPendingReceiptsFromPref(mContext).contains(receipt));
        mContext.getSystemService(JobScheduler.class).cancelAll();
        mBroadcasts.clear();
        handle(new Intent("ACTION_STORE_SEND_RECEIPT").putExtra("PARAM_EXTRA_RECEIPT", receipt));
        // The broadcast echoes the receipt so a listener can match it, and carries the exception
        // extra only on failure.
        assertEquals(receipt, mBroadcasts.get(0).getParcelableExtra("PARAM_EXTRA_RECEIPT"));
        return mBroadcasts.get(0).getSerializableExtra("PARAM_STORE_EXCEPTION");
    }

    @Test
    public void acceptedReceiptLeavesPendingAndStartsFetch() throws Exception {
        // An accepted receipt creates the purchase on the server and leaves the pending list, with
        // exactly one job scheduled afterwards.
        assertNull(send(receipt("GPA.1")));
        assertTrue(Utils.getPendingReceiptsFromPref(mContext).isEmpty());
        assertEquals("gold_one_year", mServer.store.purchases.get("alice").get(0).product.sku);
        assertEquals(1, mContext.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }

    @Test
    public void duplicateAndBadRequestDropTheReceiptTimeoutKeepsIt() throws Exception {
        Receipt receipt = receipt("GPA.2");
        assertNull(send(receipt));
        // Resending the same order gives DuplicateRequest and truncated JSON gives BadRequest;
        // both remove the receipt from pending.
        assertTrue(send(receipt) instanceof DuplicateRequest);
        assertTrue(Utils.getPendingReceiptsFromPref(mContext).isEmpty());
        assertTrue(send(new Receipt("{\"productId\":", "x")) instanceof BadRequest);
        assertTrue(Utils.getPendingReceiptsFromPref(mContext).isEmpty());

        // A server delay past the request timeout gives a Volley TimeoutError, and unlike the
        // rejections above, this failure keeps the receipt pending.
        mServer.store.receiptDelay = 31000;
        Receipt late = receipt("GPA.3");
        assertTrue(((Exception) send(late)).getMessage().contains("TimeoutError"));
        assertTrue(Utils.getPendingReceiptsFromPref(mContext).contains(late));
    }
}
