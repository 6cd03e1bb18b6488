package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Closes Audio123710's "getting track info" dialog when there is no track to ask about.
 */
final class Audio123710NoItemRunnable implements Runnable {

    final Audio123710 audio;

    Audio123710NoItemRunnable(Audio123710 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
