/*
 * Reports payments as Facebook app events, each through a logger made for GlobalHelper's current
 * activity; both events always state US dollars, whatever currency the store charged in.
 */
package com.cs.sdk.facebook;

import android.os.Bundle;

import com.cs.sdk.GlobalHelper;
import com.cs.sdk.Logger;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Reports payments to Facebook as app events.
 */
public class FacebookShareManager {
    private static final String CURRENCY = "USD";

    public static void logPurchaseEvent(double price) {
        Logger.i("logPurchaseEvent " + price);
        // BigDecimal.valueOf takes the double's shortest decimal text, so 0.99 is logged as 0.99
        // and not as its long binary expansion.
        AppEventsLogger.newLogger(GlobalHelper.getmCurrentActivity()).logPurchase(BigDecimal.valueOf(price), Currency.getInstance(CURRENCY));
    }

    public static void logSubscribeEvent(String productId, double price) {
        Logger.i("logSubscribeEvent " + productId + " " + price);
        Bundle params = new Bundle();
        params.putString("fb_content_id", productId);
        params.putString("fb_currency", CURRENCY);
        // Subscribe is a named event: price goes as its value to sum, while the product id and
        // currency go as parameters.
        AppEventsLogger.newLogger(GlobalHelper.getmCurrentActivity()).logEvent("Subscribe", price, params);
    }
}
