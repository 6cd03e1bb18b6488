package com.fennora.faridlatrach;

import android.view.View;

/**
 * Blinks the current-time view by toggling its visibility
 * between VISIBLE and INVISIBLE on each run.
 */
final class BlinkRunnable3 implements Runnable
{
    /** The host activity instance owning this runnable. */
    final Audio123821 owner;

    /**
     * Creates a blink runnable bound to the given activity.
     *
     * @param activity the owning {@link Audio123821} instance
     */
    BlinkRunnable3(Audio123821 activity)
    {
        owner = activity;
    }

    @Override
    public final void run()
    {
        if (owner.timeCurrentView != null)
        {
            // hasPendingLoad also holds the blink phase. True shows the view, false hides it, and
            // each run flips it, so the view alternates on every run.
            if (owner.hasPendingLoad)
            {
                owner.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                owner.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only while the view exists; with no view it keeps its value.
            owner.hasPendingLoad = !owner.hasPendingLoad;
        }
    }
}
