/*
 * Keeps one AdMob interstitial loaded ahead of time. initialize saves the application context and
 * starts the first load, and show plays the loaded ad and records the completion action. Each load
 * attaches an AdListenerAdapter that holds this helper. refreshState copies the ad's loaded flag,
 * and retryLater schedules another load.
 */
package com.fennora.faridlatrach;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitials of the AdMob SDK. One ad is loaded ahead; after it closes or fails the next is
 * loaded.
 */
final class AdMobInterstitialHelper extends InterstitialHelperBase {

    /**
     * One minute (60,000 ms) before retryLater starts a new load.
     */
    private static final long RETRY_DELAY = 60000L;

    private final String unitId;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Context context;

    /**
     * Copy of interstitial.isLoaded() taken by refreshState. isReady reports only this copy.
     */
    private boolean loaded;

    InterstitialAd interstitial;

    AdMobInterstitialHelper(String unitId) {
        this.unitId = unitId;
    }

    @Override
    final boolean initialize(Activity activity) {
        super.initialize(activity);
        context = activity.getApplicationContext();
        loadNext();
        return true;
    }

    @Override
    final void loadNext() {
        // Each load builds a new InterstitialAd that replaces the previous one. It needs context,
        // so initialize must run first.
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(unitId);
        interstitial.setAdListener(new AdListenerAdapter(this));
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    final void refreshState() {
        loaded = interstitial != null && interstitial.isLoaded();
    }

    final void retryLater() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNext();
            }
        }, RETRY_DELAY);
    }

    @Override
    final boolean isReady() {
        return loaded;
    }

    @Override
    final boolean show(Activity activity, Runnable completionAction) {
        appContext = activity.getApplicationContext();
        active = true;
        afterAd = completionAction;
        // Cleared before showing, so isReady stays false until refreshState sees a newly loaded
        // ad.
        loaded = false;
        interstitial.show();
        return true;
    }

    @Override
    final void destroy(Activity activity) {
        // Drops any retry still pending on this handler, so no load starts after destroy.
        handler.removeCallbacksAndMessages(null);
        interstitial = null;
        loaded = false;
    }
}
