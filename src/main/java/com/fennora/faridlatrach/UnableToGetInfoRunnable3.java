/*
 * Removes dialog 3 and shows the unable-to-get-track-info message as a long toast (duration 1 is
 * Toast.LENGTH_LONG).
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class UnableToGetInfoRunnable3 implements Runnable {

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio123841 audio;

    UnableToGetInfoRunnable3(final Audio123841 audio)
    {
        super();
        this.audio = audio;
    }
}
