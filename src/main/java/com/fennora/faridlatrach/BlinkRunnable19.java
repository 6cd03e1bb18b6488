/*
 * Provides one blink step for Audio123851's time display, keeping its state in the activity's
 * shared ignoredFlag.
 */
package com.fennora.faridlatrach;

import android.view.View;

// Toggles the visibility of the current time view on each run.
final class BlinkRunnable19
    implements Runnable
{

    @Override
    public final void run()
    {
        if(activity.currentTimeView != null)
        {
            // A true flag shows the view and a false one hides it, and then the flag is inverted,
            // so successive runs alternate between visible and invisible. A null view leaves the
            // flag unchanged.
            if(activity.ignoredFlag)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.ignoredFlag = !activity.ignoredFlag;
        }
    }

    BlinkRunnable19(Audio123851 audiolistactivity)
    {
        activity = audiolistactivity;
    }

    final Audio123851 activity;
}
