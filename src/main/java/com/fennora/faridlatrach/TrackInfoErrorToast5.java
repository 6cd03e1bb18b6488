/*
 * When track info can't be fetched for Audio123723, it removes dialog 3 and shows a long toast
 * with the unable_to_get_track_info text.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorToast5 implements Runnable {
    TrackInfoErrorToast5(Audio123723 activity) {
        this.audio = activity;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio123723 audio;
}
