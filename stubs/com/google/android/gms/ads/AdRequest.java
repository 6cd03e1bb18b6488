/*
 * Stand-in for the ad SDK's com.google.android.gms.ads.AdRequest, which no registry here serves.
 */
package com.google.android.gms.ads;

public final class AdRequest
{
    /** The code a load that finds no ad reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest()
    {
    }

    public static final class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
