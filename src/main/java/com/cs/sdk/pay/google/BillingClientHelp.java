/*
 * Wraps the billing library's BillingClient for in-app products and subscriptions. dealInit must
 * run first, because it creates mBillingClient, installs the purchase listener and connects. Later
 * requests go through executeServiceRequest, which runs them immediately when connected and
 * otherwise after one reconnect attempt. A purchase looks up SkuDetails, first in skuDetailsMap
 * and then in the SharedPreferences cache that querySkuDetails fills. It stores the caller's
 * callback in mPaymentCallback and launches the billing flow. The listener then verifies the
 * signature and acknowledges a subscription or consumes an in-app item. Finally it reports the
 * Purchase, or null on any failure, to that stored callback.
 */
package com.cs.sdk.pay.google;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cs.sdk.Action;
import com.cs.sdk.DataCenter;
import com.cs.sdk.Logger;
import com.cs.sdk._Callback;
import com.cs.sdk.pay.PaymentConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BillingClientHelp {
    private BillingClient mBillingClient;


    private Activity mActivity = null;
    /**
     * Filled by querySkuDetails responses. getSkuDetail checks this map before the persisted
     * cache.
     */
    private HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private String BASE_64_ENCODED_PUBLIC_KEY = "";

    /**
     * Set true only after a successful setup and reset on disconnect. executeServiceRequest reads
     * it to decide whether to reconnect first.
     */
    private boolean mIsServiceConnected = false;
    private int mBillingClientResponseCode = -1;
    /**
     * Holds the callback of the most recent purchase flow. The purchase listener reports every
     * result to it, so a newer flow replaces the callback of an older, unfinished one.
     */
    private _Callback mPaymentCallback = null;

    /**
     * The public key is used only by verifyValidSignature. Nothing connects until dealInit is
     * called.
     */
    public BillingClientHelp(Activity activity,String pubKey){
        mActivity = activity;
        BASE_64_ENCODED_PUBLIC_KEY = pubKey;
    }

    /**
     * The callback receives Boolean true or false from startServiceConnection, depending on
     * whether setup returned OK.
     */
    public void dealInit(final _Callback callback) {

        mBillingClient = BillingClient.newBuilder(mActivity).setListener(new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // A null list, for example from a cancelled or failed flow, is reported as a null
                // result.
                if (purchases == null) {
                    Logger.i("GooglePay >> dealInit >> onPurchasesUpdated >> " + billingResult.getResponseCode() + " >> null");
                    if(mPaymentCallback != null){
                        mPaymentCallback.OnResult(null);
                    }

                }else{
                    Logger.i("GooglePay >> dealInit >> onPurchasesUpdated >> " + billingResult.getResponseCode() + " >> " + purchases.size());
                    // A sku purchase has been completed. Do stuff here to update UI elements, etc.
                    final Purchase purchase = purchases.get(0);
                    // Only the first purchase in the list is examined. A signature that fails to
                    // verify, or throws, ends the flow with null before anything is acknowledged
                    // or consumed.
                    if (verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature()) == false) {
                        Logger.i("verifyValidSignature Fail");
                        if(mPaymentCallback != null){
                            mPaymentCallback.OnResult(null);
                        }
                        return;
                    }

                    // Subscriptions must be acknowledged and stay owned, while in-app items are
                    // consumed so that they can be bought again.
                    if(isSubsSku(purchase.getSku())){
                        acknowledgePurchase(purchase, new Action<Purchase>() {
                            @Override
                            public void onResult(Purchase value) {
                                if(mPaymentCallback != null){
                                    mPaymentCallback.OnResult(value);
                                }
                            }
                        });
                    }else{
                        consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                // Only an OK consume reports the purchase. Any other response code
                                // reports null, even though payment was made.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if(mPaymentCallback != null){
                                        mPaymentCallback.OnResult(purchase);
                                    }
                                }else{
                                    if(mPaymentCallback != null){
                                        mPaymentCallback.OnResult(null);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }).enablePendingPurchases().build();
        // The client must be built before connecting, because startServiceConnection calls
        // mBillingClient.
        startServiceConnection(callback);
    }
    /**
     * Calls back with the purchase only after a new acknowledgement succeeds. A purchase that is
     * not PURCHASED, or is already acknowledged, yields null at once without contacting the
     * service.
     */
    public void acknowledgePurchase(final Purchase purchase,final Action<Purchase> callback){

        // A pending purchase, for example, ends here with null.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {

            if(callback != null){
                callback.onResult(null);
            }
            return;
        }

        if (purchase.isAcknowledged()) {
            if(callback != null){
                callback.onResult(null);
            }
            return;
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // Calls mBillingClient directly, without executeServiceRequest, so it relies on the
        // connection the caller already has.
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    if(callback != null){
                        callback.onResult(purchase);
                    }
                }else{
                    if(callback != null){
                        callback.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * Collects owned in-app purchases plus, when supported and OK, subscription purchases, all in
     * one list. The finally block always invokes the callback; the list stays null after an
     * exception or the early return on a bad in-app response code.
     */
    public void queryPurchases(final _Callback callback){
        Runnable queryToExecute = new Runnable() {
            public void run() {
                List<Purchase> purchases = null;
                try{
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    // The subscription query only runs when the feature check returns OK.
                    if (areSubscriptionsSupported()) {
                        Purchase.PurchasesResult subscriptionResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        if(subscriptionResult != null && subscriptionResult.getPurchasesList() != null){
                            Logger.i("Querying subscriptions result code: " + subscriptionResult.getResponseCode() + " res: " + subscriptionResult.getPurchasesList().size());
                        }else if(subscriptionResult != null){
                            Logger.i("Querying subscriptions result code: " + subscriptionResult.getResponseCode() + " res: " + "null");
                        }else{
                            Logger.i("Querying subscriptions result code: " + subscriptionResult);
                        }
                        if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Subscription purchases are appended to the in-app result's list, so
                            // a single list is delivered.
                            purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                        } else {
                            Logger.i("Got an error response trying to query subscription purchases");
                        }
                    } else{
                        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Logger.i("Skipped subscription purchases query since they are not supported");
                        } else {
                            Logger.i("queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                        }
                    }
                    // A non-OK in-app response discards the whole result, subscriptions included,
                    // and the callback receives null.
                    if ((mBillingClient == null) || (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK)) {
                        Logger.i("Billing client was null or result code (" + (purchasesResult.getResponseCode())
                                + ") was bad - quitting");
                        return;
                    }
                    Logger.i("Query inventory was successful.");
                    purchases = purchasesResult.getPurchasesList();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (callback != null) {
                        callback.OnResult(purchases);
                    }
                }
            }
        };
        // Runs now if connected; otherwise it runs after a reconnect attempt, whether or not that
        // attempt succeeded.
        executeServiceRequest(queryToExecute);
    }
    /**
     * Issues two separate asynchronous queries, subscriptions first and then in-app products.
     * Either query is skipped when its list in PaymentConfig is null or empty.
     */
    public void querySkuDetails() {
        final String[] monthProducts = PaymentConfig.getAllMonthProducts();
        if(monthProducts != null && monthProducts.length>0){
            ArrayList<String> skuList = new ArrayList<String>();
            for(int i=0;i<monthProducts.length;i++){
                skuList.add(monthProducts[i]);
            }
            querySkuDetailsAsync(BillingClient.SkuType.SUBS,skuList);
        }
        final String[] normalProducts = PaymentConfig.getAllNormalProducts();
        if(normalProducts != null && normalProducts.length>0){
            ArrayList<String> skuList = new ArrayList<String>();
            for(int i=0;i<normalProducts.length;i++){
                skuList.add(normalProducts[i]);
            }
            querySkuDetailsAsync(BillingClient.SkuType.INAPP,skuList);
        }
    }
    /**
     * Results arrive asynchronously. Until they do, getSkuDetail can only answer from the
     * persisted cache.
     */
    private void querySkuDetailsAsync(final @BillingClient.SkuType String skuType, final ArrayList<String> skus) {
        Logger.i("querySkuDetailsAsync >> "+ skuType +" >> "+ Arrays.deepToString(skus.toArray()));
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skus).setType(skuType);
                // Make an async query for SKU details.
                Logger.i("querySkuDetailsAsync >> run");
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if(billingResult == null){
                            Logger.i("querySkuDetailsAsync >> onSkuDetailsResponse >> null");
                        }else{
                            Logger.i("querySkuDetailsAsync >> onSkuDetailsResponse >> " + billingResult.getResponseCode());
                        }
                        // An empty or null detail list leaves both the map and the cache
                        // unchanged.
                        if(skuDetailsList == null || skuDetailsList.size() == 0) return;

                        for(int i = 0; i < skuDetailsList.size(); i++){
                            SkuDetails skuDetails = skuDetailsList.get(i);
                            Logger.i(skuDetails.getSku() +" >> " + skuDetails.toString());
                            // Each SkuDetails is keyed by its sku id both in memory and in
                            // SharedPreferences, so purchase lookups still work after a restart,
                            // before a new query returns.
                            skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            cacheSkuDetails(skuDetails);
                        }
                    }
                });
            }
        };
        executeServiceRequest(queryRequest);
    }

    /**
     * The listener receives the consume result directly. Consuming goes through
     * executeServiceRequest, so it can trigger a reconnect.
     */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        Logger.i("consumeAsync >> " + purchaseToken);
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Creating a consume param
                ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
                consumeParams.setPurchaseToken(purchaseToken);

                mBillingClient.consumeAsync(consumeParams.build(), listener);
            }
        };

        executeServiceRequest(consumeRequest);
    }
    /**
     * Fails at once with null when no SkuDetails is known for skuId in the map or the cache.
     * oldSku is only logged here.
     */
    public void initiatePurchaseFlow(final String skuId,final String oldSku, final _Callback callback) {

        try{
            final SkuDetails skuDetail = getSkuDetail(skuId);
            if(skuDetail == null){
                if(callback != null){
                    callback.OnResult(null);
                }
                return;
            }

            Logger.i("initiatePurchaseFlow >> " + skuDetail.toString());
            Logger.i("oldSku >> " + oldSku);

            // Runs now or after a reconnect attempt. The callback is stored only when the flow is
            // about to launch, so the purchase listener reports to it.
            Runnable purchaseFlowRequest = new Runnable() {
                @Override
                public void run() {
                    mPaymentCallback = callback;
                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetail)
                            .build();
                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                }
            };

            executeServiceRequest(purchaseFlowRequest);
        }catch(Exception e){
            e.printStackTrace();
            if(callback != null){
                callback.OnResult(null);
            }
        }
    }

    /**
     * Like initiatePurchaseFlow, but it replaces an existing subscription. It looks up the
     * purchase token of oldSku among the currently owned subscriptions and passes both to the
     * billing flow.
     */
    public void initiateMonthPurchaseFlow(final String skuId,final String oldSku, final _Callback callback) {

        try{
            final SkuDetails skuDetail = getSkuDetail(skuId);
            if(skuDetail == null){
                if(callback != null){
                    callback.OnResult(null);
                }
                return;
            }

            Logger.i("initiatePurchaseFlow >> " + skuDetail.toString());
            Logger.i("oldSku >> " + oldSku);

            Runnable purchaseFlowRequest = new Runnable() {
                @Override
                public void run() {
                    // If no owned subscription matches oldSku, the token stays "".
                    String purchaseToken = "";
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    List<Purchase> purchaseList = purchasesResult.getPurchasesList();

                    // A null subscription list ends the flow with null before launching.
                    if(purchaseList ==null){
                        Logger.e("purchasesList");
                        if(callback != null){
                            callback.OnResult(null);
                        }
                        return;
                    }
                    // Use the token of the subscription being replaced
                    for(Purchase p : purchaseList){
                        // When several owned subscriptions match, the last one's token is used.
                        if(p.getSku().equals(oldSku)){
                            purchaseToken = p.getPurchaseToken();
                        }
                    }
                    mPaymentCallback = callback;
                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetail)
                            .setOldSku(oldSku,purchaseToken)
                            .setReplaceSkusProrationMode(1)
                            .build();
                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                }
            };

            executeServiceRequest(purchaseFlowRequest);
        }catch(Exception e){
            e.printStackTrace();
            if(callback != null){
                callback.OnResult(null);
            }
        }
    }

    /**
     * Uses the type of the known SkuDetails when there is one. Otherwise it falls back to the
     * configured month product list; for example, an uncached sku "a" with month products {"a"}
     * returns true. Any exception gives false.
     */
    public boolean isSubsSku(String skuId){
        try{
            SkuDetails skuDetails = getSkuDetail(skuId);
            if(skuDetails == null){
                String[] monthProducts = PaymentConfig.getAllMonthProducts();
                if(monthProducts == null || monthProducts.length==0){
                    return false;
                }
                for(int i=0;i<monthProducts.length;i++){
                    if(skuId.equals(monthProducts[i])){
                        return true;
                    }
                }
                return false;
            }

            String skuType = skuDetails.getType();
            if(BillingClient.SkuType.SUBS.equals(skuType)){
                return true;
            }else{
                return false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private void cacheSkuDetails(SkuDetails skuDetails){
        if(skuDetails == null)return;
        // Stored under the sku id itself as key, with the original JSON as value. getCacheSku
        // rebuilds the SkuDetails from that JSON.
        DataCenter.SetStringToSp(skuDetails.getSku(), skuDetails.getOriginalJson());
    }

    /**
     * Returns null when the sku is neither in memory nor in the cache. The purchase flows treat
     * that as failure.
     */
    protected SkuDetails getSkuDetail(String sku){
        SkuDetails skuDetails = null;
        if(skuDetailsMap.containsKey(sku)) {
            skuDetails = skuDetailsMap.get(sku);
        }

        if(skuDetails == null){
            skuDetails = getCacheSku(sku);
        }

        return skuDetails;
    }
    private SkuDetails getCacheSku(String sku){
        try {
            String skudetail = DataCenter.GetStringFromSp(sku,"");
            if(TextUtils.isEmpty(skudetail))return null;
            // The constructor parses the JSON; a parse error is caught and gives null.
            return new SkuDetails(skudetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * True only for an OK response. A null result or an exception gives false.
     */
    private boolean areSubscriptionsSupported() {
        try {
            BillingResult result = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if(result == null)return false;
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Logger.i("areSubscriptionsSupported() got an error response: " + result.getResponseCode());
            }
            return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }
    /**
     * There is one reconnect attempt per call made while disconnected. The runnable runs in the
     * callback whatever the setup result, so requests still run against an unconnected client if
     * setup fails.
     */
    private void executeServiceRequest(final Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(new _Callback() {
                @Override
                public void OnResult(Object obj) {
                    if(runnable != null){
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * Connection state changes only here. OK sets mIsServiceConnected, and a later disconnect
     * clears it, so the next executeServiceRequest reconnects.
     */
    private void startServiceConnection(final _Callback callback) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                Logger.i("startServiceConnection >> onBillingSetupFinished >> " + billingResult.getResponseCode());
                if (billingResult == null) {
                    if (callback != null) {
                        callback.OnResult(false);
                    }
                    return;
                }

                // Any code other than OK leaves mIsServiceConnected unchanged and reports false.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    mIsServiceConnected = true;

                    if (callback != null) {
                        callback.OnResult(true);
                    }
                }else{
                    if (callback != null) {
                        callback.OnResult(false);
                    }
                }
                // Records the last setup response code whether or not setup succeeded.
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.i("startServiceConnection >> onBillingServiceDisconnected");
                mIsServiceConnected = false;
            }
        });
    }


    /**
     * Checks the purchase JSON and signature against the key passed to the constructor, using
     * Security.verifyPurchase. An exception counts as an invalid signature.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        Logger.i("verifyValidSignature");

        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (Exception e) {
            Log.e("ContentValues", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }
}
