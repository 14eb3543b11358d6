/*
 * Stand-in for the Play Billing client, which is not served here. It answers unpaid: the store
 * lists the product with its price, but no purchase flow charges the user and the account owns
 * nothing. Like the real client, it calls back on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Answers every call from fixed data without checking isReady, so it replies even before
 * startConnection or after endConnection, where the real client reports SERVICE_DISCONNECTED.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** The store's one-time products: product id, price in micros, currency. */
    private static final String[][] CATALOGUE = {{"grammar_russian", "4990000", "USD"}};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Accepts a null listener and a builder without enablePendingPurchases, both of which the
         * real builder rejects.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * ready is set at once and onBillingServiceDisconnected never fires, while the real client
     * becomes ready only after its service connects.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String[] product : CATALOGUE) {
            if (params.getSkuType().equals(SkuType.INAPP) && params.getSkusList().contains(product[0])) {
                long micros = Long.parseLong(product[1]);
                NumberFormat format = NumberFormat.getCurrencyInstance();
                format.setCurrency(Currency.getInstance(product[2]));
                found.add(new SkuDetails(product[0], format.format(micros / 1e6), micros, product[2]));
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** The flow opens and the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    /** The account owns no purchases. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        mainHandler.post(() -> responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }
}
