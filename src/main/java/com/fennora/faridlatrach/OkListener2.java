package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Audio123810: OK on the track info dialog drops the dialog, so the next track's info gets a new
 * one.
 */
final class OkListener2 implements DialogInterface.OnClickListener {

    final Audio123810 audio;

    OkListener2(Audio123810 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.removeDialog(2);
        audio.showingTrackInfo = false;
    }
}
