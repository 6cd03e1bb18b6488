/*
 * Runs when track info could not be fetched for an Audio123729. It removes dialog 3 and shows the
 * unable_to_get_track_info text as a long toast, since 1 is Toast.LENGTH_LONG.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnable29 implements Runnable {

    final Audio123729 audio;

    TrackInfoErrorRunnable29(Audio123729 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
