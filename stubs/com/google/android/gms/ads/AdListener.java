/*
 * Stand-in for the ad SDK's com.google.android.gms.ads.AdListener, which no registry here serves.
 * It holds only the callbacks the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClosed()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdLoaded()
    {
    }
}
