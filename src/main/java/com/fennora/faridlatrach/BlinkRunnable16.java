/*
 * Each run shows or hides the activity's current-time view by the metadataEnabled flag and then
 * flips the flag, so successive runs alternate the view's visibility.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable16 implements Runnable
{
    final Audio123846 activity;
    
    BlinkRunnable16(Audio123846 a)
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
            // The flag flips only while the view exists, so runs with a null view leave the phase
            // unchanged.
            activity.metadataEnabled = !activity.metadataEnabled;
        }
    }
}
