/*
 * Toggles the current-time view of the Audio123732 screen between visible (0) and invisible (4),
 * showing it when loadingTrackInfo is true. It then flips loadingTrackInfo so the next run shows
 * the opposite state. Nothing happens while that view is null.
 */
package com.fennora.faridlatrach;

final class BlinkRunnable210
    implements Runnable
{

    final Audio123732 audio;

    BlinkRunnable210(Audio123732 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        if(audio.timeCurrentView != null)
        {
            if(audio.loadingTrackInfo)
                audio.timeCurrentView.setVisibility(0);
            else
                audio.timeCurrentView.setVisibility(4);
            Audio123732 audio123732 = audio;
            boolean flag;
            if(!audio.loadingTrackInfo)
                flag = true;
            else
                flag = false;
            audio123732.loadingTrackInfo = flag;
        }
    }
}
