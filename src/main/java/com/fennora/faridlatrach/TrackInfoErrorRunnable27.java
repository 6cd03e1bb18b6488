/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info text; trackInfoTask and
 * pendingTrack are left unchanged.
 */
package com.fennora.faridlatrach;

final class TrackInfoErrorRunnable27 implements Runnable {
    final Audio123717 audio;

    TrackInfoErrorRunnable27(Audio123717 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        android.widget.Toast.makeText(audio, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
    }
}
