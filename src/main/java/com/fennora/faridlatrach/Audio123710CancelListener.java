package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Audio123710: cancelling the track info dialog: the dialog is no longer showing.
 */
final class Audio123710CancelListener implements DialogInterface.OnCancelListener {

    final Audio123710 audio;

    Audio123710CancelListener(Audio123710 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
