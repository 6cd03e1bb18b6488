/*
 * Each run flips the current-time view between visible and invisible, using audio.dialogDismissed
 * as the phase: true shows the view and becomes false. While the view is null, nothing changes,
 * including the flag.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable20 implements Runnable {

    BlinkRunnable20(Audio123852 audio_fs) {

        this.audio = audio_fs;     
    }
    

    public final void run() {


        if (audio.currentTimeView != null) {
            
            if (audio.dialogDismissed) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.dialogDismissed = !audio.dialogDismissed;
        }
    }

    

          private final Audio123852 audio;

}
