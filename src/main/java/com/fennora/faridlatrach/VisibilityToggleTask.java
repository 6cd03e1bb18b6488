/*
 * Toggles Audio123837's current-time view using the resumed flag as the phase. For example, true
 * makes the view VISIBLE (0) and flips the flag to false, so the next run sets INVISIBLE (4).
 */
package com.fennora.faridlatrach;

final class VisibilityToggleTask
implements Runnable
{
    final Audio123837 activity;
    
    VisibilityToggleTask(Audio123837 audio)
    {
        activity = audio;
    }
    
    // Alternates the time view between visible and invisible on each run.
    @Override
    public final void run()
    {
        // With no time view, the flag is left unflipped.
        if(activity.timeCurrentView != null)
        {
            if(activity.resumed)
                activity.timeCurrentView.setVisibility(0);
            else
                activity.timeCurrentView.setVisibility(4);
            activity.resumed = !activity.resumed;
        }
    }
}
