/*
 * For Audio123842: dismisses dialog 3, then shows the unable-to-get-track-info string in a Toast
 * of duration 1, Toast.LENGTH_LONG.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class UnableToGetInfoRunnableB implements Runnable {

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio123842 audio;

    UnableToGetInfoRunnableB(final Audio123842 audio)
    {
        super();
        this.audio = audio;
    }
}
