// Stand-in for Google Play Billing's BillingClient (3.x API): Play is a billing service, so this
// build plays the store for this device itself. It has its own small catalog, keeps the purchases
// owned here, consumes and acknowledges them, replaces subscriptions, and signs the purchase data
// it hands out with its own fixed key (its public key is "googlePayId" in cha.chg). It answers
// unpaid: a purchase flow ends as cancelled, unless a test calls payNextPurchase or
// addOwnedPurchase. Callbacks run at once, on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC/7lduVoyw0dazyOMm0TBUpKOEp6jS0+qkSDKO1oq7EV6VYi6zgLM0nqfTU5hQVbZ22JTdAEn4wUdEUh4K9VH4vf9EG1oSfF03vguVePm0mM+yXJsLIMTAI5oO8JYquD9yZimlbeRgeWRW4h1HvqZuPbFcnM1oQWPQoV8Iyuaz631+KsgExVHAoRjq8WkAZ/CdkCeTSFkgC8Bx9MuOKSy1ee9gcqmiwlZzdpk/ILN7eMBYpd6Y07wxoQFhGS61O76U5ACYuF7nL46LBgRu6M71anIUXt8k/rxqA+3SdfOuFiqnXUQYNga71189YI0dtU9KN43rZVHDmQ1RuEfwhhYZEeIACLEXtwJTCPXNJUspnF9MtwKjhQTNA4SaA4RWNv8NW/B2dVdokyASRT0X5l/arBTaKHM0fu02d7koz641u6eXjAZMta7aJz9+lMJm4sdPYCh5kcKWpnFkwYlvUomtI7rf4Ls3NLD27qvOJciLH5HUlNzmjloWwia1Vw+HQBhQG2s9olTQzd34RzdPcmcqZuzEpnhWuQBM00tnVp9DeVxqPHfG1K4a70nKL0ksIYYNQa21iBSprD5zpn8antThIWTJG1zVmSDTtIwbXMNnSh5m/G5OAqHuLaXiVfzC3Nw2uTeaE85rcE611DczAHUamyk6XW4yox1qy+wyPmZMVYwBIFUx7D8ACKAOqGD+F6FxaWTMAHZSZq2YqATAqexH9rSd0dDAwMotR0K6gZj00ici1sV8LMroveurDReo34NX8C87SAEyy9WvEzxzI+JkuIpHNq5ju2b3fcWnq2BCVyMeOWFHIEnnf7YxCmF0ShKqsIoU/sk1mwwXIEGcwCyC+LUuZ/qX66aiO5aj7pVBtUXRDAvcxv02IqzBOfKP1tJ+eRgr6gtu3kPSVKeR6n4ZyHa9rhF6tiPMpsu3j1bOU5onLCAWjjJTHoy9v0Z+eA6/MH4iacjEnjI7ZljRLNunSSsSyT+xetprkaIP7PyVJOvqeqaD8Zg2PKk8ZYdbMZAF3j5pA7csql9CLSXrfXStXkJRaR1qw7ecYRxVh3chZiWuod/MQkAiywexMeUOdjcI4gpcLFzgwhLnLDL4gCOam2af6rJ5UiV/QrOQ8V+SiEFAeTsYxdhv1bb7nu1UV6JxBFPrpydlx85lzu9RyEmYQDhuczD/iyU5+/+j/8tucFUCKixfR3AkirQMSCUQg0WYQ9JlJuVTZJKgt70ee9uCVuXl/eDUj1lh3uESLZrf/pgh9ZY+MDYND6/ks18G/bnGewk2EbPSYJd+fVbIEtow10FaPlFuxEzAhi4Ng8jlY48USWARp20cX3o5eF8I14BTjgWvVJKj6agiZbDtZcRl8Qaf5HuReRZk2uUVbQEaMDpEQdxkClsKnOHDkGefOsHRPnupvDr+xMykP64A2x3VT+VNuh0SWPCoh4X8r+9OpWAI/hpedo+uY715j2Xj6n/JtrB7meA0zlrqm/KjSFDXJ0bK2qBVwRYaLtAuc2s/FUOUNTRJ2KQPX+Y8ng5IKBQleEWjyW2xMosgTqPcMi0545W3El9pGpSMeuz=";
    /** The catalog: SKU id to its details. */
    private static final Map<String, JSONObject> CATALOG = new LinkedHashMap<String, JSONObject>();
    /** The purchases owned on this device: purchase token to purchase data. */
    private static final Map<String, JSONObject> OWNED = new LinkedHashMap<String, JSONObject>();
    private static boolean sNextPaid = false;
    private static boolean sNextSignedRight = true;

    static {
        addSku("coins_100", SkuType.INAPP, 990000L, "100 Coins");
        addSku("coins_500", SkuType.INAPP, 4990000L, "500 Coins");
        addSku("vip_month", SkuType.SUBS, 9990000L, "VIP Month");
        addSku("vip_month_plus", SkuType.SUBS, 14990000L, "VIP Month Plus");
    }

    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** Test hook: the next purchase flow is paid; its data is signed wrongly unless signedRight. */
    public static void payNextPurchase(boolean signedRight) {
        sNextPaid = true;
        sNextSignedRight = signedRight;
    }

    /** Test hook: puts an unacknowledged purchase of sku among the owned ones. */
    public static void addOwnedPurchase(String sku) {
        JSONObject data = newPurchaseData(sku);
        OWNED.put(data.optString("purchaseToken"), data);
    }

    /** Test hook: forgets the owned purchases and a paid next purchase. */
    public static void resetStore() {
        OWNED.clear();
        sNextPaid = false;
        sNextSignedRight = true;
    }

    /**
     * The context is ignored here, while Play Billing's client uses it to bind the Play Store's
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * This is a no-op here; in Play Billing 3.x, build throws unless pending purchases were
         * enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This builds even with no listener set, whereas Play Billing's build throws; here a later
         * launchBillingFlow would then fail on the null listener.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // Setup always succeeds and no disconnect ever follows, whereas Play Billing can report an
        // unavailable service or call onBillingServiceDisconnected.
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        ArrayList<SkuDetails> list = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            JSONObject details = CATALOG.get(sku);
            if (details != null && details.optString("type").equals(params.getSkuType())) {
                try {
                    list.add(new SkuDetails(details.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), list);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        ArrayList<Purchase> list = new ArrayList<Purchase>();
        for (JSONObject data : OWNED.values()) {
            if (typeOf(data.optString("productId")).equals(skuType)) {
                list.add(sign(data, true));
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), list);
    }

    /** Only a one-time product can be consumed; it can then be bought again. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        JSONObject data = OWNED.get(token);
        if (data == null || !SkuType.INAPP.equals(typeOf(data.optString("productId")))) {
            listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), token);
            return;
        }
        OWNED.remove(token);
        listener.onConsumeResponse(result(BillingResponseCode.OK), token);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        JSONObject data = OWNED.get(params.getPurchaseToken());
        if (data == null) {
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED));
            return;
        }
        put(data, "acknowledged", true);
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    /**
     * Plays the purchase screen. A replacement needs the owned old subscription's token; the old
     * one is then no longer owned. The outcome goes to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity goes unused and no purchase screen appears; the outcome comes only from the
        // test hooks, the catalog and the owned purchases.
        String sku = params.getSkuDetails().getSku();
        boolean paid = sNextPaid;
        boolean signedRight = sNextSignedRight;
        sNextPaid = false;
        sNextSignedRight = true;
        JSONObject old = params.getOldSku() == null ? null : OWNED.get(params.getOldSkuPurchaseToken());
        int code;
        if (!CATALOG.containsKey(sku)) {
            code = BillingResponseCode.ITEM_UNAVAILABLE;
        } else if (owns(sku)) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else if (params.getOldSku() != null && (old == null || !params.getOldSku().equals(old.optString("productId")))) {
            code = BillingResponseCode.DEVELOPER_ERROR;
        } else if (!paid) {
            code = BillingResponseCode.USER_CANCELED;
        } else {
            if (old != null) {
                OWNED.remove(params.getOldSkuPurchaseToken());
            }
            JSONObject data = newPurchaseData(sku);
            OWNED.put(data.optString("purchaseToken"), data);
            mListener.onPurchasesUpdated(result(BillingResponseCode.OK), new ArrayList<Purchase>(Collections.singletonList(sign(data, signedRight))));
            return result(BillingResponseCode.OK);
        }
        mListener.onPurchasesUpdated(result(code), null);
        return result(code);
    }

    private static boolean owns(String sku) {
        for (JSONObject data : OWNED.values()) {
            if (sku.equals(data.optString("productId"))) {
                return true;
            }
        }
        return false;
    }

    private static String typeOf(String sku) {
        JSONObject details = CATALOG.get(sku);
        return details == null ? "" : details.optString("type");
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response code " + code);
    }

    private static void addSku(String sku, String type, long micros, String title) {
        JSONObject details = new JSONObject();
        put(details, "productId", sku);
        put(details, "type", type);
        // Prices are fixed in US dollars, for example $0.99 from 990000 micros, whereas Play
        // reports the store's local price for the user.
        put(details, "price", String.format(Locale.US, "$%.2f", micros / 1000000.0));
        put(details, "price_amount_micros", micros);
        put(details, "price_currency_code", "USD");
        put(details, "title", title);
        put(details, "description", title);
        CATALOG.put(sku, details);
    }

    private static JSONObject newPurchaseData(String sku) {
        String token = UUID.randomUUID().toString();
        JSONObject data = new JSONObject();
        put(data, "orderId", "GPA." + token.substring(0, 8));
        put(data, "productId", sku);
        put(data, "purchaseTime", System.currentTimeMillis());
        put(data, "purchaseState", 0);
        put(data, "purchaseToken", token);
        put(data, "acknowledged", false);
        return data;
    }

    /** Signs the data with the store's key; a wrong signature signs other data. */
    private static Purchase sign(JSONObject data, boolean signedRight) {
        String json = data.toString();
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
            signer.update((signedRight ? json : json + " ").getBytes("UTF-8"));
            return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
