/*
 * Stand-in for Google Play Billing's consume parameters: the developer payload (b) and the
 * purchase token (c) of the purchase to consume.
 */
package com.android.billingclient.api;

public class ConsumeParams {
    final String developerPayload;
    final String purchaseToken;

    private ConsumeParams(String developerPayload, String purchaseToken) {
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String developerPayload;
        private String purchaseToken;

        public Builder b(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder c(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(developerPayload, purchaseToken);
        }
    }
}
