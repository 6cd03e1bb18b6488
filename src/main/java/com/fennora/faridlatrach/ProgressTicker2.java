package com.fennora.faridlatrach;

import android.os.Handler;

/**
 * Runs a screen's blink runnable every half second between start() and stop(); the screens start
 * it while the player is paused, so the current time blinks.
 */
public final class ProgressTicker2
{
    private static final long BLINK_MILLIS = 500L;

    private final Runnable callback;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable()
    {
        @Override
        public void run()
        {
            callback.run();
            handler.postDelayed(this, BLINK_MILLIS);
        }
    };

    public ProgressTicker2(Runnable callback)
    {
        this.callback = callback;
    }

    public void start()
    {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop()
    {
        handler.removeCallbacks(tick);
    }
}
