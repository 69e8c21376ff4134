/*
 * A single static check that passes straight through to PremiumChecker; no network state is looked
 * at.
 */
package com.cytedex.comic.network;

import com.cytedex.comic.billing.PremiumChecker;

public class ConnectivityUtils {

    /** Callers show ads unless this is true: a premium user sees none. */
    public static boolean shouldSkipAds() {
        return PremiumChecker.isPremium();
    }
}
