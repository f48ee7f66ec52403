/*
 * Stand-in for Google Play Billing's purchase, read from the store's JSON for it and its signature:
 * a() the developer payload, b() the order id, c() the JSON itself, d() the purchase state (1 when
 * purchased), e() the purchase token, f() the signature, g() the sku. a_2 is the answer to a
 * purchases query.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String a() {
        return json.optString("developerPayload");
    }

    public String b() {
        return json.optString("orderId");
    }

    public String c() {
        return originalJson;
    }

    public int d() {
        return json.optInt("purchaseState");
    }

    public String e() {
        return json.optString("purchaseToken");
    }

    public String f() {
        return signature;
    }

    public String g() {
        return json.optString("productId");
    }

    public static class a_2 {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        a_2(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public BillingResult a() {
            return billingResult;
        }

        public List<Purchase> b() {
            return purchases;
        }
    }
}
