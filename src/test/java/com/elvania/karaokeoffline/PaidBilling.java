/*
 * Robolectric shadow of BillingClient that completes a billing flow at once. It hands the flow's
 * SKU back as one purchase with an OK response to the client's own update listener, and reports
 * OK. It takes effect in tests that list it among their shadows.
 */
package com.elvania.karaokeoffline;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * Test code alone: makes the billing stand-in answer that the item was paid for.
 */
@Implements(BillingClient.class)
public class PaidBilling {
    @RealObject
    private BillingClient billingClient;

    @Implementation
    protected int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The listener comes from the real client's private field, so the app's callback receives
        // the purchase before launchBillingFlow returns.
        PurchasesUpdatedListener listener = ReflectionHelpers.getField(billingClient, "listener");
        listener.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(new Purchase(params.getSku())));
        return BillingClient.BillingResponse.OK;
    }
}
