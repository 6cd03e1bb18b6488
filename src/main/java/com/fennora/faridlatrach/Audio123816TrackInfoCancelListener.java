package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Audio123816: cancelling the track info dialog drops it, as OK does.
 */
final class Audio123816TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Audio123816 audio;

    Audio123816TrackInfoCancelListener(Audio123816 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.removeDialog(2);
        audio.showingTrackInfo = false;
    }
}
