// A plain stand-in written for this project (not the library's code): a Play Billing purchase (its
// JSON as Google Play sends it), with the members the project calls.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String originalJson;

    /** The signature is not checked by the stand-in. */
    public Purchase(String jsonPurchaseInfo, String signature) {
        // The JSON is kept unparsed, so malformed text is accepted, whereas the library's
        // constructor parses it and throws JSONException.
        this.originalJson = jsonPurchaseInfo;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
