/*
 * Toggles Audio123838's current-time view using trackInfoRequested as the phase. For example, true
 * makes the view VISIBLE (0) and flips the flag to false, so the next run sets INVISIBLE (4).
 */
package com.fennora.faridlatrach;

final class SecondaryVisibilityToggleTask
implements Runnable
{
    final Audio123838 activity;
    
    SecondaryVisibilityToggleTask(Audio123838 audio)
    {
        activity = audio;
    }
    
    // Alternates the time view between visible and invisible on each run.
    @Override
    public final void run()
    {
        // With no time view, the flag is not flipped either.
        if(activity.currentTimeView != null)
        {
            if(activity.trackInfoRequested)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            activity.trackInfoRequested = !activity.trackInfoRequested;
        }
    }
}
