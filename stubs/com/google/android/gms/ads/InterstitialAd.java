/*
 * Stand-in for the ad SDK's com.google.android.gms.ads.InterstitialAd, which no registry here
 * serves. It loads no ad: every load tells its listener that no ad was found, so the app's own
 * paths for a missing ad run.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd
{
    private AdListener listener;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        if (listener != null)
        {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded()
    {
        return false;
    }

    public void show()
    {
    }
}
