/*
 * Each run toggles the time view of the secondary activity between visible and invisible, with
 * audio.trackInfoFlag as the phase: true shows it and turns false. A null view leaves the flag
 * unchanged.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class SecondaryBlinkRunnable implements Runnable {

    SecondaryBlinkRunnable(Audio123853 audio_fs) {

        this.audio = audio_fs;     
    }
    

    public final void run() {


        if (audio.timeCurrentView != null) {
            
            if (audio.trackInfoFlag) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.trackInfoFlag = !audio.trackInfoFlag;
        }
    }

    

          private final Audio123853 audio;

}
