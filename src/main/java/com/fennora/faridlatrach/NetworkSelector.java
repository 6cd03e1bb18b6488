package com.fennora.faridlatrach;

/**
 * Hands out the interstitial networks in turn; none once all were tried, until reset.
 */
final class NetworkSelector {

    private static final AdProvider[] providers = {
        new InterstitialAdProvider(0, "YOUR_INTERSTITIAL_AD_UNIT_ID")
    };

    private static int next = 0;

    static void reset() {
        next = 0;
    }

    InterstitialHelperBase selectNext() {
        if (next >= providers.length) {
            return null;
        }
        return providers[next++].createHelper();
    }
}
