/*
 * Each run flips blinkView between visible (0) and invisible (4) and then inverts blinkVisible. A
 * null blinkView makes the run do nothing.
 */
package com.fennora.faridlatrach;

final class BlinkRunnable21
    implements Runnable
{

    BlinkRunnable21(Audio123854 audio2)
    {
        audio = audio2;
    }

    public final void run()
    {
        if(audio.blinkView != null)
        {
            if(audio.blinkVisible)
                audio.blinkView.setVisibility(0);
            else
                audio.blinkView.setVisibility(4);
            audio.blinkVisible = !audio.blinkVisible;
        }
    }

    final Audio123854 audio;
}
