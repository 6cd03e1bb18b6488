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
        if(activity.currentTimeView != null)
        {
            // Each run flips resumed, so the next run shows the opposite state. Nothing happens
            // without a view.
            if(activity.resumed)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            activity.resumed = !activity.resumed;
        }
    }
}
