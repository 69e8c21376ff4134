// A plain stand-in written for this project (not the library's code): Play Billing 1.x's client with
// the members the project's billing code needs. It connects at once, cannot bill (every purchase flow
// answers BILLING_UNAVAILABLE) and reports no purchases, unless a test records one with
// recordPurchase(...).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    private static final List<Purchase> recorded = new ArrayList<>();
    private static final List<BillingClient> connected = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: records a purchase, which later queries report and connected clients' listeners receive. */
    public static void recordPurchase(Purchase purchase) {
        recorded.add(purchase);
        for (BillingClient client : new ArrayList<>(connected)) {
            client.listener.onPurchasesUpdated(BillingResponse.OK, new ArrayList<>(recorded));
        }
    }

    /** For tests only: forgets the recorded purchases. */
    public static void clearPurchases() {
        recorded.clear();
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored, and build() accepts a null listener, whereas the library's
        // builder throws IllegalArgumentException for a missing context or listener.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connected.contains(BillingClient.this)) {
                    connected.add(BillingClient.this);
                }
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        connected.remove(this);
    }

    public boolean isReady() {
        return connected.contains(this);
    }

    /**
     * skuType is ignored and OK is returned even before startConnection, unlike the library, which
     * filters by type and reports a disconnected client.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, Collections.unmodifiableList(new ArrayList<>(recorded)));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return BillingResponse.BILLING_UNAVAILABLE;
    }
}
