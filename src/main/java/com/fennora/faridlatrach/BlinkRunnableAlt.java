/*
 * Blinks the current-time view by flipping its visibility on each run, using the seeking field as
 * the blink phase.
 */
package com.fennora.faridlatrach;

import android.view.View;

/**
 * {@link Audio123822} version of {@link BlinkRunnable3}.
 */
final class BlinkRunnableAlt implements Runnable
{
    final Audio123822 owner;

    BlinkRunnableAlt(Audio123822 activity)
    {
        owner = activity;
    }

    @Override
    public final void run()
    {
        if (owner.currentTimeView != null)
        {
            if (owner.seeking)
            {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping after each run alternates the states: seeking true shows the view and sets
            // false, so the next run hides it.
            owner.seeking = !owner.seeking;
        }
    }
}
