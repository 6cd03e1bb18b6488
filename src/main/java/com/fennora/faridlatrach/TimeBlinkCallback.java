package com.fennora.faridlatrach;

import android.app.Activity;
import android.view.View;

/**
 * Blink runnable for screens without one of their own: each run shows or hides the screen's
 * current time view (R.id.time_current), alternately.
 */
final class TimeBlinkCallback implements Runnable
{
    private final Activity activity;
    private boolean visible;

    TimeBlinkCallback(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        View timeView = activity.findViewById(R.id.time_current);
        if (timeView != null)
        {
            timeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            visible = !visible;
        }
    }
}
