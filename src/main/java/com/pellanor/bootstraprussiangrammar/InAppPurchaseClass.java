/*
 * Wraps the Play Billing client for one in-app product, whose id comes from _GlobalVariables, and
 * reports outcomes to a single listener. Each outcome is a ContentValues record tagged by a "type"
 * key: "prices", "purchased", "restored", "user_cancelled" or "some_error". The expected order
 * starts with BillingClientSetup, which caches the product's SkuDetails and price.
 * StartPurchaseFlow comes next, and its result returns to onPurchasesUpdated, which reports the
 * purchase, acknowledges it and posts it to the app server. TryRestorePurchases checks existing
 * purchases instead and can clear the local subscription; three BillingClient fields keep the
 * main, acknowledgement and restore connections apart, each built, connected, used, then ended and
 * set to null.
 */
package com.pellanor.bootstraprussiangrammar;

import android.app.Activity;
import android.content.ContentValues;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the library's purchase listener by its full name, because inside this class the
 * simple name PurchasesUpdatedListener refers to the nested interface declared below. Every client
 * built here registers this object, so all purchase results arrive in onPurchasesUpdated.
 */
public class InAppPurchaseClass implements com.android.billingclient.api.PurchasesUpdatedListener {

    /**
     * Single shared instance; getInstance keeps the activity and channel from its first call and
     * ignores later arguments.
     */
    private static InAppPurchaseClass mInstance= null;
    private Activity g_activity = null;
    private String g_channelid = "";
    private String g_productid = "";
    private BillingClient billingClient = null;
    /**
     * Separate clients let an acknowledgement or a restore run without touching the connection
     * held in billingClient, which CloseBillingConnection ends.
     */
    private BillingClient billingClientAcknowledge = null;
    private BillingClient billingClientRestore = null;

    /**
     * Reads the product id once, so a later change in _GlobalVariables does not reach an existing
     * instance.
     */
    public InAppPurchaseClass(Activity _activity, String channelid) {
        this.g_activity = _activity;
        this.g_channelid = channelid;
        this.g_productid = _GlobalVariables.getInstance().returnInappProductID();
    }

    public static synchronized InAppPurchaseClass getInstance(Activity _activity, String channelid) {
        if (mInstance == null) {
            mInstance = new InAppPurchaseClass(_activity, channelid);
        }
        return mInstance;
    }

    /**
     * Receives every result record; it must be set before any billing callback fires, since the
     * callbacks invoke it directly.
     */
    public interface SubscribeDataClassListener {
        void SubscribeDataClassListenerCallback(ContentValues result);
    }
    private SubscribeDataClassListener subscribeDataListener;
    public void SetSubscribeDataClassListener(SubscribeDataClassListener listener) { this.subscribeDataListener = listener; }

    /**
     * Clears the cached "inapp_priceunit" preference, builds the main client and fetches product
     * details once connected. A lost connection calls this method again, which builds a new client
     * and clears the preference again.
     */
    public void BillingClientSetup() {
        // Remove the stored price
        UserDataClass.getInstance().RemovePrefForKey("inapp_priceunit");
        billingClient = BillingClient.newBuilder(g_activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any setup code other than OK stops here with no listener call.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    QueryInAppPurchases();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Set up the connection again
                BillingClientSetup();
            }
        });
    }

    // Returns all info about products including price
    private SkuDetails skuDetails = null;
    /**
     * Filled by QueryInAppPurchases for the configured product only: price holds the formatted
     * local price string and priceunit the amount in micro-units, so 1.99 is held as 1990000.
     */
    private String price = null;
    private Long priceunit = null;
    /**
     * Calls startConnection again on the client made in BillingClientSetup and requests details
     * for the single product id as an INAPP item.
     */
    private void QueryInAppPurchases() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult BillingResult) {
                if (BillingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    List<String> skuList = new ArrayList<>();
                    skuList.add(g_productid);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() != 0) {
                                        // Every returned SKU produces a "prices" record for the
                                        // listener, but only the configured product is cached for
                                        // the purchase flow.
                                        for (SkuDetails skuDetails1 : skuDetailsList) {
                                            String sku = skuDetails1.getSku();
                                            String price = skuDetails1.getPrice();

                                            if (g_productid.equals(sku)) {
                                                skuDetails = skuDetails1;

                                                // Version with local specific price information
                                                InAppPurchaseClass.this.price = price;
                                                priceunit = skuDetails1.getPriceAmountMicros();
                                            }

                                            ContentValues cv = new ContentValues();
                                            cv.put("type", "prices");
                                            cv.put("productId", sku);
                                            cv.put("price", price);
                                            cv.put("price_currency_code", skuDetails1.getPriceCurrencyCode());
                                            cv.put("price_amount_micros", skuDetails1.getPriceAmountMicros());
                                            subscribeDataListener.SubscribeDataClassListenerCallback(cv);
                                        }
                                    } else {
                                        // Product ids not found
                                        skuDetailsList.size();
                                    }
                                    // Runs after any response, so billingClient is ended and
                                    // cleared once the details arrive; StartPurchaseFlow builds
                                    // its own client later.
                                    CloseBillingConnection();
                                }
                            });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Ends and clears the main client only when it reports ready; a client that never connected
     * keeps its reference.
     */
    public void CloseBillingConnection() {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
    }

    /**
     * Depends on the skuDetails cached by QueryInAppPurchases, so the price query has to finish
     * first. The billing screen opens over g_activity, and its result arrives in
     * onPurchasesUpdated.
     */
    public void StartPurchaseFlow(int chosenproduct) {
        // Let him buy the chosen product
        List<String> skuList = new ArrayList<> ();
        skuList.add(g_productid);

        billingClient = BillingClient.newBuilder(g_activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult BillingResult) {
                if (BillingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    BillingFlowParams flowParams;

                    flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                    billingClient.launchBillingFlow(g_activity, flowParams);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    public interface PurchasesUpdatedListener  {
        void PurchaseCallback(int purchaserequest);
    }
    private PurchasesUpdatedListener purchasesUpdatedListenerListener;
    public void SetPurchasesUpdatedListener(PurchasesUpdatedListener listener) { this.purchasesUpdatedListenerListener = listener; }

    /**
     * The Calendar round trip returns the same millisecond value it was given, and that value is
     * stored under "cp_subs".
     */
    private void SetCPSubs(String expiry_date, Long timeInMillis) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        long futuredate = calendar.getTime().getTime();

        UserDataClass.getInstance().SetPrefLong("cp_subs", futuredate);
    }

    /**
     * Handles results from any client built here. An OK code with purchases reports each matching
     * completed purchase, acknowledges it and sends it to the server. ITEM_ALREADY_OWNED starts a
     * non-silent restore whose outcome comes back as a "restored" record, and a cancel or any
     * other code sends one record. The main connection is closed at the end in every case.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            // Check that the user sub status isn't already set before processing
            int chansubstatus = UserDataClass.getInstance().GetChannelSubStatus(g_channelid);
            // With any status other than 0 the whole purchase list is skipped, including
            // acknowledgement and the server call.
            if (chansubstatus == 0) {
                for (Purchase p : purchases) {
                    // Purchases that are still pending fail the state check and produce no record.
                    if (p.getSkus().contains(g_productid) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        String purchaseToken = p.getPurchaseToken();
                        String orderId = p.getOrderId();
                        long purchaseTime = p.getPurchaseTime();
                        // Now set local subscription status
                        ContentValues cv = new ContentValues();
                        cv.put("type", "purchased");
                        cv.put("productID", g_productid);
                        cv.put("purchaseToken", purchaseToken);
                        // AddSubToServer later reads this record's "orderID", "productID" and
                        // "purchaseToken" keys, so these names must stay in step with it.
                        cv.put("orderID", orderId);
                        cv.put("purchaseTime", purchaseTime);
                        subscribeDataListener.SubscribeDataClassListenerCallback(cv);
                        // Confirm receipt of purchase
                        AcknowledgeSubscription(p);
                        // Tell the server
                        AddSubToServer(cv);
                    }
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Remotely setup the subscription status
            TryRestorePurchases(false);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            ContentValues cv = new ContentValues();
            cv.put("type", "user_cancelled");
            subscribeDataListener.SubscribeDataClassListenerCallback(cv);
        } else {
            // Handle any other error codes.
            ContentValues cv = new ContentValues();
            cv.put("type", "some_error");
            subscribeDataListener.SubscribeDataClassListenerCallback(cv);
        }
        CloseBillingConnection();
    }

    /**
     * Looks up owned INAPP purchases on a dedicated client. With silent false, a missing or
     * non-completed purchase is reported through RestoreFailed. With silent true nothing is
     * reported; word-file downloads stop and the subscription for the "russian" channel is removed
     * locally. Example: silent true and an empty list leave found at 0 and take that removal
     * branch.
     */
    public void TryRestorePurchases(boolean silent) {
        billingClientRestore = BillingClient.newBuilder(g_activity).setListener(this).enablePendingPurchases().build();
        billingClientRestore.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult BillingResult) {
                if (BillingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // Query if the user has purchased product already
                    billingClientRestore.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult,
                                                                     List<Purchase> list) {
                                    int found = 0;
                                    for (Purchase p : list) {
                                        //  list contains the inapp purchases associated with user
                                        String productId = p.getSkus().get(0);
                                        if (productId.equals(g_productid)) {

                                            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                // Now set local subscription status
                                                ContentValues cv = new ContentValues();
                                                cv.put("type", "restored");
                                                cv.put("success", true);
                                                cv.put("productID", g_productid);
                                                cv.put("silent", silent);
                                                cv.put("purchaseToken", p.getPurchaseToken());
                                                cv.put("orderID", p.getOrderId());
                                                cv.put("purchaseTime", p.getPurchaseTime());
                                                subscribeDataListener.SubscribeDataClassListenerCallback(cv);

                                                // Only confirm purchased state
                                                AcknowledgeSubscription(p);
                                            } else if (silent == false) {
                                                RestoreFailed();
                                            } else {
                                                // Update the app to remove pro content
                                                TopicsDataClass.getInstance(g_activity).StopDownloadingWordFiles();
                                                UserDataClass.getInstance().RemoveSubForChannel("russian");
                                            }

                                            // We've found what we're looking for
                                            found = 1;
                                        }
                                    }
                                    // found is a flag, not a count: several matching purchases
                                    // each produce their own record or failure but still leave it
                                    // at 1.
                                    if (found == 0) {
                                        if (silent == false) {
                                            // Purchase not found, return a fail
                                            RestoreFailed();
                                        } else {
                                            // Update the app to reflect no subscription
                                            TopicsDataClass.getInstance(g_activity).StopDownloadingWordFiles();
                                            UserDataClass.getInstance().RemoveSubForChannel("russian");
                                        }
                                    }

                                    // The restore client is ended after the response is handled,
                                    // whatever was found.
                                    billingClientRestore.endConnection();
                                    billingClientRestore = null;

                                }
                            });

                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * A failed restore carries only type and success, with no purchase fields.
     */
    private void RestoreFailed() {
        ContentValues cv = new ContentValues();
        cv.put("type", "restored");
        cv.put("success", false);
        subscribeDataListener.SubscribeDataClassListenerCallback(cv);
    }

    /**
     * Builds a new client into the shared billingClient field and requests INAPP purchase history;
     * the handler checks for an OK code and a non-null list.
     */
    public void QueryPurchasedItems() {

        billingClient = BillingClient.newBuilder(g_activity).setListener(this).enablePendingPurchases().build();
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                  List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

                    for (PurchaseHistoryRecord p : list) {

                    }
                }
            }
        });
    }

    /**
     * Reuses billingClientAcknowledge when it already exists; otherwise it builds and connects the
     * client and acknowledges once connected. Each acknowledgement response ends and clears that
     * client, so the next call builds a fresh one.
     */
    private void AcknowledgeSubscription(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                billingClientAcknowledge.endConnection();
                billingClientAcknowledge = null;
            }
        };

        // Tell Google Play we've received this purchase
        if (billingClientAcknowledge == null) {
            billingClientAcknowledge = BillingClient.newBuilder(g_activity).setListener(this).enablePendingPurchases().build();
            billingClientAcknowledge.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult BillingResult) {
                    if (BillingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        billingClientAcknowledge.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } else {
            billingClientAcknowledge.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Posts the purchase to the app server's addSub.php as form arguments. These are the user id
     * and device id from preferences, the channel, platform android, and the record's order id,
     * product id and purchase token, the last sent as transactionid. The server's reply is
     * ignored.
     */
    private void AddSubToServer(ContentValues cv) {

        String userid = UserDataClass.getInstance().GetPrefString("cp_userid");
        String udid = UserDataClass.getInstance().GetPrefString("cp_udid");
        String url = _GlobalVariables.getInstance().returnAppURL()+"addSub.php";
        String args = "userid="+userid+"&udid="+udid+"&language="+g_channelid+"&platform=android&orderid="+cv.getAsString("orderID")+"&productid="+cv.getAsString("productID")+"&transactionid="+cv.getAsString("purchaseToken");

        ServerCallPHPClass scphpc = new ServerCallPHPClass();
        scphpc.setServerTaskListener(new ServerCallPHPClass.OnServerTaskListener() {
            @Override
            public void serverResponse(String result) {
            }
        });
        scphpc.execute(url, args);
    }

    /**
     * Ends the main and restore clients when they are ready; the acknowledgement client is closed
     * only by its own response handler.
     */
    public void EndAll() {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
        if (billingClientRestore != null) {
            if (billingClientRestore.isReady()) {
                billingClientRestore.endConnection();
                billingClientRestore = null;
            }
        }
    }

}
