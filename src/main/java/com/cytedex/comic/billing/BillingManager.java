/*
 * Wraps the billing client. Connecting starts in the constructor, and once setup reports OK the
 * listener is told, then owned subscriptions are queried at once. Subscription query results and
 * purchase-flow results both pass through onPurchasesUpdated, which forwards only OK results.
 * After destroy the client is null, so results that arrive later are logged instead of forwarded.
 */
package com.cytedex.comic.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cytedex.comic.log.Logger;

import java.util.List;

/**
 * Wraps the Play Billing client: connects on creation, then reports the subscriptions it finds to
 * the listener; purchase results reach the listener the same way.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    public interface BillingListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingListener listener;
    private BillingClient billingClient;
    /**
     * -1 while not connected (before setup answers, or after a disconnect); otherwise the last
     * setup response code.
     */
    private int billingClientResponseCode = -1;

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                billingClientResponseCode = responseCode;
                if (responseCode == BillingClient.BillingResponse.OK) {
                    BillingManager.this.listener.onBillingClientSetupFinished();
                    // Queried right after setup, so the listener learns about existing
                    // subscriptions without any new purchase.
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the code is reset; nothing here reconnects.
                billingClientResponseCode = -1;
            }
        });
    }

    public void initiatePurchaseFlow(String skuId, String skuType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(skuType).build();
        // The returned code is only logged; the purchase outcome arrives later through
        // onPurchasesUpdated.
        int responseCode = billingClient.launchBillingFlow(activity, params);
        Logger.log(TAG, "Purchase flow for %s: %d", skuId, responseCode);
    }

    public void queryPurchases() {
        // Only subscriptions are queried; in-app products are not reported here.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // The null check drops results that arrive after destroy.
        if (responseCode == BillingClient.BillingResponse.OK && billingClient != null) {
            listener.onPurchasesUpdated(purchases);
        } else {
            Logger.log(TAG, "Purchases not updated: %d", responseCode);
        }
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public void destroy() {
        // endConnection is called only on a ready client; the reference is cleared either way.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        billingClient = null;
    }
}
