/*
 * Closes dialog 3 and shows a toast saying the track info could not be fetched; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnable11 implements Runnable {
    final Audio123843 audio;

    TrackInfoErrorRunnable11(Audio123843 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
