// Part of the stand-in for Google Play Billing (3.x API); see BillingClient.
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails mSkuDetails;
    private String mOldSku;
    private String mOldSkuPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    String getOldSku() {
        return mOldSku;
    }

    String getOldSkuPurchaseToken() {
        return mOldSkuPurchaseToken;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mParams.mSkuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku, String purchaseToken) {
            mParams.mOldSku = oldSku;
            mParams.mOldSkuPurchaseToken = purchaseToken;
            return this;
        }

        /** The store replaces a subscription at once, whatever the mode. */
        public Builder setReplaceSkusProrationMode(int replaceSkusProrationMode) {
            return this;
        }

        public BillingFlowParams build() {
            // Returns the builder's own object, so later setters still change it; Play Billing's
            // build makes a fresh one.
            return mParams;
        }
    }
}
