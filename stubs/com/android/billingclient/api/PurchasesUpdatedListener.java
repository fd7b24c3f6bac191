// Stand-in for Google Play Billing (a billing service, not rebuilt here): the purchase's answer.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
