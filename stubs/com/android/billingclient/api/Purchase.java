// Stand-in for Google Play Billing (a billing service, not rebuilt here): a completed purchase.
// The stand-in itself never makes one.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
