package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Audio123710: the OK button of the track info dialog: the dialog is no longer showing.
 */
final class Audio123710OkListener implements DialogInterface.OnClickListener {

    final Audio123710 audio;

    Audio123710OkListener(Audio123710 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.audio.showingTrackInfo = false;
    }
}
