package com.cs.sdk.pay;

/**
 * Outcome of one purchase. price is in the SKU's currency, 0 when unknown.
 */
public class PayResult {
    public boolean isSuccess;
    public double price;
}
