/*
 * Gives Unity a set of static payment calls, all routed to one lazily created PayBase, which is a
 * GooglePay. initSDK stores the normal and subscription product id lists in PaymentConfig, then
 * starts billing only when the googlePayId config value is non-empty. buy reduces the backend's
 * PayResult to a boolean; on success with a positive price it first logs a purchase or
 * subscription event through FacebookShareManager. The string overload of buy and getChargesDetail
 * send their results to a named Unity object and method instead of a Java callback.
 */
package com.cs.sdk.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.cs.sdk.Action;
import com.cs.sdk.DataCenter;
import com.cs.sdk.GlobalHelper;
import com.cs.sdk.Logger;
import com.cs.sdk.UnityHelper;
import com.cs.sdk.facebook.FacebookShareManager;
import com.cs.sdk.pay.google.GooglePay;

import java.util.Arrays;

import org.json.JSONObject;

public class Payment {
    private static PayBase mImpl;
    /**
     * The first call creates the GooglePay instance, and every later call reuses it. Listener
     * names and billing state therefore persist across calls.
     */
    private static PayBase getPayLogic(){
        if(mImpl==null){
            mImpl=new GooglePay();
        }
        return mImpl;
    }

    /**
     * 设置所有的商品，并初始化支付
     */
    public static void initSDK(String[] normalProducts,String[] monthProducts){
        // The caller's arrays are stored by reference, so the caller must not change them
        // afterwards.
        PaymentConfig.mAllNormalProducts = normalProducts;
        PaymentConfig.mAllMonthProducts = monthProducts;
        // Each log prints true when that list is null, not when it is set.
        Logger.e("mAllNormalProducts setProducts "+(PaymentConfig.mAllNormalProducts==null));
        Logger.e("mAllMonthProducts setProducts "+(PaymentConfig.mAllMonthProducts==null));
        if(PaymentConfig.mAllNormalProducts!=null){
            Logger.e(Arrays.deepToString(PaymentConfig.mAllNormalProducts));
        }
        if(PaymentConfig.mAllMonthProducts!=null){
            Logger.e(Arrays.deepToString(PaymentConfig.mAllMonthProducts));
        }
        // Uses whichever activity GlobalHelper currently holds as the current one.
        doInitPay(GlobalHelper.getmCurrentActivity());

    }
    private static void doInitPay(final Activity activity) {
        // The config value is only tested for emptiness here; it is not passed to initPay.
        final String base64EncodedPublicKey = DataCenter.GetStringFromConfig("googlePayId","");
        if(!TextUtils.isEmpty(base64EncodedPublicKey)){
            getPayLogic().initPay(activity);
        }else{
            Logger.e("你需要在cha.chg中配置谷歌计费的ID----googlePayId");
        }
    }



    /**
     * 购买 异步函数 + 回调
     */
    public static void buy(final String productId, final boolean isMonth, final Action<Boolean> callback){
        // isMonth is passed as isSub, so it selects the subscription purchase path.
        getPayLogic().buyProduct(isMonth,productId,new Action<PayResult>() {
            @Override
            public void onResult(PayResult value) {
                if(value.isSuccess){
                    // A price of zero or below skips analytics, but success is still reported to
                    // the caller.
                    if(value.price>0){//上报计费数据
                        if(isMonth){
                            FacebookShareManager.logSubscribeEvent(productId,value.price);
                        }else {
                            FacebookShareManager.logPurchaseEvent(value.price);
                        }
                    }
                    if(callback!=null){
                        callback.onResult(true);
                    }
                }else {
                    if(callback!=null){
                        callback.onResult(false);
                    }
                }
            }
        });
    }
    /**
     * 购买 异步函数，结果以"1"/"0"通过Unity消息返回
     */
    public static void buy(final String productId, final boolean isMonth, final String objectName, final String callbackName){
        // Wraps the Boolean callback so that true is sent as "1" and false as "0" to
        // objectName.callbackName.
        buy(productId, isMonth, new Action<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                if(value){
                    UnityHelper.UnitySendMessage(objectName,callbackName,"1");
                }else {
                    UnityHelper.UnitySendMessage(objectName,callbackName,"0");
                }
            }
        });
    }
    /** 立即获取本地订单详细信息
     * @param cId 不能是""
     * @return 订单json字符串，没有数据时返回""
     */
    public static String getChargeDetailImmediate(final String cId) {
        // The base PayBase returns null unless the implementation overrides it, and null becomes
        // "".
        JSONObject json = getPayLogic().getChargeDetailImmediate(cId);
        if(json ==null){
            return "";
        }
        return  json.toString();
    }

    /** 获取远程订单信息
     * 该函数为异步，结果json字符串通过Unity消息发送给objectName的methodName。
     */
    public static void getChargesDetail(final String productId,final String objectName, final String methodName){
        // The implementation's string reaches Unity unchanged, whatever form it takes.
        getPayLogic().doGetChargesDetail(productId,new Action<String>() {
            @Override
            public void onResult(String value) {
                Logger.d("GetChargesDetail onresult "+value);
                UnityHelper.UnitySendMessage(objectName,methodName,value);
            }
        });
    }
    /**
     * The names end up in PayBase's static fields, which dealMissOrder reads.
     */
    public static void registerMissOrderListener(String objectName, String methodName) {
        getPayLogic().setMissOrderListenerSender(objectName, methodName);
    }

}
