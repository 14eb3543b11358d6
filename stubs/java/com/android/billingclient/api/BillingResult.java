/*
 * Stand-in for the Play Billing client, which is not served here. It answers unpaid: the store
 * lists the product with its price, but no purchase flow charges the user and the account owns
 * nothing. Like the real client, it calls back on the main looper.
 */
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            return result;
        }
    }
}
