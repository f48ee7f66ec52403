package com.android.billingclient.api;

import org.json.JSONObject;

/**
 * Test code only: lists products in the billing stand-in's catalogue and pays for purchases,
 * which the stand-in itself never does.
 */
public final class TestStore {

    public static void clear() {
        BillingClient.catalogue.clear();
        synchronized (BillingClient.owned) {
            BillingClient.owned.clear();
        }
    }

    public static void list(String sku, String price, long priceMicros, String currency) throws Exception {
        BillingClient.catalogue.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("price", price)
                .put("price_amount_micros", priceMicros).put("price_currency_code", currency).toString()));
    }

    /** The account pays for sku: from now on it owns a purchase of it with this token. */
    public static void pay(String sku, String token) throws Exception {
        Purchase purchase = new Purchase(new JSONObject().put("productId", sku).put("orderId", "GPA." + token)
                .put("purchaseState", 1).put("purchaseToken", token).toString(), "signature-" + token);
        synchronized (BillingClient.owned) {
            BillingClient.owned.add(purchase);
        }
    }
}
