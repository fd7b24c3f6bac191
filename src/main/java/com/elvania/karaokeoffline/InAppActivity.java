/*
 * Offers the remove-ads item through the Play Billing client. The button launches the billing flow
 * for the item named by the remove_ads_sku string, and the client reports the outcome to
 * onPurchasesUpdated on this activity. Only an OK response whose purchase list holds that item
 * stores the flag and disables the button; every other outcome shows the not-done status.
 */
package com.elvania.karaokeoffline;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.elvania.Network.AdFlags;
import com.elvania.Network.AdRequestSetting;

import java.util.List;

/**
 * The remove-ads purchase. Only a completed purchase of the remove-ads item stores the purchase
 * flag that every ad call reads.
 */
public class InAppActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    Toolbar toolbar;
    TextView textViewStatus;
    Button buttonPurchase;
    BillingClient billingClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        textViewStatus = findViewById(R.id.tv_purchase_status);
        buttonPurchase = findViewById(R.id.btn_purchase);
        // The activity is the client's listener, so the result of every flow started below comes
        // back to onPurchasesUpdated here.
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        buttonPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item id comes from a string resource, and onPurchasesUpdated compares
                // purchases against the same resource, so the two stay in step.
                billingClient.launchBillingFlow(InAppActivity.this, BillingFlowParams.newBuilder()
                        .setSku(getString(R.string.remove_ads_sku))
                        .setType(BillingClient.SkuType.INAPP)
                        .build());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A cancelled or failed response, a null list or a list without the item all fall through
        // to the not-done status at the end.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (getString(R.string.remove_ads_sku).equals(purchase.getSku())) {
                    // Stored under the InApp suffix; AdsTest reads the flag back with this same
                    // key and suffix.
                    AdRequestSetting.setPreferencesCustom(this, AdFlags.purchaseFlag, "true", "InApp");
                    textViewStatus.setText(R.string.purchase_done);
                    buttonPurchase.setEnabled(false);
                    // Returning at the first match keeps the not-done text below from overwriting
                    // the done status.
                    return;
                }
            }
        }
        textViewStatus.setText(R.string.purchase_not_done);
    }
}
