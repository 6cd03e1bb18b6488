package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast with the unable-to-get-track-info string, using the
 * activity as context.
 */
final class UnableToGetInfoRunnable4 implements Runnable {

    UnableToGetInfoRunnable4(Audio123852 audio_fs) {
        this.audio = audio_fs;
     }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }    
    

          private final Audio123852 audio;

}
