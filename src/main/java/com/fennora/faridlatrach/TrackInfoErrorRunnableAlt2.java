/*
 * Runs when track info could not be fetched for an Audio123730. It removes dialog 3 and shows
 * unable_to_get_track_info in a toast of length 1, which is Toast.LENGTH_LONG.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt2 implements Runnable {

    final Audio123730 audio;

    TrackInfoErrorRunnableAlt2(Audio123730 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
