// Part of the stand-in for Google Play Billing (3.x API); see BillingClient.
package com.android.billingclient.api;

public final class ConsumeParams {
    private String mPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static final class Builder {
        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // Returns its object; Play Billing's builds a new one.
            return mParams;
        }
    }
}
