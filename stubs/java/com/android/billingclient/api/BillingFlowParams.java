/*
 * Stand-in for the Play Billing client, which is not served here. It answers unpaid: the store
 * lists the product with its price, but no purchase flow charges the user and the account owns
 * nothing. Like the real client, it calls back on the main looper.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
