/*
 * Relays interstitial ad events to the owning AdMobInterstitialHelper. When an ad closes, it drops
 * the helper's interstitial. If a context is stored and the shared active flag is set, it calls
 * showInterstitial and then either starts AudioService with the pending item or clears autoPlay.
 * Both load failure and load success refresh the helper's state, and a failure also drops the
 * interstitial and asks for a retry.
 */
package com.fennora.faridlatrach;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class AdListenerAdapter extends AdListener
{

    AdListenerAdapter(AdMobInterstitialHelper admobinterstitialhelper)
    {
        super();
        owner = admobinterstitialhelper;
    }

    @Override
    public final void onAdClosed()
    {
        owner.interstitial = null;
        Context context = InterstitialHelperBase.appContext;
        if (context != null && InterstitialHelperBase.active)
        {
            InterstitialHelperBase.showInterstitial(context);
            if (InterstitialHelperBase.pendingItem != null)
            {
                Intent intent = new Intent("com.fennora.faridlatrach.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.fennora.faridlatrach.extra.AUDIO_ITEM", InterstitialHelperBase.pendingItem);
                context.startService(intent);
                // Cleared after the intent is sent, so a later close finds no item to start.
                InterstitialHelperBase.pendingItem = null;
            } else
            {
                InterstitialHelperBase.autoPlay = false;
            }
        }
        // The stored context is dropped on every close, whether or not the branch above ran,
        // before the next ad is loaded.
        InterstitialHelperBase.appContext = null;
        owner.loadNext();
    }

    @Override
    public final void onAdFailedToLoad(int i)
    {
        (new StringBuilder("onAdFailedToLoad ")).append(i);
        owner.refreshState();
        owner.interstitial = null;
        owner.retryLater();
    }

    @Override
    public final void onAdLoaded()
    {
        owner.refreshState();
    }

    final AdMobInterstitialHelper owner;
}
