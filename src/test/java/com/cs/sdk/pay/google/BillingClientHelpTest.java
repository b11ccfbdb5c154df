/*
 * Tests BillingClientHelp, GooglePay and Security directly, without the Payment facade. setUp
 * empties the store and sets GlobalHelper's activity. It points DataCenter at that activity, reads
 * the store's public key from the googlePayId config entry and fills PaymentConfig's static
 * product lists, which the helper consults.
 */
package com.cs.sdk.pay.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cs.sdk.DataCenter;
import com.cs.sdk.GlobalHelper;
import com.cs.sdk._Callback;
import com.cs.sdk.pay.PaymentConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingClientHelpTest {
    private Activity activity;
    private String key;

    @Before
    public void setUp() {
        BillingClient.resetStore();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalHelper.setCurrentActivity(activity);
        DataCenter.InitSp(activity);
        // The same key is passed both to BillingClientHelp and to Security.verifyPurchase below.
        key = DataCenter.GetStringFromConfig("googlePayId", "");
        // PaymentConfig's lists are static, so each test sets both of them again.
        PaymentConfig.mAllNormalProducts = new String[]{"coins_100"};
        PaymentConfig.mAllMonthProducts = new String[]{"vip_month", "vip_month_plus"};
    }

    private List<Purchase> ownedSubs() {
        return BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
    }

    @Test
    public void monthPurchaseFlowReplacesOwnedOldSubscription() {
        BillingClient.addOwnedPurchase("vip_month");
        BillingClientHelp help = new BillingClientHelp(activity, key);
        // dealInit and querySkuDetails run before the flow. The store answers every call
        // synchronously, so results is already filled when initiateMonthPurchaseFlow returns.
        help.dealInit(null);
        help.querySkuDetails();
        BillingClient.payNextPurchase(true);
        final List<Object> results = new ArrayList<Object>();
        // This replaces the owned vip_month with vip_month_plus: afterwards only the new
        // subscription is owned and acknowledged, and the callback receives it as a Purchase.
        help.initiateMonthPurchaseFlow("vip_month_plus", "vip_month", new _Callback() {
            @Override
            public void OnResult(Object obj) {
                results.add(obj);
            }
        });
        assertEquals("vip_month_plus", ((Purchase) results.get(0)).getSku());
        List<Purchase> owned = ownedSubs();
        assertEquals(1, owned.size());
        assertEquals("vip_month_plus", owned.get(0).getSku());
        assertTrue(owned.get(0).isAcknowledged());
    }

    @Test
    public void chargeDetailBeforeInitIsNull() {
        // A GooglePay that was never initialised gives null, whereas
        // Payment.getChargeDetailImmediate gives an empty string for an unknown id.
        assertNull(new GooglePay().getChargeDetailImmediate("coins_100"));
    }

    @Test
    public void isSubsSkuFallsBackOnConfiguredMonthProducts() {
        BillingClientHelp help = new BillingClientHelp(activity, key);
        // With nothing queried from the store, the helper still sorts SKUs by PaymentConfig's
        // month list.
        assertTrue(help.isSubsSku("vip_month"));
        assertFalse(help.isSubsSku("coins_100"));
    }

    @Test
    public void securityAcceptsStoreSignatureAndRejectsTamperedData() throws Exception {
        BillingClient.addOwnedPurchase("vip_month");
        Purchase purchase = ownedSubs().get(0);
        // A purchase read back from the store verifies under the config key; swapping in another
        // product id in its JSON breaks the signature.
        assertTrue(Security.verifyPurchase(key, purchase.getOriginalJson(), purchase.getSignature()));
        String tampered = purchase.getOriginalJson().replace("vip_month", "vip_month_plus");
        assertFalse(Security.verifyPurchase(key, tampered, purchase.getSignature()));
    }
}
