/*
 * Blinks the current-time view: each run sets it visible when metadataEnabled is true and
 * invisible otherwise, then inverts the flag for the next run.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnableAlt4 implements Runnable
{
    final Audio123847 activity;
    
    BlinkRunnableAlt4(Audio123847 a)
    {
        activity = a;
    }
    
    @Override
    public final void run()
    {
        if (activity.timeCurrentView != null)
        {
            if (activity.metadataEnabled)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            // With a null view nothing changes, so the next run resumes from the same phase.
            activity.metadataEnabled = !activity.metadataEnabled;
        }
    }
}
