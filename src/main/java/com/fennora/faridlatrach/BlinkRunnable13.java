/*
 * Alternates the blink view between visible and invisible on successive runs using the shared
 * blinkVisible flag, and does nothing while the view is null.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable13 implements Runnable {

    @Override
    public final void run() {
        if (audio.blinkView != null) {
            if (audio.blinkVisible) {
                audio.blinkView.setVisibility(View.VISIBLE);
            } else {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }
           // Flipped after use so that the next run does the opposite.
           audio.blinkVisible = !audio.blinkVisible;
        }
    }

    final Audio123842 audio;

    BlinkRunnable13(final Audio123842 audio)
    {
        super();
        this.audio = audio;
    }
}
