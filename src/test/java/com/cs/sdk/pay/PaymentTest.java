/*
 * Drives the Payment facade the way Unity calls it, then checks the outcome against the billing
 * store's owned purchases and the calls recorded by UnityPlayer and AppEventsLogger. setUp empties
 * that shared static state and launches the shell with storage granted. It then registers a
 * miss-order listener, and each test calls initSDK before it buys anything. Work posted to the
 * main looper runs only when idle() drains it, so assertions on what Unity received come after
 * idle.
 */
package com.cs.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cs.sdk.Action;
import com.cs.sdk.DataCenter;
import com.cs.sdk.shell.ShellMainActivity;
import com.facebook.appevents.AppEventsLogger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Payment as Unity calls it, after the shell has launched; Unity's side is read from the
 * UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The store, the sent messages and the logged events are all static and outlive a test, so
        // each test starts with them empty.
        BillingClient.resetStore();
        UnityPlayer.SENT.clear();
        AppEventsLogger.LOGGED.clear();
        // DataCenter keeps its context in a static field; pointing it at this test's app keeps
        // preference and config reads on this app.
        DataCenter.InitSp(app);
        // With storage already granted, the shell goes straight into the game and shows no
        // permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(ShellMainActivity.class).setup();
        idle();
        Payment.registerMissOrderListener("Shop", "OnMissOrder");
    }

    private static void idle() {
        // Robolectric's main looper holds posted work, such as GlobalHelper.runOnUIThread
        // runnables, until it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void initSDK() {
        // Two one-time products and two subscriptions, all of them in the store's catalog; idle
        // lets anything initSDK posted finish.
        Payment.initSDK(new String[]{"coins_100", "coins_500"}, new String[]{"vip_month", "vip_month_plus"});
        idle();
    }

    /**
     * Returns the message of the last call sent to Unity after asserting that it went to
     * Shop.OnBuy. If buy sent nothing new, the check fails against an earlier message, or it
     * throws when nothing was ever sent.
     */
    private static String buy(String productId, boolean isMonth) {
        Payment.buy(productId, isMonth, "Shop", "OnBuy");
        idle();
        String[] sent = UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1);
        assertEquals("Shop.OnBuy", sent[0] + "." + sent[1]);
        return sent[2];
    }

    private List<Purchase> owned(String skuType) {
        // The store's owned purchases are static, so a fresh client sees whatever Payment's own
        // client left behind.
        return BillingClient.newBuilder(app).build().queryPurchases(skuType).getPurchasesList();
    }

    private static List<String> sentTo(String methodName) {
        // Collects, in sending order, the message of every Unity call to methodName, whatever
        // object it was addressed to.
        List<String> messages = new ArrayList<String>();
        for (String[] sent : UnityPlayer.SENT) {
            if (methodName.equals(sent[1])) {
                messages.add(sent[2]);
            }
        }
        return messages;
    }

    @Test
    public void initSettlesOwnedPurchasesAndTellsMissOrderListener() {
        // Both purchases start unacknowledged. After init, each product id must reach OnMissOrder,
        // the one-time product must be consumed (no longer owned) and the subscription must be
        // acknowledged.
        BillingClient.addOwnedPurchase("coins_100");
        BillingClient.addOwnedPurchase("vip_month");
        initSDK();
        assertEquals("[coins_100, vip_month]", sentTo("OnMissOrder").toString());
        assertTrue(owned(BillingClient.SkuType.INAPP).isEmpty());
        assertTrue(owned(BillingClient.SkuType.SUBS).get(0).isAcknowledged());
    }

    @Test
    public void paidProductAnswersTrueIsReportedConsumedAndCanBeBoughtAgain() {
        initSDK();
        final List<Boolean> results = new ArrayList<Boolean>();
        // A second purchase of the same one-time product only succeeds if the first was consumed,
        // because the store answers ITEM_ALREADY_OWNED for an SKU that is still owned.
        for (int i = 0; i < 2; i++) {
            // payNextPurchase covers only the next purchase flow, so it is set again on every
            // pass.
            BillingClient.payNextPurchase(true);
            Payment.buy("coins_100", false, new Action<Boolean>() {
                @Override
                public void onResult(Boolean value) {
                    results.add(value);
                }
            });
            idle();
        }
        assertEquals("[true, true]", results.toString());
        // 0.99 is coins_100's 990000 micros divided by one million; each successful buy logs one
        // purchase event.
        assertEquals("[fb_mobile_purchase 0.99 USD, fb_mobile_purchase 0.99 USD]", AppEventsLogger.LOGGED.toString());
        assertTrue(owned(BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void paidSubscriptionAnswersOneIsAcknowledgedAndReported() {
        initSDK();
        BillingClient.payNextPurchase(true);
        // A subscription answers "1" to Unity, where a one-time product gives true through the
        // Action; 9.99 comes from vip_month's 9990000 micros.
        assertEquals("1", buy("vip_month", true));
        assertTrue(owned(BillingClient.SkuType.SUBS).get(0).isAcknowledged());
        assertTrue(AppEventsLogger.LOGGED.get(0).startsWith("Subscribe 9.99 "));
    }

    @Test
    public void unpaidUnknownOrBadlySignedPurchaseAnswersZero() {
        initSDK();
        // No paid flow has been set, so the store ends the flow as cancelled.
        assertEquals("0", buy("coins_100", false));
        BillingClient.payNextPurchase(true);
        // gems_unknown is outside the catalog, so it answers 0 even though the next flow is paid.
        assertEquals("0", buy("gems_unknown", false));

        // This flow is paid, but the signature covers other data. The purchase stays owned and
        // unacknowledged, and no Facebook event is logged.
        BillingClient.payNextPurchase(false);
        assertEquals("0", buy("coins_500", false));
        List<Purchase> owned = owned(BillingClient.SkuType.INAPP);
        assertEquals("coins_500", owned.get(0).getSku());
        assertFalse(owned.get(0).isAcknowledged());
        assertTrue(AppEventsLogger.LOGGED.isEmpty());
    }

    @Test
    public void chargeDetailImmediateGivesSkuJsonOrEmpty() throws Exception {
        initSDK();
        // The detail JSON holds the catalog fields plus is_sub, which is 1 for a subscription and
        // 0 for a one-time product.
        JSONObject json = new JSONObject(Payment.getChargeDetailImmediate("vip_month"));
        assertEquals("vip_month", json.getString("productId"));
        assertEquals(9990000L, json.getLong("price_amount_micros"));
        assertEquals("USD", json.getString("price_currency_code"));
        assertEquals("$9.99", json.getString("price"));
        assertEquals(1, json.getInt("is_sub"));
        assertEquals("VIP Month", json.getString("title"));
        assertEquals("VIP Month", json.getString("description"));
        assertEquals(0, new JSONObject(Payment.getChargeDetailImmediate("coins_100")).getInt("is_sub"));
        // An unknown id gives an empty string rather than JSON.
        assertEquals("", Payment.getChargeDetailImmediate("gems_unknown"));
    }

    @Test
    public void chargesDetailReachesUnityAfterTheHop() {
        initSDK();
        // getChargesDetail answers through posted work, so nothing reaches Unity until idle runs.
        Payment.getChargesDetail("coins_500", "Shop", "OnDetail");
        Payment.getChargesDetail("gems_unknown", "Shop", "OnDetail");
        assertTrue(sentTo("OnDetail").isEmpty());
        idle();
        // After idle, the answers arrive in call order: the known product's JSON, which matches
        // getChargeDetailImmediate, then the unknown one's empty string, which prints as "[json,
        // ]".
        assertEquals("[" + Payment.getChargeDetailImmediate("coins_500") + ", ]", sentTo("OnDetail").toString());
    }
}
