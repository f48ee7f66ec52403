/*
 * Runs on the UI thread with a billing result; when its code is 0 and its list is non-empty, it
 * stores the list in FTTIAP, flags a pending purchase update and retries any pending SKU purchase.
 */
package com.lannotro.ftt;

import java.util.List;

final class PurchaseResultRunnable implements Runnable {
	final com.android.billingclient.api.Purchase.a_2 result;

	PurchaseResultRunnable(com.android.billingclient.api.Purchase.a_2 result) {
		this.result = result;
	}

	@Override
	public void run() {
		int responseCode = result.a().c();
		if (responseCode == 0) {
			List<com.android.billingclient.api.Purchase> resultList = result.b();
			if (resultList.size() > 0) {
				FTTIAP.purchases = resultList;
				FTTIAP.SetPendingPurchaseUpdate(true);
				if (FTTIAP.pendingSku != null) {
					FTTIAP.Buy(FTTIAP.pendingSku);
				}
			}
		}
	}
}
