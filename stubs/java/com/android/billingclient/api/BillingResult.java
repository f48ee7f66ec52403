/*
 * Stand-in for Google Play Billing's result of a call: its response code (0 is OK).
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** The response code, under the name the purchase query reads it by. */
    public int c() {
        return responseCode;
    }
}
