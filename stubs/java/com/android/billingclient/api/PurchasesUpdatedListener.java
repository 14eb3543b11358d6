/*
 * Stand-in for the Play Billing client, which is not served here. It answers unpaid: the store
 * lists the product with its price, but no purchase flow charges the user and the account owns
 * nothing. Like the real client, it calls back on the main looper.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
