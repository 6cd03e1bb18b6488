/*
 * Toggles the current-time view between visible and invisible on each run, using hasTrackInfo as
 * the phase flag: the view first takes the flag's state, and then the flag is inverted.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable24
    implements Runnable {
    final Audio122637 audioActivity;
    
    BlinkRunnable24(Audio122637 audioactivity) {
        audioActivity = audioactivity;
    }
    
    @Override
    public final void run() {
        if (audioActivity.currentTimeView != null) {
            if (audioActivity.hasTrackInfo)
            	audioActivity.currentTimeView.setVisibility(View.VISIBLE);
            else
            	audioActivity.currentTimeView.setVisibility(View.INVISIBLE);
            // Flipping after the view is set makes runs alternate; for example, true shows the
            // view and leaves false, so the next run hides it.
            audioActivity.hasTrackInfo = !audioActivity.hasTrackInfo;
        }
    }
}
