/*
 * Each run flips blinkView between visible (0) and invisible (4) and negates blinkVisible; nothing
 * happens while the view is null.
 */
package com.fennora.faridlatrach;

final class BlinkRunnable2
    implements Runnable
{

    BlinkRunnable2(Audio123814 audio123814)
    {
        audio = audio123814;
    }

    @Override
    public final void run()
    {
        if (audio.blinkView != null)
        {
            if (audio.blinkVisible)
            {
                audio.blinkView.setVisibility(0);
            } else
            {
                audio.blinkView.setVisibility(4);
            }
            // XOR with true inverts the flag, so the next run takes the other branch.
            audio.blinkVisible = audio.blinkVisible ^ true;
        }
    }

    final Audio123814 audio;
}
