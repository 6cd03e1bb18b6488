package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Audio123816: OK on the track info dialog drops the dialog, so the next track's info gets a new
 * one.
 */
final class Audio123816TrackInfoOkListener implements DialogInterface.OnClickListener {

    final Audio123816 audio;

    Audio123816TrackInfoOkListener(Audio123816 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.removeDialog(2);
        audio.showingTrackInfo = false;
    }
}
