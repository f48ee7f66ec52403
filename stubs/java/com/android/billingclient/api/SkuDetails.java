/*
 * Stand-in for Google Play Billing's product details, read from the store's JSON for the product:
 * a() the formatted price, b() the price in micros, c() the currency code, d() the sku.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String a() {
        return json.optString("price");
    }

    public long b() {
        return json.optLong("price_amount_micros");
    }

    public String c() {
        return json.optString("price_currency_code");
    }

    public String d() {
        return json.optString("productId");
    }
}
