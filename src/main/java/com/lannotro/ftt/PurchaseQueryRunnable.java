/*
 * Calls billingClient.d with "inapp" and hands any non-null result to PurchaseResultRunnable on
 * the UI thread.
 */
package com.lannotro.ftt;

final class PurchaseQueryRunnable implements Runnable {
	@Override
	public void run() {
		com.android.billingclient.api.Purchase.a_2 result =
				FTTIAP.billingClient.d("inapp");
		if (result != null) {
			FTTMainActivity.instance.runOnUiThread(new PurchaseResultRunnable(result));
		}
	}
}
