/*
 * Drives FTTIAP's static purchase calls in the order the engine makes them, against a store that
 * each test fills through TestStore, and asserts the status and per-SKU values FTTIAP exposes
 * afterwards. The store and FTTIAP's held purchases are both static, so emptyStore resets them
 * before every test. query adds a SKU, sets the request status, queries and idles the main looper
 * so posted results are handled. await covers results that land later.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.TestStore;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's purchase calls on FTTIAP, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest extends AppHostTest
{
	@Before
	public void emptyStore()
	{
		TestStore.clear();
		// Nulling the static purchases makes each test start as if no query had run, whatever the
		// previous test left behind.
		FTTIAP.purchases = null;
	}

	/**
	 * Polls up to 100 times, 20 ms apart, idling the main looper each time, so about two seconds
	 * at most, then fails through assertTrue if the condition still does not hold.
	 */
	static void await(BooleanSupplier done) throws InterruptedException
	{
		for(int i = 0; i < 100 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void query(String sku)
	{
		// Adds the SKU and sets the request status before querying, then idles so the query's
		// posted callbacks run before the caller asserts.
		FTTIAP.AddSku(sku);
		FTTIAP.SetStatusString("EAIAP_PRODUCTREQUEST");
		FTTIAP.QueryInventory();
		idle();
	}

	@Test
	public void inventoryGivesPricesAndBuyEndsUnpaid() throws Exception
	{
		TestStore.list("coins_eur", "1,99 €", 1990000, "EUR");
		start();
		query("coins_eur");
		assertEquals(FTTIAP.Status.EAIAP_PRODUCTREQUEST_SUCCESS, FTTIAP.status);
		assertEquals("1,99 €", FTTIAP.GetPrice("coins_eur"));
		// 1990000 micros are 1.99 units, the figure the revenue check below starts from: 0.7 ×
		// 1.99 × 0.833333333 ≈ 1.161.
		assertEquals(1990000, FTTIAP.GetPriceMicros("coins_eur"));
		assertEquals("EUR", FTTIAP.GetCurrencyCode("coins_eur"));
		// 70% of 1.99 at EUR's rate.
		assertEquals(0.7 * 1.99 * 0.833333333f, FTTIAP.GetRevenueValue("coins_eur"), 1e-6);
		// A query that finds nothing paid leaves no incomplete purchase to report.
		assertNull(FTTIAP.GetIncompletePurchase());

		FTTIAP.SetStatusString("EAIAP_PURCHASING");
		// Nothing was paid for coins_eur in the store, so the buy ends cancelled and ownership
		// stays false.
		FTTIAP.Buy("coins_eur");
		idle();
		assertEquals(FTTIAP.Status.EAIAP_PURCHASE_CANCELLED, FTTIAP.status);
		assertFalse(FTTIAP.HasPurchased("coins_eur"));
	}

	@Test
	public void paidPurchaseIsOwnedUntilConsumed() throws Exception
	{
		TestStore.list("gems", "0,99 €", 990000, "EUR");
		// Paying before start means the first query already finds an owned purchase with token
		// tok1.
		TestStore.pay("gems", "tok1");
		start();
		query("gems");
		// Ownership arrives only after the query's callbacks run, so the test polls rather than
		// asserting straight away.
		await(() -> FTTIAP.HasPurchased("gems"));
		assertTrue(FTTIAP.GetPendingPurchaseUpdate());
		assertEquals("gems", FTTIAP.GetIncompletePurchase());
		assertEquals("GPA.tok1", FTTIAP.GetOrderID("gems"));
		assertEquals("signature-tok1", FTTIAP.GetDataSignature("gems"));

		// Buying it again fails, and the failure drops the purchases held until the next query.
		FTTIAP.Buy("gems");
		idle();
		assertEquals(FTTIAP.Status.EAIAP_PURCHASE_FAILED, FTTIAP.status);
		assertNull(FTTIAP.purchases);
		FTTIAP.QueryInventory();
		await(() -> FTTIAP.HasPurchased("gems"));

		// The consume call returns true at once, but its status only lands after idle; once
		// consumed, the purchase is no longer owned and a second call fails immediately.
		assertTrue(FTTIAP.CheckPurchaseAndConsume("gems"));
		idle();
		assertEquals(FTTIAP.Status.EAIAP_CONSUME_SUCCESS, FTTIAP.status);
		assertFalse(FTTIAP.HasPurchased("gems"));
		assertFalse(FTTIAP.CheckPurchaseAndConsume("gems"));
		assertEquals(FTTIAP.Status.EAIAP_CONSUME_FAILED, FTTIAP.status);
	}

	@Test
	public void negativePriceIsReportedToTheRecorder() throws Exception
	{
		// A negative micros price yields a negative revenue value, and the query reports it to
		// analytics as NEGATIVE_IAP_FOUND with the raw -500.
		TestStore.list("broken", "?", -500, "USD");
		start();
		FTTAnalyticsManager analytics = (FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager();
		// The stream name must be set before the query so the record lands in firehose/iap-stream,
		// the file the assertion reads.
		analytics.analyticsSink.streamName = "iap-stream";
		query("broken");
		assertTrue(FTTIAP.GetRevenueValue("broken") < 0);
		String record = AnalyticsTest.records(app, "firehose/iap-stream");
		assertTrue(record, record.contains("\"event_type\": \"NEGATIVE_IAP_FOUND\"") && record.contains("\"event_attribute0\": \"-500\""));
	}
}
