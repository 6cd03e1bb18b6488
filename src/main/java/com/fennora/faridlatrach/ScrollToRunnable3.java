/*
 * Scrolls the given ScrollView to the vertical offset saved in audio.trackInfoScrollY, with
 * horizontal offset 0. The value is read when run, not when built.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToRunnable3 implements Runnable {

    ScrollToRunnable3(Audio123852 audio_fs, ScrollView sv) {
        this.audio = audio_fs;      
        this.scrollView = sv;
    }
    
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

            
          private final Audio123852 audio;
    
          private final ScrollView scrollView;
    
}
