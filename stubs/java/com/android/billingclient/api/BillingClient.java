/*
 * Stand-in for Google Play Billing's client: a local store with no network and no payment.
 * It lists the products in its catalogue and hands back the purchases the account owns. It never
 * takes a payment: a purchase flow ends cancelled by the user, or failed for a product it does not
 * list or one already owned. Nothing here adds to the catalogue or to owned: only tests do, from
 * their own code. Answers come on the main thread, as Play's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7,
            ITEM_NOT_OWNED = 8;

    /** Products the store lists, by sku. */
    static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    /** Purchases the account owns; guarded by itself, as purchases are queried off the main thread. */
    static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails product = catalogue.get(sku);
            if (product != null && !details.contains(product)) {
                details.add(product);
            }
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(OK), details));
    }

    /** The flow opens and the user leaves it unpaid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.d();
        int code = !catalogue.containsKey(sku) ? ITEM_UNAVAILABLE
                : ownedPurchase(sku, null) != null ? ITEM_ALREADY_OWNED : USER_CANCELED;
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(code), null));
        return new BillingResult(OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = ownedPurchase(null, params.purchaseToken);
        synchronized (owned) {
            owned.remove(purchase);
        }
        int code = purchase != null ? OK : ITEM_NOT_OWNED;
        main.post(() -> consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    /** Queries the owned purchases of a type at once; this store sells only "inapp" products. */
    public Purchase.a_2 d(String skuType) {
        List<Purchase> list = new ArrayList<>();
        if ("inapp".equals(skuType)) {
            synchronized (owned) {
                list.addAll(owned);
            }
        }
        return new Purchase.a_2(new BillingResult(OK), list);
    }

    private static Purchase ownedPurchase(String sku, String token) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.g().equals(sku) || purchase.e().equals(token)) {
                    return purchase;
                }
            }
        }
        return null;
    }
}
