/*
 * Store routes of the server stand-in: the products on offer with the user's purchases, and
 * receipts, each of which records a purchase for its user (the same receipt twice answers the
 * duplicate text; a malformed one 400).
 */
package com.drarinex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoreRoutes {

    /** A product on offer; months > 0 for a subscription; pdf is the URL of its download, if any. */
    public static class Product {
        public final String id;
        public final String sku;
        public final int months;
        public final String pdf;

        public Product(String id, String sku, int months, String pdf) {
            this.id = id;
            this.sku = sku;
            this.months = months;
            this.pdf = pdf;
        }
    }

    /** A purchase of a product; a subscription's expiry as "yyyy-MM-dd HH:mm:ss", Pacific time. */
    public static class Purchase {
        public final Product product;
        public final String expiration;

        public Purchase(Product product, String expiration) {
            this.product = product;
            this.expiration = expiration;
        }
    }

    public final List<Product> products = new CopyOnWriteArrayList<>();
    /** username -> purchases */
    public final Map<String, List<Purchase>> purchases = new ConcurrentHashMap<>();
    /** Delay before a receipt is answered, in ms. */
    public volatile long receiptDelay;

    private final Set<String> mOrderIds = ConcurrentHashMap.newKeySet();
    private final StubServer mServer;

    public StoreRoutes(StubServer server) {
        mServer = server;
        products.add(new Product("1", "gold_one_year", 12, null));
        products.add(new Product("2", "gold_six_months", 6, null));
        products.add(new Product("3", "gold_one_month", 1, null));
        products.add(new Product("4", "healthy_eating_guide", 0, "https://www.store.example/media/guide.pdf"));
        server.route("/service/android/products/", this::products);
        server.route("/service/android/receipt/", this::receipt);
    }

    public Product product(String sku) {
        for (Product product : products) {
            if (product.sku.equalsIgnoreCase(sku)) {
                return product;
            }
        }
        return null;
    }

    public static String expiry(long time, int months) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("PST"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.MONTH, months);
        return format.format(calendar.getTime());
    }

    private void products(HttpExchange ex) throws IOException {
        StubServer.Account user = mServer.user(ex);
        if (user == null) {
            StubServer.send(ex, 401, "{\"message\":\"Authorization has been denied for this request.\"}");
            return;
        }
        List<Map<String, Object>> available = new ArrayList<>();
        for (Product product : products) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("product_id", product.id);
            item.put("sku", product.sku);
            item.put("name", product.sku.replace('_', ' '));
            item.put("description", product.sku.replace('_', ' '));
            item.put("image_url", "");
            item.put("active", "1");
            item.put("is_subscription", product.months > 0 ? "1" : "0");
            available.add(item);
        }
        List<Map<String, Object>> purchased = new ArrayList<>();
        for (Purchase purchase : purchases.getOrDefault(user.username, new ArrayList<Purchase>())) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("product_id", purchase.product.id);
            item.put("expiration_date", purchase.expiration);
            if (purchase.product.pdf != null) {
                item.put("content", Map.of("type", "pdf", "url", purchase.product.pdf));
            }
            purchased.add(item);
        }
        StubServer.send(ex, 200, new Gson().toJson(Map.of("available_products", available,
                "purchased_products", purchased)));
    }

    /** Form fields receipt (Play's purchase data) and signature (its SHA-256 digest, Base64). */
    private void receipt(HttpExchange ex) throws IOException {
        StubServer.Account user = mServer.user(ex);
        Map<String, String> form = StubServer.form(StubServer.body(ex));
        try {
            Thread.sleep(receiptDelay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (user == null) {
            StubServer.send(ex, 401, "{\"message\":\"Authorization has been denied for this request.\"}");
            return;
        }
        String receipt = form.get("receipt");
        JsonObject data = null;
        Product product = null;
        try {
            // The signature here is only the Base64 SHA-256 digest of the receipt text, while
            // Google Play signs the purchase data with RSA and it is checked against the app's
            // public key.
            String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(receipt.getBytes(StandardCharsets.UTF_8)));
            if (digest.equals(form.get("signature"))) {
                data = JsonParser.parseString(receipt).getAsJsonObject();
                product = product(data.get("productId").getAsString());
            }
        } catch (Exception e) {
            product = null;
        }
        if (product == null) {
            StubServer.send(ex, 400, "{\"message\":\"Malformed receipt\"}");
            return;
        }
        if (!mOrderIds.add(data.get("orderId").getAsString())) {
            StubServer.send(ex, 409, "{\"message\":\"Duplicate receipt\"}");
            return;
        }
        purchases.computeIfAbsent(user.username, k -> new CopyOnWriteArrayList<>()).add(new Purchase(product,
                product.months > 0 ? expiry(data.get("purchaseTime").getAsLong(), product.months) : null));
        StubServer.send(ex, 200, "{\"message\":\"Receipt accepted\"}");
    }
}
