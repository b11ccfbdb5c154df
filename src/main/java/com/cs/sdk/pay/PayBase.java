/*
 * Abstract base for a payment backend. Its public entry points initPay, buyProduct and
 * doGetChargesDetail each post their work to the UI thread through GlobalHelper.runOnUIThread,
 * then hand it to an abstract deal* hook that a subclass implements. The miss-order listener names
 * live in static fields, so every instance shares them. dealMissOrder sends a charge id to Unity
 * using whatever names setMissOrderListenerSender last stored, or null if it was never called.
 */
package com.cs.sdk.pay;

import android.app.Activity;

import com.cs.sdk.Action;
import com.cs.sdk.GlobalHelper;
import com.cs.sdk.Logger;
import com.cs.sdk.UnityHelper;

import org.json.JSONObject;

public abstract class PayBase {

    /**
     * Returns at once. dealInit runs later on the UI thread with the same activity.
     */
    public void initPay(final Activity activity){
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                dealInit(activity);
            }
        });
    }
    protected abstract void dealInit(Activity activity);

    /**
     * The callback passes unchanged to dealBuy, which decides when and on which thread it is
     * invoked.
     */
    public void buyProduct(final boolean isSub, final String productId, final Action<PayResult> callback) {
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                dealBuy(isSub,productId,callback);
            }
        });
    }


    /**
     * 获取之前保存的json数据
     * @param cId 订单号
     * @return 数据json
     */
    public JSONObject getChargeDetailImmediate(String cId) {
        // The base version always returns null. Payment.getChargeDetailImmediate turns that null
        // into "".
        return null;
    }

    /**
     * 获取远程订单信息
     */
    public void doGetChargesDetail(final String productId,final Action<String> callback) {
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                dealGetChargeDetail(productId,callback);
            }
        });
    }

    protected abstract void dealGetChargeDetail(String productId, Action<String> callback);
    protected abstract void dealBuy(boolean isSub, String productId, Action<PayResult> callback);

    /**
     * Static, so the value stays the same whichever PayBase instance set it.
     */
    private static String MissOrderListenerObjectName;//用于调用unity函数的对象名称。
    private static String MissOrderListenerMethodName;
    /** 设置掉单监听
     * 掉单时通过该对象与函数名通知使用方。
     */
    public void setMissOrderListenerSender(String objName, String methodName) {
        MissOrderListenerObjectName = objName;
        MissOrderListenerMethodName = methodName;
    }
    /**
     * A failed send to Unity is printed and swallowed, so the caller reporting the missed order is
     * not interrupted.
     */
    protected void dealMissOrder(String chargeId){
        try {
            Logger.i("dealMissOrder >> " + chargeId);
            UnityHelper.UnitySendMessage(MissOrderListenerObjectName,MissOrderListenerMethodName,chargeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
