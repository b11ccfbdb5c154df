/*
 * Handles Google Play billing for the pay layer. dealInit creates the billing helper and, on the
 * UI thread, connects it; once connected it loads SKU details and re-processes purchases the store
 * still reports, handing each finished one to dealMissOrder. dealBuy launches a purchase flow and
 * reports success and price through a PayResult. getChargeDetailImmediate and dealGetChargeDetail
 * read the loaded SKU details and return them as JSON. purchaseMap is shared by the recovery and
 * buy paths and keeps the latest Purchase per SKU.
 */
package com.cs.sdk.pay.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cs.sdk.Action;
import com.cs.sdk.DataCenter;
import com.cs.sdk.GlobalHelper;
import com.cs.sdk.Logger;
import com.cs.sdk._Callback;
import com.cs.sdk.pay.PayBase;
import com.cs.sdk.pay.PayResult;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GooglePay extends PayBase {

    /**
     * Stays null until dealInit runs; dealBuy and getChargeDetailImmediate check it to fail early.
     */
    private BillingClientHelp mHelp = null;
    /**
     * Keyed by SKU, so a later purchase of the same SKU replaces the earlier entry.
     */
    private HashMap<String, Purchase> purchaseMap = new HashMap<>();

    @Override
    protected void dealInit( final Activity activity) {
        final String key = DataCenter.GetStringFromConfig("googlePayId", "");
        Logger.i("GooglePay doInit");
        // The helper is created at once, so dealBuy's null check passes even before the billing
        // connection finishes.
        mHelp = new BillingClientHelp(activity, key);
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                tryInit();
            }
        });
    }

    /**
     * The try covers only exceptions thrown while dealInit is being called. It does not cover
     * exceptions thrown later inside the result callbacks.
     */
    private void tryInit(){
        try{
            mHelp.dealInit(new _Callback() {
                @Override
                public void OnResult(Object obj) {
                    // The helper reports whether the connection came up as a Boolean. On false
                    // nothing further is queried.
                    boolean result = (boolean)obj;
                    if(!result){
                        Logger.i("dealInit >> 计费初始化失败");
                        return;
                    }
                    Logger.i("dealInit >> 计费初始化成功");
                    // SKU details are requested here. Price lookups in dealBuy and
                    // getChargeDetailImmediate depend on this data being loaded.
                    mHelp.querySkuDetails();
                    mHelp.queryPurchases(new _Callback() {
                        @Override
                        public void OnResult(Object obj) {
                            List<Purchase> list = (List<Purchase>)obj;
                            // A null or empty list means there is nothing to recover.
                            if(list == null || list.size() == 0){
                                return;
                            }
                            for (int i = 0; i < list.size(); i++) {
                                final Purchase purchase = list.get(i);
                                if(purchase == null){
                                    continue;
                                }
                                purchaseMap.put(purchase.getSku(), purchase);
                                Logger.i("已购买:"+purchase.toString());
                                // Only PURCHASED entries are finished here. PENDING and
                                // unspecified ones are recorded in purchaseMap and otherwise left
                                // alone.
                                switch (purchase.getPurchaseState()) {
                                    case Purchase.PurchaseState.PENDING:
                                    case Purchase.PurchaseState.UNSPECIFIED_STATE:
                                        break;
                                    case Purchase.PurchaseState.PURCHASED:
                                        // Subscriptions are acknowledged, one-time items are consumed
                                        if(mHelp.isSubsSku(purchase.getSku())){
                                            mHelp.acknowledgePurchase(purchase, new Action<Purchase>() {
                                                @Override
                                                public void onResult(Purchase value) {
                                                    // Runs whenever the helper invokes the action. No
                                                    // response code is checked on this path.
                                                    dealMissOrder(purchase.getSku());
                                                }
                                            });
                                        }else{
                                            mHelp.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                                                @Override
                                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                                    Logger.i("消费漏单结果:"+billingResult.getResponseCode()+", "+billingResult.getDebugMessage()+", "+purchaseToken);
                                                    // The missed order is reported only after a
                                                    // successful consume. On any other code,
                                                    // dealMissOrder is not called.
                                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                        dealMissOrder(purchase.getSku());
                                                    }
                                                }
                                            });
                                        }
                                        break;
                                    default:
                                }
                            }
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void dealBuy(final boolean isSub, final String productId, final Action<PayResult> callback) {
        if(mHelp == null){
            PayResult pr = new PayResult();
            pr.isSuccess = false;
            if(callback!= null){
                callback.onResult(pr);
            }
            return;
        }
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mHelp.initiatePurchaseFlow(productId, null, new _Callback() {
                    @Override
                    public void OnResult(Object obj) {
                        Purchase purchase = (Purchase)obj;
                        PayResult pr = new PayResult();
                        // The helper signals a failed or cancelled flow with a null Purchase.
                        if(purchase == null){
                            pr.isSuccess = false;
                        }else{
                            pr.isSuccess = true;
                            // Converts the price from micros to units. For example, 4990000 micros
                            // becomes 4.99.
                            pr.price = mHelp.getSkuDetail(productId).getPriceAmountMicros() / 1000000.0;
                            purchaseMap.put(productId, purchase);
                        }
                        if(callback != null){
                            callback.onResult(pr);
                        }
                    }
                });
            }
        });
    }

    @Override
    public JSONObject getChargeDetailImmediate(String cId) {
        // Returns null before dealInit, while SKU details are not loaded yet or when cId is unknown.
        if(mHelp == null){
            return null;
        }
        SkuDetails sd = mHelp.getSkuDetail(cId);
        if(sd == null){
            return null;
        }
        JSONObject itemJson = new JSONObject();
        try{
            itemJson.put("productId", sd.getSku() );
            itemJson.put("price_amount_micros", sd.getPriceAmountMicros() );
            itemJson.put("price_currency_code", sd.getPriceCurrencyCode() );
            itemJson.put("price", sd.getPrice() );
            // is_sub is 1 for a subscription SKU and 0 for everything else.
            itemJson.put("is_sub", BillingClient.SkuType.SUBS.equals(sd.getType())?1:0);
            itemJson.put("title", sd.getTitle());
            itemJson.put("description", sd.getDescription());
            return itemJson;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void dealGetChargeDetail(String productId, Action<String> callback) {
        // The lookup runs even when callback is null. Missing details are passed on as an empty
        // string, not null.
        JSONObject itemJson = getChargeDetailImmediate(productId);
        if(callback == null){
            return;
        }
        if(itemJson == null){
            callback.onResult("");
        }else{
            callback.onResult(itemJson.toString());
        }
    }




}
