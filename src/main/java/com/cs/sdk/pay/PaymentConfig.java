package com.cs.sdk.pay;

/**
 * The product ids that the game sells, set by Payment.initSDK.
 */
public class PaymentConfig {
    public static String[] mAllNormalProducts;
    public static String[] mAllMonthProducts;

    public static String[] getAllNormalProducts() {
        return mAllNormalProducts;
    }

    public static String[] getAllMonthProducts() {
        return mAllMonthProducts;
    }
}
