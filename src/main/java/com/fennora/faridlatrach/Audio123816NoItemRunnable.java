package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Audio123816: without a pending item there is no track info; the wait dialog goes and a message
 * says so.
 */
final class Audio123816NoItemRunnable implements Runnable {

    final Audio123816 audio;

    Audio123816NoItemRunnable(Audio123816 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
