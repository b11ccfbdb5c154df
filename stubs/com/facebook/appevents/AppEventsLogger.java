// Stand-in for the Facebook SDK's AppEventsLogger: it sends nothing, it logs each event it is given
// and keeps it in LOGGED so that a test can read it.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** Each event, as "name value currency" or "name value params". */
    public static final List<String> LOGGED = new ArrayList<String>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        log("fb_mobile_purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName + " " + valueToSum + " " + parameters);
    }

    private static void log(String event) {
        Log.i("AppEventsLogger", event);
        LOGGED.add(event);
    }
}
