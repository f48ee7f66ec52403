/*
 * Wraps the Google Play Billing client for one-time "inapp" products, keeping all state in static
 * fields that callers read through static getters. Callers register product ids with AddSku, then
 * QueryInventory fetches their details into productDetails, and onPurchasesUpdated stores the
 * purchases that findPurchase and the getters search. Buy, CheckPurchaseAndConsume and
 * QueryInventory each store a pending request and call startConnection when not yet connected; a
 * successful setup then replays one of them. Progress is published through the static status
 * field, changed only via setStatus, for callers to poll. init must run first, because it sets the
 * instance that startConnection registers as the purchases listener.
 */
package com.lannotro.ftt;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class FTTIAP implements PurchasesUpdatedListener {
	/**
	 * Built once by the first startConnection call and reused after that; while it is still null,
	 * QueryInventory treats the query as failed.
	 */
	static BillingClient billingClient;
    /**
     * Product ids sent as the query list, kept in the order AddSku added them, duplicates
     * included.
     */
    private static List<String> skus;
    /**
     * Replaced as a whole by each successful details query; null means no query has succeeded yet,
     * which makes Buy fetch details before buying.
     */
    private static List<SkuDetails> productDetails;
    /**
     * The latest list given to onPurchasesUpdated; set to null on a failed update or when
     * removePurchase takes out the last entry.
     */
    static List<Purchase> purchases;
    /**
     * Holds at most one deferred purchase, replayed by startConnection's callback; a second Buy
     * while one is waiting clears it instead of queuing.
     */
    static String pendingSku;
    /**
     * Holds at most one deferred consume; it toggles the same way as pendingSku.
     */
    private static String pendingConsume;
    private static String publicKey;
    private static boolean connected;
    /**
     * Stops startConnection from starting a second connection while the first has not yet reported
     * back.
     */
    private static boolean connecting;
    /**
     * Set when QueryInventory had to wait for a connection; the setup callback gives it priority
     * over pendingSku and pendingConsume.
     */
    private static boolean queryPending;

    /**
     * EAIAP_COUNT is not a real state; SetStatusString uses its ordinal as the loop bound, so it
     * can never be set from a string.
     */
    public enum Status {
        EAIAP_NONE,
        EAIAP_PRODUCTREQUEST,
        EAIAP_PRODUCTREQUEST_FAILED,
        EAIAP_PRODUCTREQUEST_SUCCESS,
        EAIAP_PURCHASING,
        EAIAP_PURCHASE_SUCCESS,
        EAIAP_PURCHASE_FAILED,
        EAIAP_PURCHASE_CANCELLED,
        EAIAP_CONSUMING,
        EAIAP_CONSUME_FAILED,
        EAIAP_CONSUME_SUCCESS,
        EAIAP_COUNT
    }

    /**
     * Written only by setStatus; the details-query callback changes it only while it still equals
     * EAIAP_PRODUCTREQUEST.
     */
    static Status status = Status.EAIAP_NONE;

    /**
     * Set to true when purchases arrive while status is not EAIAP_PURCHASING; only
     * SetPendingPurchaseUpdate clears it.
     */
    private static boolean pendingPurchaseUpdate;

    /**
     * Passed to the billing builder as the purchases listener, so init must set it before the
     * first startConnection; otherwise null is passed as the listener.
     */
    static FTTIAP instance = null;

    public void init(FTTMainActivity context) {
        instance = this;
    	startConnection(context);
    }

    /**
     * Launches the purchase flow for a sku once a connection and product details exist, deferring
     * through pendingSku otherwise. An unknown sku does nothing and sets no status; the result
     * arrives later in onPurchasesUpdated.
     */
    public static void Buy(String sku) {
        if (!connected) {
            if (pendingSku == null)
            {
                pendingSku = sku;
                startConnection(FTTMainActivity.instance);
            }
            else
            {
                // A repeated call while a purchase is already deferred cancels it, so two quick
                // calls lead to no purchase.
                pendingSku = null;
            }
            return;
        }

        // Connected but no details yet: the query runs first; its callback does not replay
        // pendingSku, so Buy must be called again afterwards.
        if (productDetails == null) {
            if (pendingSku == null)
            {
                pendingSku = sku;
                QueryInventory();
            }
            else
            {
                pendingSku = null;
            }
            return;
        }

        // Cleared here, so a replayed Buy from the setup callback does not loop.
        pendingSku = null;

        SkuDetails details = null;
        for (int i = 0; i < productDetails.size(); i++) {
            SkuDetails pd = productDetails.get(i);
            if (sku.equals(pd.d())) {
                details = pd;
                break;
            }
        }

        final SkuDetails finalDetails = details;

        if (details != null) {

            // The billing flow is launched from the UI thread, using the activity captured here.
            FTTMainActivity activity = FTTMainActivity.instance;
            activity.runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run()
                {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    builder.setSkuDetails(finalDetails);
                    BillingFlowParams flowParams = builder.build();
                    billingClient.launchBillingFlow(activity, flowParams);
                }
            }));
        }
    }

    /**
     * Linear scan returning the first purchase whose g() equals sku; null when there is no list or
     * no match.
     */
    public static Purchase findPurchase(String sku) {
        if (purchases != null)
        {
            for (int i = 0; i < purchases.size(); i++)
            {
                Purchase p = purchases.get(i);

                // Unlike Buy, this calls equals on the purchase's value, so a null sku returns
                // null instead of throwing.
                if (p.g().equals(sku))
                    return p;
            }
        }

        return null;
    }

    /**
     * Linear scan over productDetails for the first entry whose d() equals sku; null when details
     * are missing.
     */
    private static SkuDetails findProduct(String sku) {
        if (productDetails != null)
        {
            for (int i = 0; i < productDetails.size(); i++)
            {
                SkuDetails p = productDetails.get(i);

                if (p.d().equals(sku)) {
                    return p;
                }
            }
        }

        return null;
    }

    /**
     * No duplicate check; ids must be added before QueryInventory, which fails when the list is
     * null or empty.
     */
    public static void AddSku(String sku) {
        if (skus == null)
        {
            skus = new ArrayList<>();
        }

        skus.add(sku);
    }

    /**
     * Returns true only when the first purchase whose g() equals sku has d() equal to 1; false
     * when purchases is null.
     */
    public static boolean HasPurchased(String sku) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (!purchase.g().equals(sku)) {
                    continue;
                }
                if (purchase.d() == 1) {
                    return true;
                }
                // Only the first purchase with this sku is checked
                break;
            }
        }

        return false;
    }

    /**
     * Returns an estimated value for a known product and 0.0 for an unknown one; a negative micro
     * price is reported to the analytics sink when one exists, and the estimate is still computed
     * from it.
     */
    public static double GetRevenueValue(String SKU)
    {
        SkuDetails product = findProduct(SKU);

        if (product != null)
        {
            long priceMicros = product.b();

            String currencyCode = product.c();

            if (priceMicros < 0) {
                FTTAnalyticsManager analyticsManager = (FTTAnalyticsManager)FTTMainActivity.GetAnalyticsManager();
                if ((analyticsManager != null) && (analyticsManager.analyticsSink != null)) {
                    analyticsManager.analyticsSink.recordNegativeIap(priceMicros);
                }
            }

            // 70% of the price, converted with the currency's rate
            double priceAfterTaxesEstimate = 0.7 * priceMicros / 1000000.0 * CurrencyRates.getUsdRate(currencyCode);

            // Example: priceMicros 1,990,000 gives 0.7 × 1.99 = 1.393, which is then multiplied by
            // getUsdRate for currency code c().
            return priceAfterTaxesEstimate;
        }
        return 0.0;
    }

    /**
     * Returns HasPurchased at once, while the consume itself completes later and reports only
     * through status; when not connected it defers through pendingConsume and returns false.
     */
    public static boolean CheckPurchaseAndConsume(String sku) {
        // The single failure status, used when nothing was purchased, when the purchase is not
        // found, and when the consume callback fails.
        Status consumeStatus = Status.EAIAP_CONSUME_FAILED;
        if (!connected) {
            if (pendingConsume == null)
            {
                pendingConsume = sku;
                startConnection(FTTMainActivity.instance);
            }
            else
            {
                pendingConsume = null;
            }
            return false;
        }

        pendingConsume = null;

        boolean has = HasPurchased(sku);

        if (has) {

            setStatus(Status.EAIAP_CONSUMING);

            Purchase purchase = findPurchase(sku);

            if (purchase != null)
            {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .b(purchase.a())
                                .c(purchase.e())
                        .build();

                billingClient.consumeAsync(consumeParams,
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult result, String outToken) {
                                // Code 0 is the billing OK response; on success or failure the
                                // purchase is dropped locally, and removePurchase then queries the
                                // inventory again.
                                if (result.getResponseCode() == 0) {
                                    setStatus(Status.EAIAP_CONSUME_SUCCESS);
                                    removePurchase(sku);
                                } else {
                                    setStatus(consumeStatus);
                                    removePurchase(sku);
                                }
                            }
                        });
            }
            else
                setStatus(consumeStatus);
        }
        else
            setStatus(consumeStatus);

        return has;
    }

    /**
     * Polled by callers; stays true until they reset it with SetPendingPurchaseUpdate(false).
     */
    public static boolean GetPendingPurchaseUpdate() {
        return pendingPurchaseUpdate;
    }

    /**
     * Returns a() of the matching product, or null before details are loaded or for an unknown
     * sku.
     */
    public static String GetPrice(String sku) {
        SkuDetails product = findProduct(sku);

        if (product != null) {
            product.a();

            return product.a();
        }
        return null;
    }

    /**
     * Returns b() for a known product and 0 otherwise, so 0 cannot tell an unknown sku from a zero
     * price.
     */
    public static long GetPriceMicros(String sku) {
        SkuDetails product = findProduct(sku);

        if (product != null) {
            product.a();
            return product.b();
        }
        return 0;
    }

    /**
     * The getters from here to GetPurchaseToken look up the first purchase for the sku and return
     * null when none exists.
     */
    public static String GetOrderID(String sku) {

        Purchase purchase = findPurchase(sku);

        if (purchase != null) {
            return purchase.b();
        }
        return null;
    }

    /**
     * Always returns null, whatever the sku.
     */
    public static String GetStoredOrderID(String sku) { return null; }

    public static String GetPurchaseData(String sku) {
        Purchase purchase = findPurchase(sku);

        if (purchase != null) {
            return purchase.c();
        }
        return null;
    }

    public static String GetPublicKey() {
        return publicKey;
    }

    public static String GetCurrencyCode(String sku) {
        SkuDetails product = findProduct(sku);
        if (product != null) {
            product.c();
            return product.c();
        }
        return null;
    }

    public static String GetDataSignature(String sku) {

        Purchase purchase = findPurchase(sku);

        if (purchase != null)
        {
            return purchase.f();
        }
        return null;
    }

    /**
     * Returns g() of the first purchase in list order whose d() equals 1, whatever its sku; null
     * when none qualifies.
     */
    public static String GetIncompletePurchase()
    {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.d() == 1) {
                    return purchase.g();
                }
            }
        }
        return null;
    }

    public static String GetPurchaseToken(String sku) {

        Purchase purchase = findPurchase(sku);

        if (purchase != null) {
            return purchase.e();
        }
        return null;
    }

    /**
     * Removes the first purchase for the sku and sets the list to null once it is empty, so the
     * null checks elsewhere treat it as no purchases. It queries the inventory again in every
     * case.
     */
    static void removePurchase(String sku) {
        if (purchases != null) {
            Purchase purchase = findPurchase(sku);

            if (purchase != null)
            {
                purchases.remove(purchase);

                if (purchases.size() == 0)
                    purchases = null;
            }
        }

        QueryInventory();
    }

    /**
     * Starts an asynchronous details query for the registered skus. Without a client or skus it
     * fails at once: it clears the deferred query and purchase, and moves EAIAP_PRODUCTREQUEST to
     * the failed status.
     */
    public static void QueryInventory()
    {
        Status requestStatus = Status.EAIAP_PRODUCTREQUEST;
        Status failedStatus = Status.EAIAP_PRODUCTREQUEST_FAILED;
        boolean success = false;
        if (billingClient != null) {
            if ((skus != null) && (skus.size() != 0)) {
                // Not connected: the first call defers and connects, and a second call before
                // setup cancels. Status turns to failed only on that cancelling call.
                if (!connected) {
                    if (!queryPending) {
                        queryPending = true;
                        startConnection(FTTMainActivity.instance);
                    } else {
                        queryPending = false;
                    }

                    if ((status == requestStatus) && !queryPending) {
                        setStatus(failedStatus);
                    }

                    return;
                }

                queryPending = false;

                SkuDetailsParams.Builder params =
                        SkuDetailsParams.newBuilder()
                                .setSkusList(skus).setType("inapp");
                billingClient.querySkuDetailsAsync(
                        params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                // Details are replaced only on code 0 with a non-null list; a
                                // PurchaseQueryRunnable then runs on a new thread.
                                if (billingResult.getResponseCode() == 0) {
                                    if (skuDetailsList != null) {
                                        productDetails = skuDetailsList;
                                        Runnable queryRunnable = new PurchaseQueryRunnable();
                                        new Thread(queryRunnable).start();
                                    }
                                }

                                // Callers set EAIAP_PRODUCTREQUEST beforehand; an empty or missing
                                // list yields the failed status even when the call returned OK.
                                if (status == Status.EAIAP_PRODUCTREQUEST)
                                {
                                    if ((productDetails != null) && (productDetails.size() > 0)) {
                                        setStatus(Status.EAIAP_PRODUCTREQUEST_SUCCESS);
                                    } else {
                                        setStatus(Status.EAIAP_PRODUCTREQUEST_FAILED);
                                    }
                                }
                            }
                        });

                // Only the start of the request counts as success; its outcome is reported later
                // through status.
                success = true;
            }
        }

        if (!success)
        {
            queryPending = false;
            pendingSku = null;

            if (status == requestStatus)
            {
                setStatus(failedStatus);
            }
        }
    }

    public static void setStatus(Status newStatus) {
        new StringBuilder("SetStatus: from ").append(status).append(" to ").append(newStatus).toString();
        status = newStatus;
    }

    public static void SetPendingPurchaseUpdate(boolean bPendingUpdate)
    {
        pendingPurchaseUpdate = bPendingUpdate;
    }

    public static void SetPublicKey(String s) {
        publicKey = s;
    }

    /**
     * Matches the enum constant name exactly and ignores unknown strings, leaving status
     * unchanged.
     */
    public static void SetStatusString(String str) {
        for (int i = 0; i < Status.EAIAP_COUNT.ordinal(); i++) {
            Status status = Status.values()[i];
            if (str.equals(status.toString())) {
                setStatus(status);
                return;
            }
        }
    }

    /**
     * Creates the client on first use and starts a connection unless one is active or already
     * being set up. On successful setup, exactly one deferred action runs, chosen in the order
     * query, then purchase, then consume.
     */
    private static void startConnection(FTTMainActivity context) {

        if (billingClient == null) {
            BillingClient.Builder builder = BillingClient.newBuilder(context);
            builder.enablePendingPurchases();
            builder.setListener(instance);
            billingClient = builder.build();
        }
        if ((billingClient == null) || !connected) {
            if (connecting)
                return;
            connecting = true;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    connecting = false;
                    if (billingResult.getResponseCode() == 0) {
                        // The BillingClient is ready.
                        connected = true;
                        if (queryPending)
                            QueryInventory();
                        else if (pendingSku != null)
                        {
                            Buy(pendingSku);
                        }
                        else if (pendingConsume != null)
                        {
                            CheckPurchaseAndConsume(pendingConsume);
                        }
                    }
                    else
                    {
                        // A failed setup drops every deferred request, so callers must retry.
                        queryPending = false;
                        pendingSku = null;
                        pendingConsume = null;
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only marks the client as disconnected; the next Buy, consume or query
                    // reconnects it.
                    connected = false;
                }
            });
        }
    }

    /**
     * Replaces the purchase list on every update, leaving it null after a cancel or error.
     * Response code 1 is the billing user-cancelled code.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> p) {
        purchases = null;
        if ((result.getResponseCode() == 0) && (p != null))
        {
            purchases = p;
            Status status = FTTIAP.status;

            // No code here sets EAIAP_PURCHASING, so callers must set it through setStatus or
            // SetStatusString before buying; if they do not, every update is flagged as a pending
            // purchase update.
            if (status != Status.EAIAP_PURCHASING)
                SetPendingPurchaseUpdate(true);
            setStatus(Status.EAIAP_PURCHASE_SUCCESS);
        } else if (result.getResponseCode() == 1) {
            setStatus(Status.EAIAP_PURCHASE_CANCELLED);
        } else  {
            setStatus(Status.EAIAP_PURCHASE_FAILED);
        }
    }
}
